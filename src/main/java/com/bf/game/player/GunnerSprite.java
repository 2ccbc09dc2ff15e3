/*
 * Animated gunner sprite that starts on the saved current gun's animation, gun times two plus one,
 * so gun 2 gives 5.
 */
package com.bf.game.player;

import com.bf.data.GameData;
import com.engine.core.kit.sprite.AnimatedSprite;

public final class GunnerSprite extends AnimatedSprite {

    public int action = -1;

    public GunnerSprite(int dir) {
        this.mode = 0;
        this.frameDelay = 1;
        this.frameTimer = 0;
        this.baseAnim = GameData.getInstance().getCurrentGun() * 2 + 1;
        this.currentAnim = this.baseAnim;
    }
}
