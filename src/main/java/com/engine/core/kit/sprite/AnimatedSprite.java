package com.engine.core.kit.sprite;

import com.engine.core.game.Engine;
import com.engine.core.game.media.sprite.AnimationCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite playing the animations of set type from AnimationCache. Each paint advances the
 * animation by the clock: a frame shows for frameDelay ms. frameEnded is true once the shown frame
 * has had its time, frameChanged in the paint that moved to a new frame, animEnded once the last
 * frame has had its time. Mode 0 then starts the animation over, any other mode holds the last
 * frame. The frame is drawn with its bottom centre at the screen position plus the offset.
 */
public class AnimatedSprite {

    public int x;
    public int y;
    public int screenX;
    public int screenY;
    public int offsetX;
    public int offsetY;
    public boolean visible;
    public int type;
    /**
     * Frames advanced each time a frame has had its time.
     */
    public int step = 1;
    public int mode;
    public int frameDelay;
    /**
     * When the shown frame started, in Engine.currentTime ms.
     */
    public long frameTimer;
    public int baseAnim;
    public int currentAnim;
    public int frame;
    public boolean frameChanged;
    public boolean frameEnded;
    public boolean animEnded;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Set when the playing animation is asked for again after it has ended: the next paint starts
     * it over, so that the caller's checks in this tick still see it ended.
     */
    private boolean startOver;

    /**
     * Starts anim from its first frame, unless it is already playing: then it keeps on, and starts
     * over at the next paint if it has ended.
     */
    public void setAnim(int anim, int mode) {
        if (anim != currentAnim) {
            currentAnim = anim;
            firstFrame();
        } else if (animEnded) {
            startOver = true;
        }
        this.mode = mode;
    }

    private void firstFrame() {
        frame = 0;
        frameTimer = Engine.currentTime;
        frameEnded = false;
        startOver = false;
    }

    public void updatePosition() {
        screenX = x;
        screenY = y;
    }

    public void paint(Graphics g) {
        updatePosition();
        if (startOver) {
            firstFrame();
        }
        int frames = AnimationCache.frameCounts[type][currentAnim];
        frameChanged = false;
        if (frameEnded && (frame < frames - 1 || mode == 0)) {
            frame = frame + step < frames ? frame + step : (frame < frames - 1 ? frames - 1 : 0);
            frameChanged = true;
            frameTimer = Engine.currentTime;
        }
        frameEnded = Engine.currentTime - frameTimer >= frameDelay;
        animEnded = frameEnded && frame == frames - 1;
        if (visible) {
            Image sheet = AnimationCache.sheets[type];
            int width = sheet.getWidth() / AnimationCache.frameCounts[type].length;
            int mostFrames = 0;
            for (int i = 0; i < AnimationCache.frameCounts[type].length; i++) {
                mostFrames = Math.max(mostFrames, AnimationCache.frameCounts[type][i]);
            }
            int height = sheet.getHeight() / mostFrames;
            g.drawRegion(sheet, currentAnim * width, frame * height, width, height, Sprite.TRANS_NONE,
                    screenX + offsetX, screenY + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
