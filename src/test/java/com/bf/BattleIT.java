/*
 * Integration tests that run the whole MIDlet through the Emu helpers and check the battle
 * screen's behaviour. Each test starts a game, usually through newGame or playFrom, then drives it
 * with key presses and tick counts. Between ticks it alters fields of the Score screen, the
 * turrets and the weapon panel by name, and asserts on sub-states, counters, WeaponPanel's static
 * ammo and gun, and what GameData has stored. Helpers such as target, fire and beatTheNode set up
 * the common situations, so each test keeps to the one behaviour its name gives.
 */
package com.bf;

import static com.bf.Emu.*;
import static org.junit.Assert.*;

import com.bf.combat.Turret;
import com.bf.config.LevelTables;
import com.bf.config.SpeechBubble;
import com.bf.data.GameData;
import com.bf.game.player.GunnerSprite;
import com.bf.game.player.WeaponPanel;
import com.bf.midlet.BF_MIDlet;
import com.bf.screen.Score;
import com.engine.core.game.screen.input.Keys;

import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The battle screen's jobs: map, story, shooting, enemies, results, pause menu, shop, inventory.
 */
public class BattleIT {

    /**
     * A game in play from a save that an earlier run left as the change made it.
     */
    private static void playFrom(Consumer<GameData> save) throws Exception {
        // The save is changed between the two starts; since every GameData setter writes the
        // record at once, the change is already stored when the second start opens the game.
        start(true);
        save.accept(GameData.getInstance());
        start(false);
        enterPlay();
    }

    /**
     * A game in play whose item is in a state: 0 not owned, 1 owned, 2 equipped.
     */
    private static void playWithItem(int item, int state) throws Exception {
        // getInventory hands out a copy, so the changed array has to go back through setInventory
        // to reach the save.
        playFrom(save -> {
            int[] items = save.getInventory();
            items[item] = state;
            save.setInventory(items);
        });
    }

    /**
     * The last node of a layer in play, its enemies gone, so that the boss wave has come.
     */
    private static void bossWave(int layer) throws Exception {
        // Node 19 is the last of the 20 nodes the save tracks per layer.
        playFrom(save -> {
            save.setLayer(layer);
            save.setNode(19);
        });
        // Emptying the turret list clears the node's enemies; the two ticks give the screen time
        // to bring in the boss wave that the tests then check.
        betweenTicks(() -> turrets().removeAllElements());
        ticks(2);
    }

    private static void newGame() throws Exception {
        start(true);
        enterPlay();
    }

    private static WeaponPanel weaponPanel() {
        return (WeaponPanel) get(score(), "weaponPanel");
    }

    /**
     * Stops every enemy and the cover away from the crosshair, but one of level 1, 3 or 4, which
     * stands with its feet at y and its middle under the crosshair.
     */
    private static Turret target(int y) throws Exception {
        // The predicate accepts levels 1, 3 and 4: level 2 is excluded, and anything above 4 fails
        // the second test.
        return target(y, level -> level != 2 && level <= 4);
    }

    private static Turret target(int y, IntPredicate level) throws Exception {
        // The crosshair's box is set as the play screen is painted.
        ticks(1);
        // A one-element array lets the lambda hand the chosen turret out.
        Turret[] target = new Turret[1];
        betweenTicks(() -> {
            set(score(), "coverX", 40);
            for (Object o : turrets()) {
                Turret turret = (Turret) o;
                set(turret, "speed", 0);
                set(turret, "mode", -1);
                // Every enemy is moved to x 20 first, away from the crosshair; only the chosen one
                // is put back under it.
                turret.creep.x = 20;
                if (level.test(turret.getLevel())) {
                    // Each matching turret overwrites the one before, so the last match in the
                    // list becomes the target; with no match target[0] stays null and the line
                    // after the loop throws.
                    target[0] = turret;
                }
            }
            // hitBox holds x, y, width and height, so x plus half the width is the crosshair's
            // middle: a box at x 100 and 40 wide gives 120.
            target[0].creep.x = WeaponPanel.hitBox[0] + WeaponPanel.hitBox[2] / 2;
            target[0].creep.y = y;
        });
        return target[0];
    }

