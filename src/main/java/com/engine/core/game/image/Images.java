package com.engine.core.game.image;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The loaded images, indexed by image id. Image id n is the resource /n.png.
 */
public final class Images {

    /**
     * Ids run from 0 to 154.
     */
    public static Image[] images = new Image[155];

    /**
     * Loads every id of the list (Integers) that is not loaded yet.
     */
    public static void load(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            int id = ((Integer) ids.elementAt(i)).intValue();
            if (images[id] == null) {
                images[id] = create("/" + id + ".png");
            }
        }
    }

    public static void release(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            images[((Integer) ids.elementAt(i)).intValue()] = null;
        }
    }

    /**
     * A missing resource is a broken build, so it stops the program.
     */
    public static Image create(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalStateException(path);
        }
    }
}
