package com.engine.core.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws parts of sprite sheets: one frame of a sheet whose frames are stacked vertically, and
 * numbers from a strip holding the digits 0 to 9 side by side.
 */
public final class SpriteDrawer {

    public void drawFrame(Graphics g, Image img, int x, int y, int frame, int frames, int anchor) {
        int height = img.getHeight() / frames;
        g.drawRegion(img, 0, frame * height, img.getWidth(), height, Sprite.TRANS_NONE, x, y, anchor);
    }

    public void drawNumber(Graphics g, Image img, int value, int x, int y, int gap, int anchor) {
        drawNumberDigits(g, img, value, x, y, gap, 1, anchor);
    }

    /**
     * Draws value with at least digits digits, padded with zeros, gap pixels apart; the anchor
     * places the whole number.
     */
    public void drawNumberDigits(Graphics g, Image img, int value, int x, int y, int gap, int digits, int anchor) {
        String text = String.valueOf(value);
        while (text.length() < digits) {
            text = "0" + text;
        }
        int width = img.getWidth() / 10;
        int total = text.length() * (width + gap) - gap;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= total;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= total / 2;
        }
        anchor = (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) | Graphics.LEFT;
        for (int i = 0; i < text.length(); i++) {
            g.drawRegion(img, (text.charAt(i) - '0') * width, 0, width, img.getHeight(), Sprite.TRANS_NONE,
                    x + i * (width + gap), y, anchor);
        }
    }
}
