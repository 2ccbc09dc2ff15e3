package com.bf.combat;

import com.bf.midlet.BF_MIDlet;
import com.engine.core.game.screen.Screen;
import com.engine.core.kit.sprite.AnimatedSprite;

/**
 * The animated sprite of an enemy turret.
 */
public final class Creep extends AnimatedSprite {

    public Creep(int lvl) {
        this.type = lvl;
        this.step = 1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.frameDelay = 80;
    }

    /**
     * Sets the creep's screen position based on its x and y coords
     * and the current scrolling values.
     */
    public final void updatePosition() {

        // Horizontal scroll comes from the running game and vertical scroll from the screen; both
        // are added to the logical position.
        this.screenX = this.x + BF_MIDlet.instance.gameScreen.cameraX;
        this.screenY = this.y + Screen.scrollY;
    }
}
