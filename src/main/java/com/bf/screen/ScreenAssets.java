package com.bf.screen;

import javax.microedition.lcdui.Image;

/**
 * Pictures the menu draws outside the image list.
 */
public final class ScreenAssets {

    /**
     * The picture behind the exit page: a blank placeholder of the play area's size.
     */
    public static final Image background = Image.createImage(240, 320);
}
