package com.engine.core.game;

import com.calnodor.paging.TextScroller;
import com.engine.core.game.screen.Screen;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The engine's shared services: the clock of the running tick, random numbers, the log, the font,
 * the sprite sheets and the paged text.
 */
public final class Engine {

    /**
     * Milliseconds at the start of the running tick, set by the game loop before any screen runs.
     */
    public static long currentTime;

    public static final GameFont font = new GameFont();

    public static final SpriteDrawer sprites = new SpriteDrawer();

    public static final TextScroller textScroller = new TextScroller();

    private static final Random random = new Random();

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n) {
        return random.nextInt(n);
    }

    /**
     * A number from a to b, both included.
     */
    public static int randomRange(int a, int b) {
        return a + random(b - a + 1);
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    }
}