    /**
     * Fires the gun in hand and waits until the shot has gone off.
     */
    private static void fire() throws Exception {
        // Reading the ammo before pressing lets the wait tell when a round has been spent, which
        // is taken as the shot having gone off.
        int ammo = WeaponPanel.ammo[WeaponPanel.curGun];
        press(FIRE);
        waitUntil(() -> WeaponPanel.ammo[WeaponPanel.curGun] < ammo);
    }

    /**
     * Every enemy of the node beaten: the result screen, slid in.
     */
    private static void beatTheNode() throws Exception {
        betweenTicks(() -> turrets().removeAllElements());
        waitUntil(() -> subState() == 9 && getInt(score(), "introState") == 0);
    }

    private static void openShop() throws Exception {
        press(SOFT_LEFT);
        waitUntil(() -> getInt(score(), "shopState") == 0);
    }

    private static void openInventory() throws Exception {
        press('0');
        waitUntil(() -> getInt(score(), "inventoryState") == 0);
    }

    private static int node() {
        return getInt(score(), "currentNode");
    }

    private static int phase() {
        return getInt(score(), "phase");
    }

    @Test
    public void mapMovesAlongItsPathsOnlyIntoClearedNodesFromAnUnclearedOneAndSavesTheNode() throws Exception {
        start(true);
        // Only node 0 is cleared, so moves that start from the uncleared node 3 must stay put.
        int[] cleared = new int[20];
        cleared[0] = 1;
        GameData.getInstance().setUnlockedNodes(cleared);
        start(false);
        press(FIRE);
        waitUntil(() -> subState() == 10);
        press(UP);
        assertEquals("no path leads up from node 0", 0, node());
        press(RIGHT);
        // Right from node 0 follows the path to node 3.
        assertEquals(3, node());
        press(RIGHT);
        assertEquals("uncleared node 3 leads only into cleared nodes", 3, node());
        press(LEFT);
        assertEquals(0, node());
        press(RIGHT);
        // Confirming writes the node into the save at once, before play begins.
        press(SOFT_LEFT);
        assertEquals(3, GameData.getInstance().getNode());
        waitUntil(() -> subState() == -1);
        ticks(1);
        assertEquals("node 3's enemies", LevelTables.nodeEnemyCounts[0][3], getInt(score(), "nodeMaxCount"));
    }

    @Test
    public void nodeZeroEnteredAgainAfterItWasClearedShowsTheStoryThenTheMissionTitle() throws Exception {
        newGame();
        beatTheNode();
        // The first SOFT_LEFT confirms the result and returns to the map; the second enters node 0
        // again, which opens on the story, sub-state 0.
        press(SOFT_LEFT);
        waitUntil(() -> subState() == 10);
        press(SOFT_LEFT);
        waitUntil(() -> subState() == 0);
        ticks(10);
        // Ten ticks after the story opens, textScroll must have dropped below 130.
        assertTrue("the story scrolls", getInt(score(), "textScroll") < 130);
        // SOFT_RIGHT skips the story straight to the mission title, sub-state 1, within the same
        // press.
        press(SOFT_RIGHT);
        assertEquals(1, subState());
        waitUntil(() -> subState() == -1);
    }

    @Test
    public void fireSpendsAmmoAndTakesTheGunsDamageFromTheEnemyUnderTheCrosshair() throws Exception {
        newGame();
        Turret turret = target(240);
        int energy = turret.energy;
        fire();
        // A new game's pistol ammo, 6 in GameData's defaults, drops to 5.
        assertEquals(5, WeaponPanel.ammo[0]);
        assertEquals(1, Score.shots);
        assertEquals(energy - LevelTables.gunDamage[0], turret.energy);
        assertEquals("it flinches", 0, turret.state);
    }

