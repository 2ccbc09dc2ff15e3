/*
 * Checks three engine behaviours on a freshly started game: sprite animation flags driven by
 * Engine.currentTime, text scroller page slots, and key press and hold bookkeeping. Each check
 * runs whole inside Emu.betweenTicks, so the game loop cannot move the clock or call Keys.tick
 * while it runs.
 */
package com.bf;

import static com.bf.Emu.*;
import static org.junit.Assert.*;

import com.engine.core.game.Engine;
import com.engine.core.game.media.sprite.AnimationCache;
import com.engine.core.game.screen.input.Keys;
import com.engine.core.kit.sprite.AnimatedSprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The engine's rules, run between two ticks of the game loop so that the test alone sets the clock
 * and ticks.
 */
public class EngineIT {

    @Before
    public void startTheGame() throws Exception {
        // Each test gets a new MIDlet on an empty record store.
        start(true);
    }

    @Test
    public void animationFlagsFollowTheClockAndSetAnimStartsAnEndedAnimationOver() {
        betweenTicks(() -> {
            AnimationCache.load(new int[] {1}, 1);
            AnimatedSprite sprite = new AnimatedSprite();
            sprite.type = 1;
            // With an 80 ms delay and the clock at 1000, frame 0 has had its time once the clock
            // reaches 1080.
            sprite.frameDelay = 80;
            Graphics g = Image.createImage(240, 320).getGraphics();
            Engine.currentTime = 1000;
            sprite.setAnim(4, 1);
            sprite.paint(g);
            assertFalse(sprite.frameEnded);
            // The difference is exactly 80, which is enough to set frameEnded. The frame itself
            // stays at 0 until the next paint moves it to 1 and raises frameChanged for that paint
            // only.
            Engine.currentTime = 1080;
            sprite.paint(g);
            assertTrue("frame 0 has had its time", sprite.frameEnded);
            assertEquals(0, sprite.frame);
            assertFalse(sprite.frameChanged);
            sprite.paint(g);
            assertEquals(1, sprite.frame);
            assertTrue(sprite.frameChanged);
            assertFalse(sprite.frameEnded);
            sprite.paint(g);
            assertFalse("frameChanged holds for one paint", sprite.frameChanged);
            // Calling setAnim again with the animation that is already playing does not reset the
            // frame.
            sprite.setAnim(4, 1);
            assertEquals("the playing animation keeps on", 1, sprite.frame);
            // Each round adds 80 ms. The first paint marks the frame ended and the second moves to
            // the next one, so the loop leaves the clock at 1320 on frame 4.
            for (int frame = 2; frame <= 4; frame++) {
                Engine.currentTime += 80;
                sprite.paint(g);
                assertFalse(sprite.animEnded);
                sprite.paint(g);
                assertEquals(frame, sprite.frame);
            }
            // At 1400, frame 4 has also run its 80 ms, so all five frames, 0 to 4, have been
            // shown.
            Engine.currentTime += 80;
            sprite.paint(g);
            assertTrue("the last of the 5 frames has had its time", sprite.animEnded);
            sprite.paint(g);
            assertEquals("mode 1 holds the last frame", 4, sprite.frame);
            // setAnim on an ended animation does not change the frame or the flags until the next
            // paint.
            sprite.setAnim(4, 1);
            assertTrue("this tick still sees it ended", sprite.frame == 4 && sprite.frameEnded && sprite.animEnded);
            sprite.paint(g);
            assertEquals("an ended animation starts over at the next paint", 0, sprite.frame);
            assertFalse(sprite.animEnded);
        });
    }

    @Test
    public void theTextScrollerLaysOutAndTurnsTheSlotItIsGiven() {
        betweenTicks(() -> {
            Graphics g = Image.createImage(240, 320).getGraphics();
            // Slot 0 is recorded first to prove that laying out slot 1 leaves it untouched.
            int[] slotZero = Engine.textScroller.getPageInfo(0);
            // The box is one pixel taller than a line, so only one line fits on a page. Laid out
            // into slot 1, "a*b*c" is expected to give three pages with page 0 current.
            Engine.textScroller.drawText(g, "a*b*c", 0, 0, 100, Engine.font.getHeight(g) + 1, 0, 1);
            assertArrayEquals("one line a page", new int[] {0, 3, 1, 3}, Engine.textScroller.getPageInfo(1));
            Engine.textScroller.scrollPage(1, 1);
            assertEquals(1, Engine.textScroller.getPageInfo(1)[0]);
            assertArrayEquals(slotZero, Engine.textScroller.getPageInfo(0));
        });
    }

    @Test
    public void aPressCountsInOneTickAndAKeyIsHeldUntilReleased() {
        betweenTicks(() -> {
            // Clears key state the running game may have left behind.
            Keys.clear();
            // Key down and up before a tick still count as a press for that one tick, though the
            // key is never held.
            Keys.keyDown(16384);
            Keys.keyUp(16384);
            Keys.tick();
            assertTrue("a tap between two ticks counts", Keys.isPressed(16384));
            assertFalse(Keys.isHeld(16384));
            Keys.tick();
            assertFalse(Keys.isPressed(16384));
            // A key kept down is pressed only on its first tick and stays held on the ticks after.
            Keys.keyDown(1024);
            Keys.tick();
            assertTrue(Keys.isPressed(1024) && Keys.isHeld(1024));
            Keys.tick();
            assertFalse(Keys.isPressed(1024));
            assertTrue(Keys.isHeld(1024));
            Keys.keyUp(1024);
            // keyUp drops the held state at once, without waiting for a tick.
            assertFalse(Keys.isHeld(1024));
        });
    }
}
