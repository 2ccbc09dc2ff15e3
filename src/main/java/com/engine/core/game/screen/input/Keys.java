package com.engine.core.game.screen.input;

/**
 * Key state as bits. A press counts in the one tick after it happened, however short it was; a key
 * is held from its press to its release.
 */
public final class Keys {

    private static int pending;
    private static int pressed;
    private static int held;

    public static synchronized void keyDown(int bits) {
        pending |= bits;
        held |= bits;
    }

    public static synchronized void keyUp(int bits) {
        held &= ~bits;
    }

    /**
     * Starts a tick: the presses since the last tick become this tick's.
     */
    public static synchronized void tick() {
        pressed = pending;
        pending = 0;
    }

    public static boolean isPressed(int bits) {
        return (pressed & bits) != 0;
    }

    public static boolean isHeld(int bits) {
        return (held & bits) != 0;
    }

    public static synchronized void clear() {
        pending = 0;
        pressed = 0;
        held = 0;
    }
}