    @Test
    public void firePressedInTheTickTheLastShotEndedFiresToo() throws Exception {
        newGame();
        GunnerSprite gunner = (GunnerSprite) get(weaponPanel(), "sprite");
        boolean[] pressed = new boolean[1];
        // Pressed as the shot's last frame shows, fire is taken in the tick that ends the shot. A
        // busy machine can let that frame go by unseen: then the next shot tries again.
        while (!pressed[0]) {
            fire();
            waitUntil(() -> {
                betweenTicks(() -> {
                    if (gunner.action == 0 && gunner.frame == 3) {
                        // The fire key, as MainCanvas hands it on.
                        Keys.keyDown(16384);
                        Keys.keyUp(16384);
                        pressed[0] = true;
                    }
                });
                // The wait ends either once the extra fire key went in, or once the shot's action
                // left 0 without frame 3 being caught; in the latter case pressed stays false and
                // the loop fires again.
                return pressed[0] || gunner.action != 0;
            });
        }
        int ammo = WeaponPanel.ammo[0];
        int shots = Score.shots;
        // Waiting for a new shot and for the gunner to return to -1 lets the press taken during
        // the old shot play out; exactly one more spent round shows it fired once.
        waitUntil(() -> Score.shots > shots && gunner.action == -1);
        assertEquals(ammo - 1, WeaponPanel.ammo[0]);
    }

    @Test
    public void firepowerItemDoublesTheDamage() throws Exception {
        // Item 9 in state 2, equipped.
        playWithItem(9, 2);
        Turret turret = target(240);
        int energy = turret.energy;
        fire();
        assertEquals(energy - 2 * LevelTables.gunDamage[0], turret.energy);
    }

    @Test
    public void aHeadInTheCrosshairDiesAtOnceAndPaysItsReward() throws Exception {
        newGame();
        int coins = score().coins;
        // Feet at 275 instead of 240 lower the enemy by 35 px under the crosshair, the placement
        // this test uses for a head hit.
        Turret turret = target(275);
        ticks(2);
        fire();
        assertEquals(1, getInt(score(), "instantKillCount"));
        waitUntil(() -> !turrets().contains(turret));
        // Rewards are indexed by level minus one: a level 3 enemy pays enemyRewards[2].
        assertEquals(coins + LevelTables.enemyRewards[turret.getLevel() - 1], score().coins);
        waitUntil(() -> turrets().size() == 4);
    }

    @Test
    public void aLevelSixEnemyShotDeadWhileStandingLeavesAndPaysItsReward() throws Exception {
        newGame();
        // A level 6 enemy is added, since target only picks from the turrets already in the node.
        betweenTicks(() -> ((Vector) turrets()).addElement(new Turret(6)));
        Turret enemy = target(240, level -> level == 6);
        betweenTicks(() -> {
            set(enemy, "variant", 0);
            set(enemy, "baseDir", 0);
            // Energy 1, so one shot finishes it.
            enemy.energy = 1;
        });
        int coins = score().coins;
        fire();
        waitUntil(() -> !turrets().contains(enemy));
        assertEquals(coins + LevelTables.enemyRewards[5], score().coins);
    }

    @Test
    public void anEmptyGunSaysItIsReloadingAndReloads() throws Exception {
        newGame();
        // Emptying the pistol between ticks makes the next fire find no rounds.
        betweenTicks(() -> WeaponPanel.ammo[0] = 0);
        press(FIRE);
        assertEquals("\u5b50\u5f39\u88c5\u5907\u4e2d", get(SpeechBubble.instance, "text"));
        // The reload refills the pistol to 6, its default in GameData.
        waitUntil(() -> WeaponPanel.ammo[0] == 6);
    }

    @Test
    public void keyThreeSwitchesBetweenTheOwnedGuns() throws Exception {
        // Guns 0 and 2 are unlocked, gun 1 is not.
        playFrom(save -> save.setWeaponSlots(new int[] {1, 0, 1, 0}));
        // From gun 0, key 3 skips locked gun 1 to reach gun 2, and the choice is saved; pressing
        // again passes locked gun 3 and wraps to 0.
        press('3');
        assertEquals(2, WeaponPanel.curGun);
        assertEquals(2, GameData.getInstance().getCurrentGun());
        press('3');
        assertEquals(0, WeaponPanel.curGun);
    }

