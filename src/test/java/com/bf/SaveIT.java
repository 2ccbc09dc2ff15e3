/*
 * Checks that progress survives a restart. Entering play saves, and a shop purchase leaves its
 * coins and item count in the store for the next start. Taking a new game from the menu clears
 * both and the save flag.
 */
package com.bf;

import static com.bf.Emu.*;
import static org.junit.Assert.*;

import com.bf.data.GameData;
import com.bf.midlet.BF_MIDlet;

import org.junit.Test;

public class SaveIT {

    private static int selectedEntry() {
        return getInt(get(BF_MIDlet.instance, "menu"), "selectedIndex");
    }

    @Test
    public void progressOutlivesARestartUntilANewGameWipesIt() throws Exception {
        start(true);
        assertFalse(GameData.getInstance().hasSave());
        enterPlay();
        assertTrue("the node chosen on the map is saved", GameData.getInstance().hasSave());
        // Coins are set between ticks so the game loop does not overwrite them. The 600 left after
        // the restart means the purchase cost 2400.
        betweenTicks(() -> score().coins = 3000);
        press(SOFT_LEFT);
        waitUntil(() -> getInt(score(), "shopState") == 0);
        press(DOWN, 2);
        press(SOFT_LEFT);
        assertEquals("bought", 3, getInt(score(), "phase"));

        // A restart without wiping reloads what the previous run stored.
        start(false);
        assertEquals("continue is offered", 1, selectedEntry());
        enterPlay();
        assertEquals(600, score().coins);
        assertEquals(1, score().inventory[2]);

        start(false);
        press(UP);
        press(FIRE);
        // Declining the prompt keeps the save. Accepting it with SOFT_LEFT resets coins and
        // inventory and clears the save.
        press(SOFT_RIGHT);
        assertEquals(600, GameData.getInstance().getCoins());
        press(FIRE);
        press(SOFT_LEFT);
        waitUntil(() -> subState() == 10);
        assertEquals(0, score().coins);
        assertEquals(0, score().inventory[2]);
        assertFalse(GameData.getInstance().hasSave());
    }
}
