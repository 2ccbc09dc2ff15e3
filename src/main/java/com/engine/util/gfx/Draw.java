/*
 * Thin Graphics wrappers: one draws an image plainly, the other passes the whole image through
 * drawRegion so a Sprite transform can mirror or rotate it.
 */
package com.engine.util.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * transform is a Sprite.TRANS_* value.
     */
    public static void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
