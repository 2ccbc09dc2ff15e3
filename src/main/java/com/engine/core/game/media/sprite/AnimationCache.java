package com.engine.core.game.media.sprite;

import com.engine.core.game.image.Images;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The animation sets sprites play, by set number. Set n is the sheet /animn.png, one column per
 * animation with its frames stacked from the top, and /animn.txt, the frame count of each
 * animation separated by spaces.
 */
public final class AnimationCache {

    public static Image[] sheets = new Image[9];

    public static int[][] frameCounts = new int[9][];

    /**
     * Loads the first count sets of the list that are not loaded yet.
     */
    public static void load(int[] sets, int count) {
        for (int i = 0; i < count; i++) {
            int set = sets[i];
            if (sheets[set] == null) {
                frameCounts[set] = readCounts("/anim" + set + ".txt");
                sheets[set] = Images.create("/anim" + set + ".png");
            }
        }
    }

    private static int[] readCounts(String path) {
        int[] counts = new int[32];
        int found = 0;
        try {
            InputStream in = AnimationCache.class.getResourceAsStream(path);
            int value = -1;
            for (int c = in.read(); ; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                } else {
                    if (value >= 0) {
                        counts[found++] = value;
                        value = -1;
                    }
                    if (c < 0) {
                        break;
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(path);
        }
        int[] result = new int[found];
        System.arraycopy(counts, 0, result, 0, found);
        return result;
    }
}