    @Test
    public void panningMovesTheBackgroundAndTheEnemiesAndTheCrosshairSpeedsUpWhileHeld() throws Exception {
        newGame();
        Turret turret = target(240);
        ticks(1);
        int screenX = turret.creep.screenX;
        hold(LEFT, 10);
        int panned = score().cameraX;
        assertTrue(panned > 0);
        // One more tick lets the sprite's screen position take in the new camera offset before it
        // is compared.
        ticks(1);
        assertEquals(screenX + panned, turret.creep.screenX);
        int top = WeaponPanel.hitBox[1];
        hold(UP, 5);
        // A steady 1 px a tick would give exactly 5 over 5 ticks, so any larger rise shows the
        // step growing while the key is held.
        assertTrue("held for 5 ticks it moves 1 + 2 + ... px", top - WeaponPanel.hitBox[1] > 5);
    }

    @Test
    public void shootingTheCoverBlowsItUpAndHurtsTheEnemies() throws Exception {
        newGame();
        // target is called only to stop every enemy and move the cover; the turret it returns is
        // not used.
        target(240);
        Turret[] enemies = turrets().toArray(new Turret[0]);
        int[] energies = new int[enemies.length];
        betweenTicks(() -> {
            for (int i = 0; i < enemies.length; i++) {
                // All enemies go to x 20 and the cover goes under the crosshair, so the shot can
                // only hit the cover.
                enemies[i].creep.x = 20;
                energies[i] = enemies[i].energy;
            }
            set(score(), "coverX", WeaponPanel.hitBox[0] + WeaponPanel.hitBox[2] / 2);
        });
        fire();
        assertEquals(0, getInt(score(), "coverState"));
        for (int i = 0; i < enemies.length; i++) {
            // Only enemies up to level 5 are checked for the blast's 20 points.
            if (enemies[i].getLevel() <= 5) {
                assertEquals(energies[i] - 20, enemies[i].energy);
            }
        }
    }

    @Test
    public void enemiesWalkInAndAttackFlashingTheScreenAndDroppingTheBar() throws Exception {
        newGame();
        waitUntil(() -> turrets().stream().anyMatch(t -> getInt(t, "mode") == -1));
        waitUntil(() -> weaponPanel().health < 100);
        assertTrue(weaponPanel().flashState == 0 || weaponPanel().flashIndex > 0);
    }

    /**
     * Returns the damage taken as a percentage of the attacker's table damage: with enemyDamage 10
     * and health down to 95, (100 - 95) * 100 / 10 = 50, rounded down by integer division. Each
     * call starts a new game, so the two calls below don't share health.
     */
    private static int attackDamage(int shield) throws Exception {
        playWithItem(10, shield);
        Turret attacker = target(240);
        betweenTicks(() -> {
            // Only the attacker is left, so any drop in health comes from its hit.
            turrets().removeIf(t -> t != attacker);
            set(attacker, "baseDir", 3);
        });
        waitUntil(() -> weaponPanel().health < 100);
        return (100 - weaponPanel().health) * 100 / LevelTables.enemyDamage[attacker.getLevel() - 1];
    }

    @Test
    public void anEquippedShieldHalvesAnEnemysDamage() throws Exception {
        // State 0 means no shield, giving the full 100 percent; state 2 equips it.
        assertEquals(100, attackDamage(0));
        assertTrue(attackDamage(2) <= 50);
    }

    @Test
    public void theLastNodeOfLayersFourAndFiveBringsABossWave() throws Exception {
        bossWave(4);
        assertEquals(5, turrets().size());
        // The boss, level 7, comes first in the turret list, and the game stays in play, sub-state
        // -1.
        assertEquals(7, ((Turret) turrets().elementAt(0)).getLevel());
        assertEquals(-1, subState());
    }

    @Test
    public void aLevelTwoEnemyAtHalfEnergyAndTheBossFightAgainOnceTheirAnimationHasPlayed() throws Exception {
        bossWave(5);
        Turret boss = (Turret) turrets().elementAt(0);
        Turret enemy = target(240, level -> level == 2);
        betweenTicks(() -> {
            turrets().removeIf(t -> t != boss && t != enemy);
            enemy.creep.x = 20;
            // Half the level-2 energy plus 20, so the cover's 20-point blast lands it exactly on
            // half: with 100 energy, 70 minus 20 is 50.
            enemy.energy = LevelTables.enemyEnergy[1] / 2 + 20;
            set(score(), "coverX", WeaponPanel.hitBox[0] + WeaponPanel.hitBox[2] / 2);
        });
        fire();
        assertEquals("the cover's blast makes the boss flinch", 0, boss.state);
        assertEquals("and takes the level-2 enemy to half its energy", 3, enemy.state);
        // Both must finish their reactions and be back at state -1 before the second shot is
        // fired.
        waitUntil(() -> boss.state == -1 && enemy.state == -1);
        betweenTicks(() -> {
            enemy.creep.x = WeaponPanel.hitBox[0] + WeaponPanel.hitBox[2] / 2;
            // Energy equal to one pistol shot's damage, so the shot kills it.
            enemy.energy = LevelTables.gunDamage[0];
        });
        fire();
        waitUntil(() -> !turrets().contains(enemy));
    }

