package com.engine.core.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The phone's system font, drawn plain, in a vertical colour gradient, outlined or shadowed.
 * Colours are {R, G, B} triples; a null colour keeps the Graphics' current colour.
 */
public final class GameFont {

    private static final int[] OUTLINE = {-1, 0, 1, 0, 0, -1, 0, 1};

    private static final int[] SHADOW = {1, 1};

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public int getHeight(Graphics g) {
        return font.getHeight();
    }

    public int stringWidth(Graphics g, String s) {
        return font.stringWidth(s);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the text with its colour running from top at its first pixel row to bottom at its last,
     * two rows at a time, inside the clip already set.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int[] top, int[] bottom) {
        if (top == null || bottom == null) {
            drawString(g, s, x, y, anchor);
            return;
        }
        int height = font.getHeight();
        int textTop = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            textTop = y - height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            textTop = y - font.getBaselinePosition();
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for (int row = 0; row < height; row += 2) {
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(clipX, textTop + row, clipW, 2);
            g.setColor(top[0] + (bottom[0] - top[0]) * row / height, top[1] + (bottom[1] - top[1]) * row / height,
                    top[2] + (bottom[2] - top[2]) * row / height);
            drawString(g, s, x, y, anchor);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void drawOutlined(Graphics g, String s, int x, int y, int anchor, int[] color, int[] outline) {
        drawAround(g, s, x, y, anchor, outline, OUTLINE);
        drawString(g, s, x, y, anchor, color, color);
    }

    public void drawShadowed(Graphics g, String s, int x, int y, int anchor, int[] shadow) {
        drawAround(g, s, x, y, anchor, shadow, SHADOW);
        drawString(g, s, x, y, anchor);
    }

    /**
     * gradient holds the top and the bottom colour.
     */
    public void drawGradientOutlined(Graphics g, String s, int x, int y, int anchor, int[][] gradient, int[] outline) {
        drawAround(g, s, x, y, anchor, outline, OUTLINE);
        drawGradient(g, s, x, y, anchor, gradient);
    }

    public void drawGradientShadowed(Graphics g, String s, int x, int y, int anchor, int[][] gradient, int[] shadow) {
        drawAround(g, s, x, y, anchor, shadow, SHADOW);
        drawGradient(g, s, x, y, anchor, gradient);
    }

    private void drawGradient(Graphics g, String s, int x, int y, int anchor, int[][] gradient) {
        if (gradient == null) {
            drawString(g, s, x, y, anchor);
        } else {
            drawString(g, s, x, y, anchor, gradient[0], gradient[1]);
        }
    }

    // Draws the text in one colour at each (dx, dy) pair of offsets, then restores the colour.
    private void drawAround(Graphics g, String s, int x, int y, int anchor, int[] color, int[] offsets) {
        int previous = g.getColor();
        if (color != null) {
            g.setColor(color[0], color[1], color[2]);
        }
        for (int i = 0; i < offsets.length; i += 2) {
            drawString(g, s, x + offsets[i], y + offsets[i + 1], anchor);
        }
        g.setColor(previous);
    }
}
