/*
 * Lays out and draws word-wrapped, paged text in five independent slots, each picked by an index
 * from 0 to 4 with its own area, cached text, lines and current page. drawText and
 * drawGradientText set the drawing mode and call layoutAndDraw. layoutAndDraw re-wraps only when
 * the text or area changes; otherwise it redraws the cached lines of the current page. scrollPage
 * moves a slot's page and getPageInfo reports it; both read pageCount, which only layoutAndDraw
 * fills. The mode is one field for all slots, so each draw call sets it again before use.
 */
package com.calnodor.paging;

import com.engine.core.game.Engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {

    /**
     * 区域 x 坐标.
     */
    private int[] originX;

    /**
     * 区域 y 坐标.
     */
    private int[] originY;

    /**
     * 区域宽度.
     */
    private int[] areaWidth;

    /**
     * 区域高度.
     */
    private int[] areaHeight;

    /**
     * 渐变开始颜色
     */
    private int[] startColorR, startColorG, startColorB;

    /**
     * 渐变结束颜色
     */
    private int[] endColorR, endColorG, endColorB;

    /**
     * 文字分行保存.
     */
    private Vector[] lines = new Vector[5];
    private Vector[] spareLines = new Vector[5];

    /**
     * 模式:
     * 0 - 普通, 1 - 描边, 2 - 阴影, 3 - 渐变, 4 - 渐变描边, 5 - 渐变阴影
     */
    private int mode = 0;

    /**
     * 文字.
     */
    private String[] texts = {"", "", "", "", "",};

    /**
     * 每页最大行数.
     */
    private int[] rowsPerPage;

    /**
     * 一共多少页.
     */
    private int[] pageCount;

    /**
     * 当前页.
     */
    private int[] pageIndex;

    /**
     * 滚动条宽度.
     */
    private int scrollBarWidth = 5;

    /**
     * 滚动条颜色.
     */
    private int[] scrollBarColor = {255, 255, 255};

    /**
     * 滚动条边框颜色.
     */
    private int[] scrollBarBorderColor = {255, 255, 0};

    /**
     * Allocates the per-slot arrays, all of length 5, so every index must be 0 to 4. Each slot
     * starts with empty text and a zero area, so the first call with any text or a non-zero area
     * lays the slot out.
     */
    public TextScroller() {
        pageIndex = new int[5];
        pageCount = new int[5];
        originX = new int[5];
        originY = new int[5];
        areaWidth = new int[5];
        areaHeight = new int[5];
        rowsPerPage = new int[5];
        startColorR = new int[5];
        startColorG = new int[5];
        startColorB = new int[5];
        endColorR = new int[5];
        endColorG = new int[5];
        endColorB = new int[5];
        initLists();
    }

    /**
     * Gives every slot its own empty line list, which layoutAndDraw clears and refills.
     */
    private void initLists() {
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Vector();
        }
        for (int i = 0; i < spareLines.length; i++) {
            spareLines[i] = new Vector();
        }
    }

    /**
     * Returns a new array holding the current page, page count, rows per page and wrapped line
     * count for the slot. All four stay 0 until layoutAndDraw has laid that slot out.
     */
    public final int[] getPageInfo(int index) {
        return new int[]{pageIndex[index], pageCount[index], rowsPerPage[index],
                lines[index].size(),};
    }

    /**
     * Copies the three RGB channels of each color into the slot's arrays. Colors are stored on
     * every call, even when the layout is reused, so a color change takes effect on the next draw.
     */
    public final void drawGradientText(Graphics g, String text, int x, int y,
                                       int width, int height, int[] startColor, int[] endColor,
                                       int flags, int index) {
        mode = 3;
        startColorR[index] = startColor[0];
        startColorG[index] = startColor[1];
        startColorB[index] = startColor[2];
        endColorR[index] = endColor[0];
        endColorG[index] = endColor[1];
        endColorB[index] = endColor[2];
        layoutAndDraw(g, text, x, y, width, height, flags, index);
    }

    /**
     * Mode 0 draws with the font's plain call, so any stored gradient colors go unused.
     */
    public final void drawText(Graphics g, String text, int x, int y,
                               int width, int height, int flags, int index) {
        mode = 0;
        layoutAndDraw(g, text, x, y, width, height, flags, index);
    }

    /**
     * Shared body of both draw calls: it reads the flags, re-wraps if anything changed, draws the
     * current page and then the scroll bar.
     */
    private void layoutAndDraw(Graphics g, String text, int x, int y,
                               int width, int height, int flags, int index) {
        boolean centered = false;
        boolean scrollable = false;
        // Flag bit 1 centres each line within the area, and bit 2 reserves a scroll bar.
        if ((flags & 1) != 0) {
            centered = true;
        }
        if ((flags & 2) != 0) {
            scrollable = true;
        }
        // The bar's width comes off the text area before the cache check. The stored areaWidth is
        // therefore the narrowed width, and the bar is drawn just past it.
        if (scrollable) {
            width -= scrollBarWidth;
        }
        // Layout is redone only when the trimmed text or any of x, y, width and height differs
        // from the slot's last call. On a repeat call the cached lines and the current page are
        // kept, which lets a scrollPage change survive the next frame. Any change sends the slot
        // back to page 0.
        if (!texts[index].trim().equals(text.trim()) || originX[index] != x
                || originY[index] != y || areaWidth[index] != width
                || areaHeight[index] != height) {
            originX[index] = x;
            originY[index] = y;
            areaWidth[index] = width;
            areaHeight[index] = height;
            rowsPerPage[index] = 0;
            pageCount[index] = 0;
            pageIndex[index] = 0;
            texts[index] = text.trim();
            lines[index].removeAllElements();
            boolean newLine = false;
            int lineStart = 0;
            // Greedy wrap by character: each step measures the line so far plus the next
            // character, and breaks before that character once the line no longer fits. Example:
            // in a 50 px area with 12 px characters, at i = 4 five characters measure 60, so
            // characters 0 to 3 become a line and the next line starts at character 4.
            for (int i = 0; i < texts[index].length(); i++) {
                // '*' 为强制换行符
                if (texts[index].charAt(i) == '*') {
                    lines[index].addElement(texts[index]
                            .substring(lineStart, i));
                    lineStart = i + 1;
                } else {
                    newLine = Engine.font.stringWidth(g,
                            texts[index].substring(lineStart, i + 1)) > areaWidth[index];
                    if (newLine) {
                        lines[index].addElement(texts[index].substring(
                                lineStart, i));
                        lineStart = i;
                    }
                    // The tail is added only inside this else branch, so text ending in the
                    // forced-break character adds no empty last line, while two of them in a row
                    // add an empty line. Empty text yields no lines, so nothing is drawn.
                    if (i == texts[index].length() - 1) {
                        lines[index].addElement(texts[index].substring(lineStart));
                    }
                }
            }
            // Rows per page equals ceil(height / fontHeight) - 1: 220 px with a 16 px font gives
            // 13 - 1 + 1 = 13, and 224 px gives 14 - 1 = 13. The area must be taller than one font
            // height, or this is 0 and the division below throws ArithmeticException.
            rowsPerPage[index] = areaHeight[index] / Engine.font.getHeight(g);
            rowsPerPage[index]--;
            if (areaHeight[index] % Engine.font.getHeight(g) != 0) {
                rowsPerPage[index]++;
            }
            // The page count rounds up: 30 lines at 13 rows gives 2 remainder 4, so 3 pages.
            pageCount[index] = lines[index].size() / rowsPerPage[index];
            if (lines[index].size() % rowsPerPage[index] != 0) {
                pageCount[index]++;
            }
        }
        // Draws up to rowsPerPage lines starting at line pageIndex * rowsPerPage; on the last page
        // the bounds check stops at the final line. Line i is drawn i font heights below originY.
        if (lines[index] != null && lines[index].size() > 0) {
            for (int i = 0; i < rowsPerPage[index]; i++) {
                if (pageIndex[index] * rowsPerPage[index] + i < lines[index]
                        .size()) {
                    // Centring shifts each line right by half the spare width: a 150 px line in a
                    // 200 px area starts 25 px in.
                    if (centered) {
                        switch (mode) {
                            case 0 :
                                Engine.font.drawString(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g), 20);
                                break;
                            case 1 :
                                Engine.font.drawOutlined(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g), 20, null, null);
                                break;
                            case 2 :
                                Engine.font.drawShadowed(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g), 20, null);
                                break;
                            // Mode 3 passes new arrays built from the slot's start and end
                            // channels. Modes 4 and 5 pass only the end color, and modes 1 and 2
                            // pass no colors.
                            case 3 :
                                Engine.font.drawString(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g),
                                        20,
                                        new int[]{startColorR[index],
                                                startColorG[index], startColorB[index]},
                                        new int[]{endColorR[index],
                                                endColorG[index], endColorB[index]});
                                break;
                            case 4 :
                                Engine.font.drawGradientOutlined(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g), 20,
                                        null, new int[]{
                                                endColorR[index], endColorG[index],
                                                endColorB[index]});
                                break;
                            case 5 :
                                Engine.font.drawGradientShadowed(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index]
                                                + (areaWidth[index] - Engine.font
                                                .stringWidth(g, (String) lines[index]
                                                        .elementAt(pageIndex[index]
                                                                * rowsPerPage[index]
                                                                + i))) / 2,
                                        originY[index] + i * Engine.font.getHeight(g),
                                        20,
                                        null,
                                        new int[]{endColorR[index],
                                                endColorG[index], endColorB[index]});
                                break;
                            default :
                                break;
                        }
                    } else {
                        // Left-aligned: the same modes as above, with every line starting at
                        // originX.
                        switch (mode) {
                            case 0 :
                                Engine.font.drawString(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20);
                                break;
                            case 1 :
                                Engine.font.drawOutlined(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20, null, null);
                                break;
                            case 2 :
                                Engine.font.drawShadowed(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20, null);
                                break;
                            case 3 :
                                Engine.font.drawString(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20, new int[]{
                                                startColorR[index],
                                                startColorG[index], startColorB[index]},
                                        new int[]{endColorR[index],
                                                endColorG[index], endColorB[index]});
                                break;
                            case 4 :
                                Engine.font.drawGradientOutlined(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20, null,
                                        new int[]{endColorR[index],
                                                endColorG[index], endColorB[index]});
                                break;
                            case 5 :
                                Engine.font.drawGradientShadowed(
                                        g,
                                        (String) lines[index].elementAt(pageIndex[index]
                                                * rowsPerPage[index] + i),
                                        originX[index], originY[index] + i
                                                * Engine.font.getHeight(g), 20, null,
                                        new int[]{endColorR[index],
                                                endColorG[index], endColorB[index]});
                                break;
                            default :
                                break;
                        }
                    }
                }
            }
        }
        // The bar appears only with flag bit 2 and more than one page, in the 5 px strip to the
        // right of the narrowed text area.
        if (scrollable) {
            if (pageCount[index] > 1) {
                g.setColor(scrollBarColor[0], scrollBarColor[1],
                        scrollBarColor[2]);
                // The thumb's top is pageIndex * height / pageCount, and its height is height /
                // pageCount plus the remainder, so on the last page it ends flush with the track.
                // Example: 220 px over 3 pages gives a 74 px thumb; page 2 starts at 146 and ends
                // at 220.
                g.fillRect(originX[index] + areaWidth[index], originY[index]
                        + pageIndex[index] * areaHeight[index] / pageCount[index],
                        scrollBarWidth, areaHeight[index] / pageCount[index]
                                + areaHeight[index] % pageCount[index]);
                // The border is drawn after the thumb and outlines the full track height.
                g.setColor(scrollBarBorderColor[0],
                        scrollBarBorderColor[1], scrollBarBorderColor[2]);
                g.drawRect(originX[index] + areaWidth[index], originY[index],
                        scrollBarWidth, areaHeight[index]);
            }
        }
    }

    /**
     * Moves the slot by direction pages with wrap-around. It returns true when the index reaches
     * pageCount and wraps to 0. Going back before the first page lands on the last page, or on 0
     * when there are no pages.
     */
    public final boolean scrollPage(int index, int direction) {
        // Before any layout pageCount is 0, so any forward move lands on page 0 and returns true.
        // MainMenuScreen draws two different texts into slot 0, so switching between them re-lays
        // the slot and starts it again at page 0.
        pageIndex[index] += direction;
        if (pageIndex[index] >= pageCount[index]) {
            pageIndex[index] = 0;
            return true;
        } else if (pageIndex[index] < 0) {
            if (pageCount[index] - 1 >= 0) {
                pageIndex[index] = pageCount[index] - 1;
            } else {
                pageIndex[index] = 0;
            }
        }
        return false;
    }
}
