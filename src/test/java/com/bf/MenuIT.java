/*
 * Drives the main menu with emulated key presses and reads its private fields through reflection.
 * The tests cover selection wrapping, the help and about pages, and the two exits that end the
 * MIDlet. Whether the JAD's MIDlet-Info-URL was handed to the phone is judged from the emulator
 * messages Emu collects.
 */
package com.bf;

import static com.bf.Emu.*;
import static org.junit.Assert.*;

import com.bf.midlet.BF_MIDlet;
import com.bf.screen.MainMenuScreen;
import com.engine.core.game.Engine;
import com.engine.core.game.image.Images;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuIT {

    private static MainMenuScreen menu() {
        return (MainMenuScreen) get(BF_MIDlet.instance, "menu");
    }

    private static int selected() {
        return getInt(menu(), "selectedIndex");
    }

    private static String infoUrl() {
        try {
            // Reads the built JAD named by the bf.jad system property. 17 is the length of the
            // "MIDlet-Info-URL: " prefix.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("bf.jad")))) {
                if (line.startsWith("MIDlet-Info-URL: ")) {
                    return line.substring(17);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new AssertionError("no MIDlet-Info-URL in the JAD");
    }

    private static void assertEndedHavingHandedOnTheUrl(BF_MIDlet midlet, boolean urlHanded) throws Exception {
        // Waits first for the MIDlet to be gone. The 300 ms sleep gives a late message time to
        // arrive, so that a URL handed on when none was expected still fails the test.
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        BooleanSupplier handed = () -> messages.stream().anyMatch(m -> m.endsWith(": " + infoUrl()));
        if (urlHanded) {
            waitUntil(handed);
        }
        Thread.sleep(300);
        assertEquals(urlHanded, handed.getAsBoolean());
    }

    @Test
    public void startsOnTheMenuWhoseEntriesWrapAndSkipContinueWithoutASave() throws Exception {
        start(true);
        int[] frame = frame();
        int[] background = new int[1];
        Images.images[5].getRGB(background, 0, 1, 0, 0, 1, 1);
        // Pixel (120, 40), at row 40 and column 120, must match the top-left pixel of image 5.
        assertEquals(background[0], frame[40 * 240 + 120]);
        assertEquals(0, selected());
        // With the store wiped, DOWN from entry 0 skips entry 1 and lands on 2. UP from 0 wraps to
        // entry 6, and '4' and '8' act like UP and DOWN.
        press(DOWN);
        assertEquals(2, selected());
        press('4');
        assertEquals(0, selected());
        press(UP);
        assertEquals(6, selected());
        press('8');
        assertEquals(0, selected());
    }

    @Test
    public void moreGamesHandsTheInfoUrlToThePhoneAndEnds() throws Exception {
        BF_MIDlet midlet = start(true);
        // Clears earlier messages so that only this run's URL counts.
        messages.clear();
        press(DOWN);
        press(FIRE);
        assertEndedHavingHandedOnTheUrl(midlet, true);
    }

    @Test
    public void exitAsksTwiceThenQuitsOrOpensTheInfoUrl() throws Exception {
        BF_MIDlet midlet = start(true);
        messages.clear();
        // UP wraps to the last entry. SOFT_RIGHT at the first prompt returns to the menu, and
        // SOFT_RIGHT at the second prompt quits without handing on the URL.
        press(UP);
        press(FIRE);
        assertEquals(1, getInt(menu(), "phase"));
        press(SOFT_RIGHT);
        assertEquals(-1, getInt(menu(), "phase"));
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals(2, getInt(menu(), "phase"));
        press(SOFT_RIGHT);
        assertEndedHavingHandedOnTheUrl(midlet, false);

        // Keeps the record store and starts again to take the other branch: SOFT_LEFT at both
        // prompts opens the URL.
        BF_MIDlet second = start(false);
        press(UP);
        press(FIRE);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEndedHavingHandedOnTheUrl(second, true);
    }

    @Test
    public void helpAndAboutTurnPagesAndGoBack() throws Exception {
        start(true);
        press(DOWN, 2);
        press(FIRE);
        assertEquals(3, getInt(menu(), "state"));
        // One more tick lets the scroller lay out its pages before they are counted.
        ticks(1);
        int pages = Engine.textScroller.getPageInfo(0)[1];
        assertTrue(pages > 0);
        press(DOWN);
        // Paging wraps, so with a single page DOWN stays on page 0.
        assertEquals(1 % pages, Engine.textScroller.getPageInfo(0)[0]);
        press(UP);
        assertEquals(0, Engine.textScroller.getPageInfo(0)[0]);
        press(SOFT_RIGHT);
        assertEquals(-1, getInt(menu(), "state"));
        press(DOWN, 2);
        press(FIRE);
        assertEquals(5, getInt(menu(), "state"));
        press(SOFT_RIGHT);
        assertEquals(-1, getInt(menu(), "state"));
    }
}
