/*
 * Drives the player's weapon view: a six-frame sheet (Images.images[24]) drawn at baseX/baseY plus
 * a per-gun offset, a GunnerSprite near the lower right, and a HUD with coins, health bar, ammo
 * count, gun icon, corner flash and reload cover. Each tick the caller sets command, update()
 * applies it once and clears it, and updateFrame() advances the gunner and sheet animations.
 * paint() then sets the per-gun offsets, draws everything and rebuilds hitBox. A shot only sets
 * the gunner's action; ammo is spent, and the game screen's handleFire is called, when
 * updateFrame() sees fire frame 1. curGun, ammo, unlocked, targetInSight and hitBox are static, so
 * all instances and other code share them.
 */
package com.bf.game.player;

import com.bf.config.GameConfig;
import com.bf.config.SpeechBubble;
import com.bf.data.GameData;
import com.bf.midlet.BF_MIDlet;
import com.bf.res.ResourceIds;
import com.bf.screen.Score;
import com.engine.core.game.Engine;
import com.engine.core.game.image.Images;
import com.engine.core.game.screen.Screen;
import com.engine.util.gfx.Draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class WeaponPanel {
    /**
     * Treated as the centre of the drawn frame before the offset; hitBox assumes half the sheet
     * width and a twelfth of its height on each side.
     */
    private int baseX;
    private int baseY;

    private GunnerSprite sprite = new GunnerSprite(0);
    /**
     * 0 up, 1 down, 2 left, 3 right, 4 fire, 5 next gun; -1 or any other value makes update() do
     * nothing.
     */
    public int command;

    /**
     * Each sheet frame is held for three ticks. Indexes 0..11 loop frames 0-3, and 12..17 hold
     * frames 4-5 while a target is in sight.
     */
    private int[] animFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
    /**
     * Index into animFrames, not a sheet frame; updateFrame() and setHolding() keep it within
     * 0..17.
     */
    private int frameIndex;

    /**
     * Setting it to 0 starts the corner flash; paint() handles no other value and puts it back to
     * -1 when the run ends.
     */
    public int flashState;
    public int flashIndex;
    /**
     * Picks one of the two flashSpriteIds entries; paint() reads indexes 1 to 15, so the flash
     * shows image 0 for three frames, then 1, 0, 1 for four each.
     */
    private int[] flashFrames = {0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1};

    /**
     * Expected in 0..100, since paint() scales the bar's clip width by health/100.
     */
    public int health;

    /**
     * Step in pixels per direction, indexed like commands 0..3; each grows by 1 per move up to
     * maxSpeed.
     */
    private int[] moveSpeeds = new int[4];
    private int maxSpeed = 20;

    /**
     * When true, steps keep growing across ticks, so a held direction moves 1, 2, 3 and on up to
     * 20 pixels a tick; when false update() resets every step to 1 after each tick.
     */
    public boolean locked = false;

    private int reloadIndex;
    /**
     * Tenths of the gun icon hidden during reload, from 10 (all) down to 0 (none), each value held
     * for three steps.
     */
    private int[] reloadCover = {10, 10, 10, 9, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0};

    public static int curGun;
    public static int[] ammo;
    public static int[] unlocked;
    public static boolean targetInSight = false;

    private int offsetX;
    private int offsetY;
    public static int[] hitBox = new int[4];
    /**
     * Capacity per gun, shown after the slash and used as the refill amount.
     */
    private static int[] maxAmmo = {6, 24, 30, 50};

    public WeaponPanel() {
        this.sprite.visible = true;
        reset();
    }

    /**
     * Puts the gunner near the lower right and the frame 70 pixels below screen centre, clears
     * command, flash, reload and steps, sets health to 100, and reloads the shared ammo, unlocked
     * and curGun values from GameData.
     */
    public final void reset() {
        this.sprite.setPosition(Screen.screenWidth - Screen.marginX - 50, Screen.screenHeight - Screen.marginY - 15);
        this.command = -1;
        this.frameIndex = 0;
        this.baseX = Screen.screenWidth / 2;
        this.baseY = (Screen.screenHeight / 2) + 70;
        ammo = GameData.getInstance().getAmmo();
        this.reloadIndex = 0;
        unlocked = GameData.getInstance().getUnlockedGuns();
        curGun = GameData.getInstance().getCurrentGun();
        this.flashState = -1;
        this.flashIndex = 0;
        this.health = 100;
        resetMoveSpeeds();
        this.offsetY = 0;
        this.offsetX = 0;
    }

    private void resetMoveSpeeds() {
        for (int i = 0; i < 4; i++) {
            this.moveSpeeds[i] = 1;
        }
    }

    /**
     * Vertical moves shift only baseY and nudge the gunner 4 pixels while it is inside its own
     * band; horizontal moves shift frame and gunner by the same step. Bounds keep the frame half a
     * frame from the margins, plus 40 pixels vertically.
     */
    public final void update() {
        switch (this.command) {
            case 0:
                // The test comes before the step, so with margin 0 and a 120-pixel sheet the limit
                // is 50, and a step of 20 from baseY 55 lands at 35.
                if (this.baseY > Screen.marginY + (Images.images[24].getHeight() / 12) + 40) {
                    this.baseY -= this.moveSpeeds[0];
                    if (this.moveSpeeds[0] < this.maxSpeed) {
                        this.moveSpeeds[0]++;
                    }
                    if (this.sprite.y > Screen.screenHeight - 20) {
                        this.sprite.y = this.sprite.y - 4;
                    }
                }
                break;
            case 1:
                if (this.baseY < (Screen.screenHeight - Screen.marginY) - (Images.images[24].getHeight() / 12) - 40) {
                    this.baseY += this.moveSpeeds[1];
                    if (this.moveSpeeds[1] < this.maxSpeed) {
                        this.moveSpeeds[1]++;
                    }
                    if (this.sprite.y < (Screen.screenHeight - Screen.marginY) + 10) {
                        this.sprite.y = this.sprite.y + 4;
                    }
                }
                break;
            case 2:
                // Tests the drawn position baseX+offsetX; offsetX is set only in paint(), so the
                // bound follows the gun drawn last.
                if (this.baseX + this.offsetX > Screen.marginX + (Images.images[24].getWidth() / 2)) {
                    this.baseX -= this.moveSpeeds[2];
                    this.sprite.x -= this.moveSpeeds[2];
                    if (this.moveSpeeds[2] < this.maxSpeed) {
                        this.moveSpeeds[2]++;
                    }
                }
                break;
            case 3:
                if (this.baseX + this.offsetX < (Screen.screenWidth - Screen.marginX) - (Images.images[24].getWidth() / 2)) {
                    this.baseX += this.moveSpeeds[3];
                    this.sprite.x += this.moveSpeeds[3];
                    if (this.moveSpeeds[3] < this.maxSpeed) {
                        this.moveSpeeds[3]++;
                    }
                }
                break;
            case 4:
                // Starts a shot only when none is running and the gun has ammo; Score.shots counts
                // the start, while ammo falls later in updateFrame().
                if (this.sprite.action != 0 && ammo[curGun] > 0) {
                    Score.shots++;
                    this.sprite.action = 0;
                    break;
                }
                break;
            case 5:
                // Saved at once because updateFrame() reads the gun from GameData to choose the
                // fire animation.
                switchGun();
                GameData.getInstance().setCurrentGun(curGun);
                break;
        }
        // command lasts one tick and must be set again for every tick of movement.
        this.command = -1;
        if (!this.locked) {
            resetMoveSpeeds();
        }
    }

    /**
     * Tests the slot after curGun and steps onto it if unlocked; otherwise steps past it and tests
     * the next. Example: curGun 1 with unlocked {1,1,0,1} skips 2, lands on 3 and sets the idle
     * animation to 7.
     */
    private void switchGun() {
        do {
            if (unlocked[(curGun + 1) % 4] != 0) {
                nextGunIndex();
                Engine.log("curGun=" + curGun);
                this.sprite.baseAnim = (curGun * 2) + 1;
                this.sprite.currentAnim = this.sprite.baseAnim;
                return;
            }
            nextGunIndex();
        } while (true);
    }

    /**
     * Same result as (curGun + 1) % 4: 3 wraps to 0.
     */
    private static void nextGunIndex() {
        if (curGun < 3) {
            curGun++;
        } else {
            curGun = 0;
        }
    }

    public final void updateFrame() {
        GunnerSprite gunner = this.sprite;
        switch (gunner.action) {
            case 0:
                // Fire animations use even indexes (gun*2), idle ones the odd index after them.
                gunner.setAnim(GameData.getInstance().getCurrentGun() * 2, 1);
                // frameChanged limits this to the tick frame 1 is entered, so each shot fires and
                // spends one round once; the ammo check keeps the count from going below zero.
                if (gunner.frame == 1 && gunner.frameChanged) {
                    BF_MIDlet.instance.gameScreen.handleFire();
                    if (ammo[curGun] > 0) {
                        ammo[curGun] = ammo[curGun] - 1;
                    }
                }
                // Entering frame 3 ends the shot, and the next tick returns the sprite to its idle
                // loop. A shot pressed in that tick starts the ended animation over.
                if (gunner.frame == 3 && gunner.frameChanged) {
                    gunner.action = -1;
                    break;
                }
                break;
            default:
                gunner.setAnim(gunner.baseAnim, 1);
                break;
        }
        // With no target in sight it wraps 11 back to 0.
        if (!targetInSight) {
            if (this.frameIndex < 11) {
                this.frameIndex++;
                return;
            } else {
                this.frameIndex = 0;
                return;
            }
        }
        // With a target in sight it runs on to 17 and then wraps to 12, looping frames 4-5.
        // Starting below 12, it first plays through frames 0-3.
        if (this.frameIndex < animFrames.length - 1) {
            this.frameIndex++;
        } else {
            this.frameIndex = 12;
        }
    }

    /**
     * Jumps straight to the hold frames at index 12, or back to the start of the loop at 0.
     */
    public final void setHolding(boolean hold) {
        if (hold) {
            this.frameIndex = 12;
        } else {
            this.frameIndex = 0;
        }
    }

    public final void paint(Graphics g) {
        // Offsets are set before drawing so the sheet, the horizontal bounds in update() and
        // hitBox all use this gun's values; guns 2 and 3 draw unshifted.
        switch (curGun) {
            case 0:
                this.offsetX = 12;
                this.offsetY = -15;
                break;
            case 1:
                this.offsetX = 68;
                this.offsetY = -33;
                break;
            case 2:
            case 3:
                this.offsetY = 0;
                this.offsetX = 0;
                break;
        }
        Engine.sprites.drawFrame(g, Images.images[24], this.baseX + this.offsetX, this.baseY + this.offsetY, this.animFrames[this.frameIndex], 6, 3);
        this.sprite.paint(g);
        int barX = Screen.marginX + 39;
        int barY = Screen.marginY + 29;
        Draw.drawImage(g, Images.images[66], Screen.marginX, Screen.marginY, 20);

        Engine.sprites.drawNumber(g, Images.images[72], BF_MIDlet.instance.gameScreen.coins, barX + 75, barY - 14, 0, 36);

        // Clip width scales with health: at 50 only the left half of the bar shows.
        g.setClip(barX + 21, barY - 5, (Images.images[67].getWidth() * this.health) / 100, Images.images[67].getHeight());
        Draw.drawImage(g, Images.images[67], barX + 21, barY - 5, 20);
        // Restores the full-screen clip so later drawing is not cut to the bar.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

        // Example: gun 1 holding 7 rounds shows 7/24.
        String ammoStr = ammo[curGun] + "/" + maxAmmo[curGun];
        Engine.font.drawOutlined(g, ammoStr, Screen.screenWidth - Screen.marginX, Screen.marginY, 24, GameConfig.colorYellow, GameConfig.colorMaroon);

        // Puts the icon under the ammo text, half a font height plus 5 pixels below the top
        // margin; paintReload() clips at this same y.
        int iconY = Screen.marginY + (Engine.font.getHeight(g) / 2) + 5;
        Draw.drawTransformed(g, Images.images[ResourceIds.gunIconIds[curGun]], Screen.screenWidth - Screen.marginX, iconY, 24, Sprite.TRANS_MIRROR);

        // Each paint advances before drawing, so a run draws flashFrames[1] to [15] and the
        // sixteenth paint ends it.
        switch (this.flashState) {
            case 0:
                if (this.flashIndex < this.flashFrames.length - 1) {
                    this.flashIndex++;
                    // The same image goes to each of the four screen corners, mirrored or rotated
                    // per corner.
                    Draw.drawImage(g, Images.images[ResourceIds.flashSpriteIds[this.flashFrames[this.flashIndex]]], Screen.marginX, Screen.marginY, 20);
                    Draw.drawTransformed(g, Images.images[ResourceIds.flashSpriteIds[this.flashFrames[this.flashIndex]]], Screen.screenWidth - Screen.marginX, Screen.marginY, 24, Sprite.TRANS_MIRROR);
                    Draw.drawTransformed(g, Images.images[ResourceIds.flashSpriteIds[this.flashFrames[this.flashIndex]]], Screen.marginX, Screen.screenHeight - Screen.marginY, 36, Sprite.TRANS_MIRROR_ROT180);
                    Draw.drawTransformed(g, Images.images[ResourceIds.flashSpriteIds[this.flashFrames[this.flashIndex]]], Screen.screenWidth - Screen.marginX, Screen.screenHeight - Screen.marginY, 40, Sprite.TRANS_ROT180);
                    break;
                } else {
                    this.flashState = -1;
                    this.flashIndex = 0;
                    break;
                }
        }

        // Gun 0 always reloads; other guns only while their inventory slot curGun+3 holds 2.
        if (curGun == 0) {
            paintReload(g);
        } else if (curGun != 0 && BF_MIDlet.instance.gameScreen.inventory[curGun + 3] == 2) {
            paintReload(g);
        }
        // Rebuilt from this paint's position and offsets as the frame inset 3 px left, 4 right, 2
        // top and 4 bottom. Example: a 60x120 sheet at 120,230 with no offset gives x 93, y 222,
        // width 53, height 14.
        hitBox[0] = (this.baseX - (Images.images[24].getWidth() / 2)) + 3 + this.offsetX;
        hitBox[1] = ((this.baseY - (Images.images[24].getHeight() / 12)) + 2) + this.offsetY;
        hitBox[2] = Images.images[24].getWidth() - 7;
        hitBox[3] = (Images.images[24].getHeight() / 6) - 6;
    }

    /**
     * Acts only on an empty gun: covers part of the icon with tiled background, advances the
     * reload and refills when it completes.
     */
    private void paintReload(Graphics g) {
        if (ammo[curGun] <= 0) {
            // The clip starts cover/10 of the icon width left of the right edge, so tiling hides
            // the icon's rightmost tenths and the icon reappears left to right as cover falls.
            // Example: a 40-pixel icon at cover 7 has 28 pixels hidden.
            g.setClip((Screen.screenWidth - Screen.marginX) - ((Images.images[ResourceIds.gunIconIds[curGun]].getWidth() * reloadCover[this.reloadIndex]) / 10), Screen.marginY + (Engine.font.getHeight(g) / 2) + 5, Images.images[ResourceIds.gunIconIds[curGun]].getWidth(), Images.images[ResourceIds.gunIconIds[curGun]].getHeight());
            SpeechBubble.tileBackground(g, Images.images[9]);
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // Step is (inventory[8]+2)/2: state 0 or 1 gives 1 and state 2 gives 2. Because of
            // precedence the bound is length minus step, so the index never passes 32.
            if (this.reloadIndex < reloadCover.length - 1 * ((BF_MIDlet.instance.gameScreen.inventory[8] + 2) / 2)) {
                // With step 1 a refill takes 33 empty paints, index 0 to 32 and one more; with
                // step 2 it takes 17.
                this.reloadIndex += (BF_MIDlet.instance.gameScreen.inventory[8] + 2) / 2;
            } else {
                // Reload finished: refill the current gun
                this.reloadIndex = 0;
                // Gun 0 refills to 6 with no inventory cost.
                if (curGun == 0) {
                    ammo[curGun] = maxAmmo[0];
                } else if (BF_MIDlet.instance.gameScreen.inventory[curGun + 3] == 2) {
                    ammo[curGun] = maxAmmo[curGun];
                    GameData.getInstance().setAmmo(ammo);
                    BF_MIDlet.instance.gameScreen.inventory[curGun + 3] = 0;
                    for (int i = 0; i < BF_MIDlet.instance.gameScreen.inventorySize; i++) {
                        if (BF_MIDlet.instance.gameScreen.equipped[i] == curGun + 3) {
                            BF_MIDlet.instance.gameScreen.removeInventoryItem(i);
                            return;
                        }
                    }
                } else {
                    ammo[curGun] = 0;
                }
            }
        }
    }
}
