package com.bf.midlet;

import com.bf.res.ResourceIds;
import com.engine.core.game.Engine;
import com.engine.core.game.screen.Screen;
import com.engine.core.game.screen.input.Keys;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas running the game loop: each tick sets the clock, takes the keys, lets the
 * current screen handle input and tick, then paints it.
 */
final class MainCanvas extends Canvas implements Runnable {

    private static final int TICK_MS = 40;

    Screen screen;

    volatile boolean running = true;

    private boolean hidden;

    private boolean resumed;

    MainCanvas() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                Engine.currentTime = start;
                if (resumed) {
                    resumed = false;
                    screen.onResume();
                }
                Keys.tick();
                screen.handleInput();
                screen.tickLogic();
            }
            repaint();
            serviceRepaints();
            long wait = TICK_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        screen.render(g);
    }

    protected void keyPressed(int keyCode) {
        Keys.keyDown(keyBits(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Keys.keyUp(keyBits(keyCode));
    }

    /**
     * Digit d is bit 1 << d; the soft keys are 32768 (left) and 65536 (right); the navigation
     * keys, by game action, are 1024 up, 2048 down, 4096 left, 8192 right and 16384 fire.
     */
    private int keyBits(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6) {
            return 32768;
        }
        if (keyCode == -7) {
            return 65536;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
            default:
                return 0;
        }
    }

    protected void hideNotify() {
        hidden = true;
    }

    protected void showNotify() {
        if (hidden) {
            hidden = false;
            resumed = true;
        }
    }

    /**
     * The 240x320 play area sits in the middle of the canvas.
     */
    protected void sizeChanged(int w, int h) {
        Screen.screenWidth = w;
        Screen.screenHeight = h;
        Screen.marginX = (w - ResourceIds.screenWidth) / 2;
        Screen.marginY = (h - ResourceIds.screenHeight) / 2;
        Screen.scrollY = Screen.marginY;
        Screen.groundY = h - Screen.marginY;
    }
}
