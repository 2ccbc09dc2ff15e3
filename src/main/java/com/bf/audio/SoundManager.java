/*
 * Lazily creates one shared instance holding the single Music object, so every caller plays and
 * stops the same tune.
 */
package com.bf.audio;

/**
 * Hands out the game's music.
 */
public final class SoundManager {

    private static SoundManager instance;

    private final Music music = new Music();

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public Music getMusic() {
        return music;
    }
}