    @Test
    public void aClearedNodeShowsItsResultsAndConfirmingSavesAndReturnsToTheMap() throws Exception {
        newGame();
        target(240);
        fire();
        int coins = score().coins;
        beatTheNode();
        // hitCount is read from the Score class rather than the instance, since it is static.
        assertEquals(1, getInt(Score.class, "hitCount"));
        assertEquals(1, getInt(score(), "rankIndex"));
        press(SOFT_LEFT);
        waitUntil(() -> subState() == 10);
        // Confirming the result marks node 0 cleared and saves the coins and the pistol's 5
        // remaining rounds.
        assertEquals(1, GameData.getInstance().getUnlockedNodes()[0]);
        assertEquals(coins, GameData.getInstance().getCoins());
        assertEquals(5, GameData.getInstance().getAmmo()[0]);
        press(RIGHT);
        press(SOFT_LEFT);
        waitUntil(() -> subState() == -1);
        assertEquals("the map waits for the next node", 3, node());
    }

    @Test
    public void theRankFollowsTheNodesEnemyCount() throws Exception {
        playFrom(save -> save.setNode(2));
        beatTheNode();
        assertEquals("20 enemies", 3, getInt(score(), "rankIndex"));
    }

    @Test
    public void afterTheLastNodeComesTheNextLayerOrTheFinalScreen() throws Exception {
        // Layer 0, node 19: the last node.
        playFrom(save -> save.setNode(19));
        beatTheNode();
        press(SOFT_LEFT);
        waitUntil(() -> subState() == 3);
        press(SOFT_LEFT);
        // Going on saves layer 1 at node 0 and leaves the battle screen.
        assertEquals(1, GameData.getInstance().getLayer());
        assertEquals(0, GameData.getInstance().getNode());
        assertNotSame(score(), get(get(BF_MIDlet.instance, "canvas"), "screen"));

        // A second game in the same test: setting the layer-5 boss's state to 1 is what ends the
        // node here, bringing up the result screen.
        bossWave(5);
        betweenTicks(() -> ((Turret) turrets().elementAt(0)).state = 1);
        waitUntil(() -> subState() == 9 && getInt(score(), "introState") == 0);
        press(SOFT_LEFT);
        // After the last layer, the result leads to sub-state 5, the final screen.
        waitUntil(() -> subState() == 5);
    }

    @Test
    public void anEmptyBarIsGameOverAndBackReturnsToTheMenu() throws Exception {
        newGame();
        // An empty bar becomes the game-over sub-state 4 within two ticks.
        betweenTicks(() -> weaponPanel().health = 0);
        ticks(2);
        assertEquals(4, subState());
        press(SOFT_RIGHT);
        // The canvas's screen field no longer holding the Score instance shows the game went back
        // to the menu.
        assertNotSame(score(), get(get(BF_MIDlet.instance, "canvas"), "screen"));
    }

