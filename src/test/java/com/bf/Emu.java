package com.bf;

import com.bf.data.GameData;
import com.bf.midlet.BF_MIDlet;
import com.bf.screen.Score;
import com.engine.core.game.Engine;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the game as the phone host does: MicroEmulator without a window, BF_MIDlet started by its
 * class name with the built JAD's properties, keys pressed through the emulator.
 */
public final class Emu {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * How long a test waits for what the game will do: far above its usual time, as CI runs on
     * busy machines.
     */
    private static final long BOUND_MS = 30000;

    private static boolean running;

    /**
     * What the emulator has told the user, such as the URLs the MIDlet handed to the phone.
     */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Starts BF_MIDlet as a freshly started program on the record store the last run left, or on
     * an empty one when wipe is set.
     */
    public static synchronized BF_MIDlet start(boolean wipe) throws Exception {
        BF_MIDlet old = BF_MIDlet.instance;
        if (old != null) {
            BF_MIDlet.quit();
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old);
        }
        if (wipe && running) {
            GameData.getInstance().reset();
        }
        set(GameData.class, null, "instance", null);
        if (!running) {
            running = true;
            Message.addListener((level, title, text, error) -> messages.add(text));
            String[] args = {"--appclassloader", "system", "--resizableDevice", "240", "320",
                    "com.bf.midlet.BF_MIDlet", "--propertiesjad", System.getProperty("bf.jad")};
            Thread host = new Thread(() -> Headless.main(args), "emulator");
            host.setDaemon(true);
            host.start();
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitUntil(() -> BF_MIDlet.instance != old && BF_MIDlet.instance != null
                && MIDletBridge.getCurrentMIDlet() == BF_MIDlet.instance);
        ticks(3);
        return BF_MIDlet.instance;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Presses and releases a key, then lets two ticks run so the game has taken it.
     */
    public static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        ticks(2);
    }

    public static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    public static void hold(int keyCode, int tickCount) throws Exception {
        display().keyPressed(keyCode);
        ticks(tickCount);
        display().keyReleased(keyCode);
        ticks(1);
    }

    /**
     * Waits until the game loop has run n more ticks to their end, paint included (the tick after
     * them has started), or the MIDlet has ended.
     */
    public static void ticks(int n) throws Exception {
        for (int i = 0; i <= n; i++) {
            long now = Engine.currentTime;
            waitUntil(() -> Engine.currentTime != now || MIDletBridge.getCurrentMIDlet() != BF_MIDlet.instance);
        }
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + BOUND_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + BOUND_MS + " ms");
            }
            Thread.sleep(5);
        }
    }

    /**
     * The frame the game draws now, as 0xAARRGGBB pixels, 240 per row.
     */
    public static int[] frame() {
        Image image = Image.createImage(240, 320);
        display().paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    public static Object get(Object target, String name) {
        try {
            return field(target instanceof Class ? (Class<?>) target : target.getClass(), name)
                    .get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        set(target.getClass(), target, name, value);
    }

    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs a change to the game's state between two ticks of the game loop.
     */
    public static void betweenTicks(Runnable change) {
        synchronized (display().getCurrent()) {
            change.run();
        }
    }

    public static Score score() {
        return BF_MIDlet.instance.gameScreen;
    }

    public static int subState() {
        return getInt(score(), "subState");
    }

    /**
     * The enemies of the battle screen.
     */
    public static Vector<?> turrets() {
        return (Vector<?>) get(score(), "enemies");
    }

    /**
     * From the menu entry selected (new game or continue) through the map into play.
     */
    public static void enterPlay() throws Exception {
        press(FIRE);
        waitUntil(() -> subState() == 10);
        press(SOFT_LEFT);
        waitUntil(() -> subState() == -1);
    }
}
