package com.bf.audio;

import com.engine.core.game.Engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The background tune on the phone's MIDI player, played once per play call. Tune n is the
 * resource /musicn.mid.
 */
public final class Music {

    private Player player;

    /**
     * Plays the tune from its start at a volume from 0 to 100.
     */
    public void play(int tune, int volume) {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(getClass().getResourceAsStream("/music" + tune + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
        } catch (Exception e) {
            Engine.log("music: " + e);
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            Engine.log("music: " + e);
        }
    }

    /**
     * The Player state; a tune that has played to its end, or none played yet, is PREFETCHED.
     */
    public int getState() {
        if (player == null || player.getState() == Player.CLOSED) {
            return Player.PREFETCHED;
        }
        return player.getState();
    }
}
