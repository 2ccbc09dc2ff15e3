/*
 * Shared static settings: level starting at 1, plus debug, sound, music and demo switches.
 */
package com.bf.res;

public final class GameFlags {
    public static int level = 1;
    public static boolean debugOverlay = false;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean demoMode = false;
}
