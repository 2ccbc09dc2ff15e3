package com.bf.midlet;

import com.bf.screen.MainMenuScreen;
import com.bf.screen.Score;
import com.engine.core.game.Engine;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it opens on the main menu and switches between the menu and the
 * battle screen.
 */
public final class BF_MIDlet extends MIDlet {

    public static BF_MIDlet instance;

    public Score gameScreen;

    /**
     * Whether the music has been started and not stopped since; the battle screen keeps it.
     */
    public boolean musicPlaying;

    private MainMenuScreen menu;

    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            instance = this;
            menu = new MainMenuScreen();
            gameScreen = new Score();
            canvas = new MainCanvas();
            menu.initMenu();
            canvas.screen = menu;
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
    }

    public void startGame() {
        menu.release();
        gameScreen.initLevel();
        canvas.screen = gameScreen;
    }

    public void returnToMenu() {
        gameScreen.releaseImages();
        menu.initMenu();
        canvas.screen = menu;
    }

    /**
     * Hands the suite's info page to the phone, then quits when exit is set.
     */
    public void openExtras(boolean exit) {
        try {
            platformRequest(getAppProperty("MIDlet-Info-URL"));
        } catch (ConnectionNotFoundException e) {
            Engine.log(e.toString());
        }
        if (exit) {
            quit();
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
