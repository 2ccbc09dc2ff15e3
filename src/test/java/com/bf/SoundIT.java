/*
 * Drives the emulated game through its menus to switch sound on, checks that the music is playing
 * after play begins and again 2.5 seconds later, then switches sound off from the pause menu and
 * checks that the music stays stopped once the menu closes.
 */
package com.bf;

import static com.bf.Emu.*;
import static org.junit.Assert.*;

import com.bf.audio.Music;
import com.bf.audio.SoundManager;
import com.bf.res.ResourceIds;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class SoundIT {

    @After
    public void soundOff() {
        // soundOn is static and outlives each test, so it is reset here and later tests start with
        // sound off.
        ResourceIds.soundOn = false;
    }

    @Test
    public void withSoundOnTheMusicPlaysInBattleStopsElsewhereAndStartsOverAtItsEnd() throws Exception {
        start(true);
        press(DOWN, 3);
        press(FIRE);
        ticks(30);
        press(SOFT_LEFT);
        assertTrue(ResourceIds.soundOn);
        press(UP, 3);
        enterPlay();
        Music music = SoundManager.getInstance().getMusic();
        // The music may need a few moments to start, so waitUntil waits for STARTED rather than
        // checking once.
        waitUntil(() -> music.getState() == Player.STARTED);
        Thread.sleep(2500);
        // After 2.5 seconds the music must still, or again, be playing.
        waitUntil(() -> music.getState() == Player.STARTED);

        press(SOFT_RIGHT);
        assertNotEquals("the pause menu stops it", Player.STARTED, music.getState());
        press(DOWN, 2);
        press(FIRE);
        ticks(30);
        press(SOFT_RIGHT);
        assertFalse("pause-menu entry 2 answered no", ResourceIds.soundOn);
        press(UP, 2);
        press(FIRE);
        ticks(3);
        // Here the pause menu has been left.
        assertEquals(-1, subState());
        assertNotEquals(Player.STARTED, music.getState());
    }
}