    @Test
    public void pauseMenuResumesShowsHelpAndExitsSavingTheAmmo() throws Exception {
        newGame();
        // One shot first, so that the saved ammo can be checked after exiting.
        fire();
        press(SOFT_RIGHT);
        assertEquals(2, subState());
        // Fire on the first item resumes; one tick later play is back at -1.
        press(FIRE);
        ticks(1);
        assertEquals("resume", -1, subState());
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE);
        assertEquals("help", 1, getInt(score(), "menuPhase"));
        press(SOFT_RIGHT);
        press(DOWN, 2);
        press(FIRE);
        assertEquals("exit asks first", 0, phase());
        press(SOFT_LEFT);
        assertNotSame(score(), get(get(BF_MIDlet.instance, "canvas"), "screen"));
        // Exiting through the pause menu saved the pistol's 5 rounds.
        assertEquals(5, GameData.getInstance().getAmmo()[0]);
    }

    @Test
    public void hidingAndShowingTheProgramLandsOnThePauseMenu() throws Exception {
        newGame();
        Displayable canvas = display().getCurrent();
        // Showing another canvas hides the game's, so hideNotify marks it hidden; putting it back
        // makes showNotify flag a resume, and the next loop tick calls the screen's onResume,
        // which lands on the pause menu.
        display().setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        ticks(2);
        display().setCurrent(canvas);
        waitUntil(() -> subState() == 2);
    }

    @Test
    public void shopSellsWhatTheCoinsPayForAndSavesThem() throws Exception {
        newGame();
        // 4000 coins are too few for the 5800 item but enough for the next one down, which costs
        // 2400 since 1600 is left.
        betweenTicks(() -> score().coins = 4000);
        openShop();
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals("5800 is more than 4000", 1, phase());
        press(SOFT_RIGHT);
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals(3, phase());
        assertEquals(1600, GameData.getInstance().getCoins());
        assertEquals(1, GameData.getInstance().getInventory()[2]);
        // Buying the same item again is refused as owned and costs nothing.
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("owned", 2, phase());
        assertEquals(1600, score().coins);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        waitUntil(() -> subState() == -1);
    }

    @Test
    public void theBackpackAddsSlotsUpToSix() throws Exception {
        newGame();
        betweenTicks(() -> score().coins = 10000);
        openShop();
        press(UP);
        // The backpack starts at 3 slots; each purchase adds one and is saved at once, up to 6, at
        // 1200 coins each.
        for (int size = 4; size <= 6; size++) {
            press(SOFT_LEFT);
            assertEquals(size, GameData.getInstance().getInventorySize());
            press(SOFT_LEFT);
        }
        press(SOFT_LEFT);
        assertEquals("owned", 2, phase());
        assertEquals(6, score().inventorySize);
        // Three purchases at 1200 each: 10000 - 3600 leaves 6400.
        assertEquals(10000 - 3 * 1200, score().coins);
    }

    @Test
    public void inventoryEquipsAnOwnedItemAndLeavingUnlocksTheEquippedGuns() throws Exception {
        playWithItem(1, 1);
        openInventory();
        press(DOWN);
        press(RIGHT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        // Item 1 goes into slot 1, next to the pistol in slot 0.
        assertArrayEquals(new int[] {0, 1, -1, -1, -1, -1}, score().equipped);
        press(SOFT_RIGHT);
        waitUntil(() -> subState() == -1);
        // Leaving the inventory saves item 1 as equipped and unlocks gun 1, so key 3 can now
        // switch to it.
        assertEquals(2, GameData.getInstance().getInventory()[1]);
        assertEquals(1, GameData.getInstance().getUnlockedGuns()[1]);
        press('3');
        assertEquals(1, WeaponPanel.curGun);
    }

    @Test
    public void inventoryRefusesFullSlotsSlotZeroAndTheGunInHandAndUsesTheFirstAidKit() throws Exception {
        playFrom(save -> {
            // Items 0 and 1 equipped, items 2, 3 and 7 owned; with inventorySize 2 both slots are
            // filled, and gun 1 is in hand.
            save.setInventory(new int[] {2, 2, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0});
            save.setEquipped(new int[] {0, 1, -1, -1, -1, -1});
            save.setInventorySize(2);
            save.setCurrentGun(1);
        });
        betweenTicks(() -> weaponPanel().health = 50);
        openInventory();
        press(DOWN);
        press(RIGHT, 2);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("all slots filled", 5, phase());
        press(SOFT_RIGHT, 2);
        press(DOWN);
        press(RIGHT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        // The first-aid kit, item 7, raises health from 50 to 60 and is used up, going back to not
        // owned.
        assertEquals(60, weaponPanel().health);
        assertEquals(0, score().inventory[7]);
        press(UP, 2);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("slot 0 stays", 4, phase());
        press(SOFT_RIGHT, 2);
        press(RIGHT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("the gun in hand stays", 7, phase());
    }
}
