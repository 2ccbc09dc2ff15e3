/*
 * Runs one enemy turret: the constructor picks speed and spawn point by turret level (1 to 8) and
 * creates the Creep sprite, then act is called each tick. act refreshes the turret's hit boxes in
 * screen coordinates, plays hit or death animations according to state, and then moves the creep
 * according to mode: walking in, patrolling, or finished. While patrolling, updateDirection draws
 * random turns from a per-level path table each time an animation ends. tryFire tests the weapon's
 * box against the boxes act stored, takes energy and calls updateState, which sets the state the
 * next act handles. draw paints the sprite and, for turrets 7 and 8, an energy bar.
 */
package com.bf.combat;

import com.bf.config.LevelTables;
import com.bf.game.player.WeaponPanel;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.game.Engine;
import com.engine.core.game.screen.Screen;
import com.engine.util.gfx.Collision;

import javax.microedition.lcdui.Graphics;

/**
 * This class is responsible for the enemy turrets.
 */
public final class Turret{
    /**
     * Sprite moved and animated by this class; its x and y are logical coordinates, and the boxes
     * in act add cameraX and Screen.scrollY to them.
     */
    public Creep creep;
    /**
     * Scratch x and y shared by every Turret because it is static; only the constructor writes and
     * reads it, before placing the creep.
     */
    private static int spawnPos[] = new int[2];
    private int level;  //which one of the 8 turrets
    public int energy; //life
    private int mode;  //0 while walking in, -1 once in place, 1 after turrets 6, 7 and 8 are destroyed
    public int state; //-1 by default; set to 0, 1 or 3 when hit and to 2 once finished
    private int group; //becomes 1 once turret 2 has switched to its second set of animations
    /**
     * Used only by turret 6: 0 when it enters from the right side, 1 from the left. It is also
     * added to the animation index in updateDirection.
     */
    private int variant = 0;
    private int speed;  //horizontal step per tick
    private int walkY;  //y position of turrets 7 and 8
    private int walkX;  //x position of turrets 7 and 8 while walking in
    private int counter;  //used for changing turn's direction
    private int maxWait;  //maxWait is a random between 2 and 5 uses with counter for changing turn's direction
    private int baseDir;  //used for keeping last turn's direction for multiple Turns
    private int nextDir;  //used for the next turn's direction if we want to change it
    /**
     * Entries are animation indices that updateDirection passes to setAnim. For most turrets the
     * patrol moves left only on 1 and right only on 2, so other values hold the creep still.
     * Repeated entries take more slots, so Engine.random over the length lands on them more often.
     */
    private int[] pathA = {0, 1, 2, 0, 1, 2, 0, 1, 2, 3};  //the sequence of turns for turrets 1 & 2
    private int[] pathB = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 3, 7};  //the sequence of turns for turrets 3 & 4
    private int[] pathC = {0, 2, 0, 2, 0, 2, 0, 2, 4};  //the sequence of turns for turret 6
    private int[] pathD = {0, 1, 2, 6, 6, 6, 0, 1, 2, 0, 1, 2, 0, 1, 2, 6};  //the sequence of turns for turrets 5 & 7
    private int[] pathE = {0, 1, 2, 0, 1, 2, 3, 1, 3, 3, 4, 2, 0, 1, 2, 3, 0, 1, 2, 4};  //the sequence of turns for turret 8
    /**
     * One row per turret level, indexed by level - 1. weakSpots has only four rows, so only
     * turrets 1 to 4 may write it.
     */
    private int hitBoxes[][] = new int[8][4];
    /**
     * Each row holds x, y, width and height of a 5 by 5 box that act sets in screen coordinates.
     */
    public int weakSpots[][] = new int[4][4];

    /**
     * The level must be 1 to 8; a level below 1 makes the enemyEnergy index negative, and levels
     * outside 1 to 8 match no switch case, which leaves speed and spawn point unset. Mode 0 and
     * state -1 mean walking in and not hit.
     */
    public Turret(int lvl) {
        this.level = lvl;
        this.energy = LevelTables.enemyEnergy[level - 1];
        this.mode = 0;
        this.state = -1;
        this.group = 0;
        // Number of extra ended animation cycles a turn in 0, 1 or 2 is kept before
        // updateDirection draws a new one.
        this.maxWait = Engine.randomRange(2, 5);

        // Empty cases fall through: turrets 1 to 3 share speed 4 with turret 4, and turret 7
        // takes turret 8's settings.
        switch (level) {
            case 1: {
            }
            case 2: {
            }
            case 3: {
            }
            case 4: {
                this.speed = 4;
                break;
            }

            case 5: {
                this.speed = 6;
                break;
            }

            case 6: {
                this.speed = 7;
                break;
            }

            case 7: {
            }
            case 8: {
                this.speed = 4;
                this.walkY = 169;
                this.walkX = -30;
                break;
            }
        }
        // Picks the spawn x: 60 pixels outside the left margin for turrets 1, 3 and 5, outside the
        // right edge for 2 and 4, and a random side for 6.
        switch (level) {
            case 1:
            case 3:
            case 5: {
                spawnPos[0] = Screen.marginX - 60;
                break;
            }

            case 2: {
            }
            case 4: {
                spawnPos[0] = Screen.screenWidth - Screen.marginX + 60;
                break;
            }

            case 6: {
                if (Engine.random(2) == 0) {
                    spawnPos[0] = Screen.screenWidth - Screen.marginX + 50;
                    this.variant = 0;
                } else {
                    spawnPos[0] = Screen.marginX - 40;
                    this.variant = 1;
                }
                break;
            }

            case 7: {
            }
            case 8: {
                spawnPos[0] = Screen.screenWidth / 2;
                break;
            }
        }
        // Picks the spawn y. Turrets 1 to 4 read spawnY in reverse order, so turret 1 uses index 3
        // and turret 4 uses index 0. Turrets 7 and 8 also replace the mid-screen x with walkX, so
        // they start at x -30.
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4: {
                spawnPos[1] = LevelTables.spawnY[4 - level];
                break;
            }

            case 5: {
            }
            case 6: {
                spawnPos[1] = LevelTables.spawnY[level - 1];
                break;
            }

            case 7: {
                spawnPos[1] = this.walkY;
                spawnPos[0] = this.walkX;
                break;
            }

            case 8: {
                spawnPos[1] = this.walkY;
                spawnPos[0] = this.walkX;
                break;
            }
        }
        this.creep = new Creep(lvl);
        this.creep.visible = true;
        this.creep.setPosition(spawnPos[0], spawnPos[1]);
    }

    /**
     * Uses the level passed in, not the field. The steps run in order each tick: boxes are built
     * from the position the last tick left, then the state switch picks animations, then the mode
     * switch moves the creep. tryFire reads the boxes, so act must run for this turret before it
     * is tested.
     */
    public final void act(int level) {

        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4: {
                // Worked example: with creep.x 100 and cameraX 0 the weak spot starts at x 93,
                // since -20 + 13 is -7.
                weakSpots[level - 1][0] = this.creep.x - 20 + BF_MIDlet.instance.gameScreen.cameraX + 13;  //screen + scroll value
                weakSpots[level - 1][1] = (this.creep.y - 70) + Screen.scrollY;  //logical + scroll value
                weakSpots[level - 1][2] = 5;
                weakSpots[level - 1][3] = 5;
            }
            // Turrets 1 to 4 have no break, so after the weak spot they reach this branch and get
            // a 19 by 34 hit box too; turret 4's box sits 3 pixels further right than the others.
            case 6: {
                if (level == 4) {
                    hitBoxes[level - 1][0] = this.creep.x - 30 + BF_MIDlet.instance.gameScreen.cameraX + 20;
                    hitBoxes[level - 1][1] = this.creep.y - 60 + Screen.scrollY - 5;
                    hitBoxes[level - 1][2] = 19;
                    hitBoxes[level - 1][3] = 34;
                } else {
                    hitBoxes[level - 1][0] = this.creep.x - 30 + BF_MIDlet.instance.gameScreen.cameraX + 17;
                    hitBoxes[level - 1][1] = this.creep.y - 60 + Screen.scrollY - 5;
                    hitBoxes[level - 1][2] = 19;
                    hitBoxes[level - 1][3] = 34;
                }
                break;
            }

            case 5: {
                hitBoxes[level - 1][0] = this.creep.x - 20 + BF_MIDlet.instance.gameScreen.cameraX + 10;
                hitBoxes[level - 1][1] = this.creep.y - 75 + Screen.scrollY;
                hitBoxes[level - 1][2] = 19;
                hitBoxes[level - 1][3] = 54;
                break;
            }

            case 7: {
                hitBoxes[level - 1][0] = this.creep.x - 18 + BF_MIDlet.instance.gameScreen.cameraX;
                hitBoxes[level - 1][1] = this.creep.y - 68 + Screen.scrollY;
                hitBoxes[level - 1][2] = 32;
                hitBoxes[level - 1][3] = 58;
                break;
            }

            case 8: {
                hitBoxes[level - 1][0] = this.creep.x + BF_MIDlet.instance.gameScreen.cameraX - 20;
                hitBoxes[level - 1][1] = this.creep.y - 90 + Screen.scrollY;
                hitBoxes[level - 1][2] = 40;
                hitBoxes[level - 1][3] = 70;
                break;
            }
        }
        // States -1 and any value outside 0 to 3 go to default and run the patrol turns. Turret 6
        // in state 0 also lands in default, because its only break sits inside the level != 6
        // branch, so a hit plays no hit animation for it.
        switch (state) {  //perform actions based on creep's state
            case 0: {
                if (level != 6) {
                    switch (level) {
                        case 1: {
                            // Turret 1's hit animation is chosen from the walk animation it was
                            // in: 0 or 3 gives 4, 1 gives 5, 2 gives 6.
                            if (this.creep.currentAnim == 0 || this.creep.currentAnim == 3) {
                                this.creep.setAnim(4, 1);
                            }
                            if (this.creep.currentAnim == 1) {
                                this.creep.setAnim(5, 1);
                            }
                            if (this.creep.currentAnim == 2) {
                                this.creep.setAnim(6, 1);
                            }
                            break;
                        }

                        case 2: {
                            // Same mapping as turret 1, shifted by 8 once group is 1, so after its
                            // switch turret 2 uses animations 12 to 14.
                            if (this.creep.currentAnim == this.group * 8 || this.creep.currentAnim == 3 + this.group * 8) {
                                this.creep.setAnim(4 + this.group * 8, 1);
                            }
                            if (this.creep.currentAnim == 1 + this.group * 8) {
                                this.creep.setAnim(5 + this.group * 8, 1);
                            }
                            if (this.creep.currentAnim == 2 + this.group * 8) {
                                this.creep.setAnim(6 + this.group * 8, 1);
                            }
                            // Turret 2 in group 1 has no animation 0 of its own, so index 0 is
                            // moved to 8 directly without a setAnim call.
                            if (this.creep.currentAnim == 0 && this.group == 1) {
                                this.creep.currentAnim = this.group * 8;
                            }
                            break;
                        }

                        case 3: {
                        }
                        case 4: {
                            if (this.creep.currentAnim == 0 || this.creep.currentAnim == 3
                                    || this.creep.currentAnim == 7 || this.creep.currentAnim == 8) {
                                this.creep.setAnim(4, 1);
                            }
                            if (this.creep.currentAnim == 1) {
                                this.creep.setAnim(5, 1);
                            }
                            if (this.creep.currentAnim == 2) {
                                this.creep.setAnim(6, 1);
                            }
                            break;
                        }

                        case 5: {
                            if (this.creep.currentAnim == 0 || this.creep.currentAnim == 6) {
                                this.creep.setAnim(3, 1);
                            }
                            if (this.creep.currentAnim == 1) {
                                this.creep.setAnim(4, 1);
                            }
                            if (this.creep.currentAnim == 2) {
                                this.creep.setAnim(5, 1);
                            }
                            break;
                        }

                        case 7: {
                            if (this.creep.currentAnim == 0 || this.creep.currentAnim == 6) {
                                this.creep.setAnim(3, 1);
                            }
                            if (this.creep.currentAnim == 1) {
                                this.creep.setAnim(4, 1);
                            }
                            if (this.creep.currentAnim == 2) {
                                this.creep.setAnim(5, 1);
                            }
                            break;
                        }

                        case 8: {
                            // Turret 8 plays animation 5 on any hit, whatever its direction.
                            this.creep.setAnim(5, 1);
                            break;
                        }
                    }
                    // When the hit animation finishes frame 4, the turret goes back to state -1,
                    // and the next tick it patrols again through default.
                    if (this.creep.frame == 4 && this.creep.frameEnded) {
                        state = -1;
                    }
                    break;
                }
            }

            default: {
                this.updateDirection(level);
                break;
            }

            // Picks the death animation; turret 6 has no case, so it keeps its current animation.
            case 1: {
                switch (level) {
                    case 1:
                    case 5:
                    case 7: {
                        this.creep.setAnim(7, 1);
                        break;
                    }

                    case 2: {
                        this.creep.setAnim(15, 1);
                        break;
                    }

                    case 3:
                    case 4: {
                        this.creep.setAnim(9, 1);
                        break;
                    }

                    case 8: {
                        this.creep.setAnim(6, 1);
                        break;
                    }
                }
                // Turrets 1 to 5 stay in state 1 until the death animation reaches frame 6.
                // Turrets 6, 7 and 8 set mode 1, and the mode switch below moves them to state 2
                // in this same tick.
                switch (level) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        if (this.creep.frame == 6) {
                            this.state = 2;
                        }
                        break;
                    }

                    case 6:
                    case 7: {
                    }

                    case 8: {
                        this.mode = 1;
                        break;
                    }
                }
                break;
            }

            // Finished turrets do nothing here; only the mode switch below still runs.
            case 2: {
                break;
            }

            // Only turret 2 reaches state 3, through updateState. Setting group to 1 keeps
            // updateState from choosing state 3 again and shifts its later animations by 8.
            case 3: {
                if (level == 2) {
                    this.group = 1;
                    this.creep.setAnim(7, 1);
                    if (this.creep.frame == 9 && this.creep.frameEnded) {
                        this.state = -1;
                    }
                }
                break;
            }
        }
        // Mode 0 walks the turret to its post, -1 patrols, and 1 marks it finished.
        switch (this.mode) {
            case 0: {
                switch (level) {
                    case 1: {
                        // Worked example: with marginX 0, turret 1 spawns at x -60 and steps 4
                        // pixels a tick, so after 30 ticks x is 60 and the next tick switches to
                        // patrol.
                        if (this.creep.x < 60 + Screen.marginX) {
                            // The walk animation is set only when the creep is not already in it
                            // and no hit or death animation (4 to 7) is playing, so a hit during
                            // the walk-in can still finish.
                            if (this.creep.currentAnim != 2 && this.creep.currentAnim != 4 && this.creep.currentAnim != 5 && this.creep.currentAnim != 6 && this.creep.currentAnim != 7) {
                                this.creep.setAnim(2, 1);
                            }
                            this.creep.x += this.speed;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }

                    case 2: {
                        if (this.creep.x > 156 + Screen.marginX) {
                            // Same guard for turret 2 walking left, which also covers its shifted
                            // group-1 animations 12 to 15.
                            if (this.creep.currentAnim != 1 && this.creep.currentAnim != 4 && this.creep.currentAnim != 5 && this.creep.currentAnim != 6 && this.creep.currentAnim != 7
                                    && this.creep.currentAnim != 12 && this.creep.currentAnim != 13 && this.creep.currentAnim != 14 && this.creep.currentAnim != 15) {
                                this.creep.setAnim(1, 1);
                            }
                            this.creep.x -= this.speed;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }

                    case 3: {
                        if (this.creep.x < 90 + Screen.marginX) {
                            if (this.creep.currentAnim != 2 && this.creep.currentAnim != 4 && this.creep.currentAnim != 5 && this.creep.currentAnim != 6 && this.creep.currentAnim != 9) {
                                this.creep.setAnim(2, 1);
                            }
                            this.creep.x += this.speed;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }

                    case 4: {
                        if (this.creep.x > 196 + Screen.marginX) {
                            if (this.creep.currentAnim != 1 && this.creep.currentAnim != 4 && this.creep.currentAnim != 5 && this.creep.currentAnim != 6 && this.creep.currentAnim != 9) {
                                this.creep.setAnim(1, 1);
                            }
                            this.creep.x -= this.speed;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }

                    case 5: {
                        if (this.creep.x < 40 + Screen.marginX) {
                            if (this.creep.currentAnim != 2 && this.creep.currentAnim != 3 && this.creep.currentAnim != 4 && this.creep.currentAnim != 5 && this.creep.currentAnim != 7) {
                                this.creep.setAnim(2, 1);
                            }
                            this.creep.x += this.speed;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }

                    case 6: {
                        // Variant 0 walks left on animation 2 until x is 210 past the margin;
                        // variant 1 walks right on animation 3 until x is 40 past it.
                        switch (variant) {
                            case 0: {
                                if (this.creep.x > 210 + Screen.marginX) {
                                    if (this.creep.currentAnim != 2) {
                                        this.creep.setAnim(2, 1);
                                    }
                                    this.creep.x -= this.speed;
                                } else {
                                    this.mode = -1;
                                }
                                break;
                            }
                            case 1: {
                                if (this.creep.x < 40 + Screen.marginX) {
                                    if (this.creep.currentAnim != 3) {
                                        this.creep.setAnim(3, 1);
                                    }
                                    this.creep.x += this.speed;
                                } else {
                                    this.mode = -1;
                                }
                                break;
                            }
                        }
                        break;
                    }


                    case 7: {
                    }

                    case 8: {
                        // Turrets 7 and 8 walk in 3 pixels per tick regardless of speed, and they
                        // replay the walk animation each tick.
                        if (this.walkX < (Screen.screenWidth >> 1) + Screen.marginX) {
                            // Worked example: with screen width 240 and margin 0 the creep goes
                            // from -30 to 120 in 50 ticks.
                            this.walkX += 3;
                            this.creep.setAnim(2, 1);
                            this.creep.x = this.walkX;
                        } else {
                            this.mode = -1;
                        }
                        break;
                    }
                }
                break;
            }

            // Mode 1 is final: the turret stays in state 2, and updateDirection returns early in
            // this mode.
            case 1: {
                this.state = 2;
                break;
            }

            // Patrol moves the creep by speed in the direction of its current animation. It stops
            // 35 pixels inside each margin.
            default: {
                switch (level) {
                    case 1:
                    case 3:
                    case 4:
                    case 5: {
                        // Animation 1 moves the creep left and animation 2 moves it right; any
                        // other animation leaves it in place.
                        if (this.creep.currentAnim == 1) {
                            if (this.creep.x > Screen.marginX + 35) {  //not moving towards the picture border
                                this.creep.x -= this.speed;
                            }
                        } else if (this.creep.currentAnim == 2 && this.creep.x < Screen.screenWidth - Screen.marginX - 35) {  //not moving towards the picture border
                            this.creep.x += this.speed;
                        }
                        break;
                    }

                    case 2: {
                        // Turret 2's moving animations are offset by 8 once group is 1, so 9 and
                        // 10 move it after its switch.
                        if (this.creep.currentAnim == 1 + this.group * 8) {
                            if (this.creep.x > Screen.marginX + 35) {
                                this.creep.x -= this.speed;
                            }
                        } else if (this.creep.currentAnim == 2 + this.group * 8 && this.creep.x < Screen.screenWidth - Screen.marginX - 35) {
                            this.creep.x += this.speed;
                        }
                        break;
                    }

                    // Turret 6 has no border stop. Its turns are 0, 2 or 4 plus variant, so
                    // variant 0 only moves left on 2 and variant 1 only moves right on 3. Once it
                    // passes 35 pixels beyond the far edge it is finished with energy 0 and plays
                    // no death animation.
                    case 6: {
                        if (this.creep.currentAnim == 2) {
                            this.creep.x -= this.speed;
                            if (this.creep.x < Screen.marginX - 35) {
                                this.energy = 0;
                                this.state = 2;
                            }
                        } else if (this.creep.currentAnim == 3) {
                            this.creep.x += this.speed;
                            if (this.creep.x > Screen.screenWidth - Screen.marginX + 35) {
                                this.energy = 0;
                                this.state = 2;
                            }
                        }
                        break;
                    }

                    case 7: {
                        // Animations 4 and 5 are turret 7's hit reactions to facing left and
                        // right, so it keeps sliding while a hit plays.
                        if (this.creep.currentAnim == 1 || this.creep.currentAnim == 4) {
                            if (this.creep.x > Screen.marginX + 35) {  //not moving near the picture border
                                this.creep.x -= this.speed;
                            }
                        } else if (this.creep.currentAnim == 2 || this.creep.currentAnim == 5) {
                            if (this.creep.x < Screen.screenWidth - Screen.marginX - 35) {  //not moving near the picture border
                                this.creep.x += this.speed;
                            }
                        }
                        break;
                    }

                    case 8: {
                        if (this.creep.currentAnim == 1) {
                            if (this.creep.x > Screen.marginX + 35) {  //not moving towards the picture border
                                this.creep.x -= this.speed;
                            }
                        } else if (this.creep.currentAnim == 2 && this.creep.x < Screen.screenWidth - Screen.marginX - 35) {  //not moving towards the picture border
                            this.creep.x += this.speed;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates the turn's direction depending of its path sequence.
     */
    private void updateDirection(int level) {
        // Mode 0 falls into mode 1, so no turns are chosen while walking in or after being
        // finished.
        switch (this.mode) {
            case 0: {
            }

            case 1: {
                return;
            }
            default: {
                switch (level) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 7: {
                        this.creep.setAnim(this.baseDir, 1);
                        break;
                    }

                    case 2: {
                        // The group offset puts turret 2 into its second animation set once state
                        // 3 has run.
                        this.creep.setAnim(this.baseDir + (this.group * 8), 1);
                        break;
                    }

                    case 6: {
                        this.creep.setAnim(this.baseDir + this.variant, 1);
                        break;
                    }
                    case 8: {
                        this.creep.setAnim(this.baseDir, 1);
                        break;
                    }
                }
                // Turns change only when the current animation has ended and the turret still has
                // energy.
                if (this.creep.animEnded && this.energy > 0) {
                    boolean keepDirection;
                    // Turns 0, 1 and 2 may be kept for several cycles; any other value, such as 3,
                    // 4, 6 or 7, lasts one animation before a new turn is drawn.
                    switch (this.nextDir) {
                        case 0:
                        case 1:
                        case 2: {
                            keepDirection = true;
                            break;
                        }

                        default: {
                            keepDirection = false;
                            break;
                        }
                    }

                    // Worked example: with nextDir 1 and maxWait 3, counter goes 0, 1, 2, 3 over
                    // three ended cycles, and the fourth ended cycle draws a new turn. nextDir
                    // starts at 0, so the first turn is kept until counter reaches maxWait.
                    if (!keepDirection || this.counter >= this.maxWait) {
                        switch (level) {
                            case 1:
                            case 2: {
                                this.nextDir = this.pathA[Engine.random(this.pathA.length)];
                                break;
                            }

                            case 3:
                            case 4: {
                                this.nextDir = this.pathB[Engine.random(this.pathB.length)];
                                break;
                            }

                            case 5:
                            case 7: {
                                this.nextDir = this.pathD[Engine.random(this.pathD.length)];
                                break;
                            }

                            case 6: {
                                this.nextDir = this.pathC[Engine.random(this.pathC.length)];
                                break;
                            }

                            case 8: {
                                this.nextDir = this.pathE[Engine.random(this.pathE.length)];
                                break;
                            }
                        }

                        // The new turn is passed to setAnim on the next call, and counter restarts
                        // the wait.
                        this.baseDir = this.nextDir;
                        this.counter = 0;
                    } else {
                        ++this.counter;
                    }
                }
            }
        }
    }

    /**
     * Draws the creep and, for turrets 7 and 8 once they are in place,
     * their energy bar.
     * @param g The Graphics object for drawing elements on the canvas.
     * @param level The level of the turret - this is a value between 1 and 8.
     */
    public final void draw(Graphics g, int level) {
        this.creep.paint(g);  //creep itself

        // Worked example: with screen width 240 and margin 0 this is 60, so the red border is 45
        // pixels wide.
        final int barWidth = (Screen.screenWidth - (2 * Screen.marginX)) - 60 - 120;

        int barX=0;  //x coord
        int barY=0; //y coord

        // Turret 7's bar sits 10 pixels right and 15 pixels lower relative to the creep than
        // turret 8's.
        if (level == 7) {
            barX = this.creep.x - 5;
            barY = this.creep.y - 95;
        } else {
            barX = this.creep.x - 15;
            barY = this.creep.y - 110;
        }

        // The bar shows only for turrets 7 and 8 after their walk-in, while mode is -1.
        if ((level == 7 || level == 8) && this.mode == -1) {
            //the red border of the energy bar
            g.setColor(255, 0, 0);
            g.drawRect(barX, barY, barWidth - 15, 4);

            //the yellow energy bar
            g.setColor(255, 255, 0);
            // The fill scales with energy left: with barWidth 60 it is 44 pixels at full energy
            // and 22 at half, as integer division drops remainders.
            g.fillRect(barX + 1, barY + 1, (barWidth - 1 - 15) * this.energy / LevelTables.enemyEnergy[level - 1], 3);
        }

    }

    /**
     * Returns true when the shot counts. A turret can be tested only when it is not hit (state -1)
     * or its animation has ended, so a hit or death animation in progress blocks further hits.
     */
    public final boolean tryFire(int level) {
        if (this.state == -1 || this.creep.animEnded) {
            // Turrets 7 and 8 cannot be hit until their walk-in ends.
            if ((level == 7 || level == 8) && this.mode == 0) {
                return false;  //still walking in
            } else if (WeaponPanel.targetInSight) {
                // With a target in sight the result comes from markHit alone; no hit box
                // test is made and no energy is taken.
                return BF_MIDlet.instance.gameScreen.markHit();
            } else if (Collision.intersects(WeaponPanel.hitBox[0], WeaponPanel.hitBox[1], WeaponPanel.hitBox[2],
                    WeaponPanel.hitBox[3], this.hitBoxes[level - 1][0],
                    this.hitBoxes[level - 1][1], this.hitBoxes[level - 1][2],
                    this.hitBoxes[level - 1][3])) {
                // Damage is the gun's table value times (inventory[9] + 2) / 2 in integer math: 0
                // or 1 gives a factor of 1, 2 or 3 gives 2, 4 gives 3.
                this.energy -= LevelTables.gunDamage[WeaponPanel.curGun] * ((BF_MIDlet.instance.gameScreen.inventory[9] + 2) / 2);
                this.updateState(level);  //update turret's state based on its current energy left
                return true;
            } else {  //failed
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the turret's state after a hit: 0 while energy is left, 1 once it
     * is used up. Turret 2 goes to state 3 instead the first time its energy
     * falls to half of its starting amount.
     * @param level - The level of the turret - this is a value between 1 and 8.
     */
    public final void updateState(int level) {
        if (this.energy > 0) {
            // Worked example: if turret 2 starts with 100 energy, a hit leaving 50 or less moves
            // it to state 3 while group is 0; after act sets group to 1, later hits give state 0
            // or 1.
            if (level == 2 && this.energy <= LevelTables.enemyEnergy[1] / 2 && this.group == 0) {
                this.state = 3;
            } else {
                this.state = 0;
            }
        } else {
            this.state = 1;
        }
    }
    
    /**
     * Turrets 7 and 8 report the ground line instead of the sprite's y.
     */
    public final int getY() {
    	if (level == 7 || level == 8){
    		return Screen.groundY;
    	}else{
    		return creep.y;
    	}
    }

    public final int getLevel(){
    	return this.level;
    }
}
