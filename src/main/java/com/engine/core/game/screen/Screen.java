package com.engine.core.game.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game, ticked by the game loop: handleInput, then tickLogic, then render.
 * screenWidth and screenHeight are the canvas; marginX and marginY inset the play area inside it.
 */
public abstract class Screen {

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int marginX;
    public static int marginY;

    /**
     * Vertical offset of the play area's y coordinates on the canvas.
     */
    public static int scrollY;

    /**
     * The ground line: the bottom of the play area.
     */
    public static int groundY = 320;

    public abstract void handleInput();

    public abstract void tickLogic();

    public abstract void render(Graphics g);

    /**
     * Called when the program is shown again after it was hidden.
     */
    public void onResume() {
    }
}
