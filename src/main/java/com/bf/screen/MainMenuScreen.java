/*
 * Runs the title menu. initMenu loads the menu images and picks the starting entry. handleInput
 * turns key presses into a new highlighted entry, an open sub-screen (state) or a confirmation
 * prompt (phase). tickLogic animates the sound panel, and render draws whichever of these is
 * active. handleInput and tickLogic check phase first, and render draws the prompt last, so a
 * prompt overrides the state. Both prompts that can be left are entered with state set to -1, so
 * the menu shows beneath them. States 0, 1 and 2 act only on the next handleInput call, and
 * release frees the images that initMenu loaded.
 */
package com.bf.screen;

import com.bf.config.GameConfig;
import com.bf.config.SpeechBubble;
import com.bf.res.ResourceIds;
import com.bf.data.GameData;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.game.Engine;
import com.engine.core.game.image.Images;
import com.engine.core.game.screen.Screen;
import com.engine.core.game.screen.input.Keys;
import com.engine.util.gfx.Draw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends Screen {

    /**
     * Holds menuImageIds as Integer objects, because that is the form Images.load and
     * Images.release take.
     */
    private Vector imageIds = new Vector();

    /**
     * Image ids this screen loads; render reads slots 5 to 8 of Images.images directly.
     */
    private int[] menuImageIds = {3, 4, 5, 6, 7, 8, 9, 34, 35, 41,};

    /**
     * selectedIndex is the highlighted entry, 0 to 6. state is -1 on the menu itself, otherwise
     * the confirmed entry; 3, 4 and 5 stay open as sub-screens, and 6 is never kept because the
     * default branch turns it into prompt 1. phase is -1 with no prompt, or 0, 1 or 2 for the
     * prompts.
     */
    private int selectedIndex, state, phase;

    /**
     * A 16-step vertical bob between -2 and +2 pixels, advanced once per tickLogic call in
     * state 4.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2, -1, -1,};

    /**
     * Position in bobOffsets, shared by the menu label and the sound panel. Only tickLogic in
     * state 4 moves it and only initMenu resets it, so the menu label keeps whatever offset it
     * last had.
     */
    private int bobIndex;

    /**
     * Left inset of the sound panel, in pixels, for each tick. It starts off-screen at -54,
     * overshoots to 22 at index 19, dips to 18 and settles on 20 at the last index, 25.
     * handleInput ignores both answer keys until that index is reached.
     */
    private int[] soundPanelOffsets = {-54, -53, -52, -50, -48, -46, -42, -38, -19,
            -10, -2, 5, 9, 12, 15, 17, 19, 20, 21, 22, 21, 20, 19, 18, 19, 20,};

    /**
     * Current index into soundPanelOffsets. It climbs by one per tickLogic call in state 4 and
     * holds at 25, and it goes back to 0 when the panel is answered or initMenu runs.
     */
    private int soundPanelIndex;

    /**
     * Loads the images and resets the menu. With a save, the cursor starts on entry 1, otherwise
     * on 0, matching moveSelection's rule that entry 1 is skipped when no save exists.
     */
    public final void initMenu() {
        // The list is rebuilt only when its size differs, so repeated initMenu calls add no
        // duplicate entries. release hands the same list to Images.release.
        if (imageIds.size() != menuImageIds.length) {
            imageIds.removeAllElements();
            for (int i = 0; i < menuImageIds.length; i++) {
                imageIds.addElement(new Integer(menuImageIds[i]));
            }
        }
        Images.load(imageIds);
        if (!GameData.getInstance().hasSave()) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }
        // Both -1 means the plain menu, with no sub-screen and no prompt.
        state = -1;
        phase = -1;
        bobIndex = 0;
        soundPanelIndex = 0;
    }

    /**
     * Handles one frame of keys. An open prompt takes priority and returns at once; otherwise the
     * state decides, and the default branch drives the menu itself.
     */
    public final void handleInput() {
        switch (phase) {
            // Prompt 0 is reached by confirming entry 0 while a save exists. Key 32768 calls
            // GameData.reset and then starts the game, and key 65536 goes back to the menu.
            case 0 :
                if (Keys.isPressed(32768)) {
                    GameData.getInstance().reset();
                    BF_MIDlet.instance.startGame();
                    return;
                } else if (Keys.isPressed(65536)) {
                    phase = -1;
                    return;
                }
                return;
            // Prompt 1 comes from confirming entry 6. Its accept key leads on to prompt 2 instead
            // of acting.
            case 1 :
                if (Keys.isPressed(32768)) {
                    phase = 2;
                    return;
                } else if (Keys.isPressed(65536)) {
                    phase = -1;
                    return;
                }
                return;
            // Prompt 2 has no key that returns to the menu: one key opens extras and the other
            // quits.
            case 2 :
                if (Keys.isPressed(32768)) {
                    BF_MIDlet.instance.openExtras(true);
                    return;
                } else if (Keys.isPressed(65536)) {
                    BF_MIDlet.quit();
                    return;
                }
                return;
        }
        switch (state) {
            // States 0, 1 and 2 are set by the default branch on one call and handled here on the
            // next. Meanwhile render draws only the cleared screen for them.
            case 0 :
                // With a save, entry 0 asks first through prompt 0; without one, it starts the
                // game at once.
                if (GameData.getInstance().hasSave()) {
                    state = -1;
                    phase = 0;
                } else {
                    BF_MIDlet.instance.startGame();
                }
                return;
            case 1 :
                BF_MIDlet.instance.startGame();
                return;
            case 2 :
                BF_MIDlet.instance.openExtras(true);
                return;
            // Both text sub-screens page slot 0 of the shared TextScroller up or down, with
            // scrollPage's wrap-around.
            case 3 :
            case 5 :
                if (Keys.isPressed(65536)) {
                    state = -1;
                } else if (Keys.isPressed(1024) || Keys.isPressed(4)) {
                    Engine.textScroller.scrollPage(0, -1);
                } else if (Keys.isPressed(2048) || Keys.isPressed(256)) {
                    Engine.textScroller.scrollPage(0, 1);
                }
                return;
            case 4 :
                if (Keys.isPressed(32768)) {
                    if (soundPanelIndex == soundPanelOffsets.length - 1) {
                        // Accept turns sound on and back turns it off. Both leave through state -1
                        // and rewind the slide, so it plays again the next time the panel opens.
                        ResourceIds.soundOn = true;
                        state = -1;
                        soundPanelIndex = 0;
                    }
                } else if (Keys.isPressed(65536)) {
                    if (soundPanelIndex == soundPanelOffsets.length - 1) {
                        ResourceIds.soundOn = false;
                        state = -1;
                        soundPanelIndex = 0;
                    }
                }
                return;
            case 6 :
                return;
            default :
                // Four keys step back and four step forward through the entries; 16384 or 32
                // confirm the highlighted one.
                if (Keys.isPressed(4096) || Keys.isPressed(1024) || Keys.isPressed(4)
                        || Keys.isPressed(16)) {
                    moveSelection(-1);
                } else if (Keys.isPressed(8192) || Keys.isPressed(2048)
                        || Keys.isPressed(256) || Keys.isPressed(64)) {
                    moveSelection(1);
                } else if (Keys.isPressed(16384) || Keys.isPressed(32)) {
                    // The entry index becomes the state number directly, so entry order must stay
                    // in step with the state switches here and in render.
                    state = selectedIndex;
                    if (state == 6) {
                        state = -1;
                        phase = 1;
                    }
                }
                return;
        }
    }

    /**
     * Steps the cursor with wrap-around over 0 to 6, repeating the step while it lands on entry 1
     * with no save. Example with no save: from 0, +1 gives 1, which is skipped, so the cursor
     * lands on 2; from 2, -1 lands on 0.
     */
    private void moveSelection(int direction) {
        do {
            selectedIndex += direction;
            if (selectedIndex > 6) {
                selectedIndex = 0;
            } else if (selectedIndex < 0) {
                selectedIndex = 6;
            }
        } while (selectedIndex == 1 && !GameData.getInstance().hasSave());
    }

    /**
     * Only state 4 animates: bobIndex cycles through its 16 steps and soundPanelIndex advances
     * until it holds at 25. Nothing moves on the menu or while prompt 0 or 1 is open.
     */
    public final void tickLogic() {
        switch (phase) {
            case 0 :
                return;
            case 1 :
                return;
        }
        switch (state) {
            case 0 :
                return;
            case 1 :
                return;
            case 2 :
                return;
            case 3 :
                return;
            case 4 :
                if (bobIndex < bobOffsets.length - 1) {
                    bobIndex++;
                } else {
                    bobIndex = 0;
                }
                if (soundPanelIndex < soundPanelOffsets.length - 1) {
                    soundPanelIndex++;
                }
                return;
        }
    }

    /**
     * Draws in four passes: the background (menu or panel), then sub-screen text, then titles or
     * the sound panel, then any prompt on top.
     */
    public final void render(Graphics g) {
        Engine.clearScreen(g);
        int labelCenterX = Screen.screenWidth / 2;
        // The menu label sits 120 px below the screen centre.
        int labelCenterY = Screen.screenHeight / 2 + 120;
        switch (state) {
            case 0 :
            case 1 :
            case 2 :
            case 6 :
                break;
            case 3 :
            case 4 :
            case 5 :
                SpeechBubble.drawPanel(g, GameConfig.colorTeal, GameConfig.colorGreen,
                        GameConfig.colorSilver, GameConfig.colorDarkGray, 10, 10);
                break;
            // Only state -1 reaches the default: the menu background is centred on screen, then
            // the label and its arrows are drawn over it.
            default :
                Draw.drawImage(g, Images.images[5], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                // The label frame equals selectedIndex and bobs with bobOffsets. The arrows sit
                // 5 px outside the label's left and right edges.
                Engine.sprites.drawFrame(g, Images.images[6], labelCenterX, labelCenterY + bobOffsets[bobIndex], selectedIndex, 7, 3);
                Draw.drawImage(g, Images.images[8], labelCenterX - Images.images[6].getWidth() / 2 - 5, labelCenterY, 10);
                Draw.drawTransformed(g, Images.images[8], labelCenterX + Images.images[6].getWidth() / 2 + 5, labelCenterY, 6, Sprite.TRANS_MIRROR);
                break;
        }
        switch (state) {
            // Both texts go to scroller slot 0 with flags 1, which centres each line but reserves
            // no scroll bar. The area is inset 25 px plus the margin on each side, so it is
            // screenWidth - 50 - 2 * marginX wide and 220 px tall.
            case 3 :
                Engine.textScroller.drawGradientText(g, "\u5bfc\u822a\u952e\u4e0a\u548c\u6570\u5b572\u53f7\u952e\u4e3a\u5411\u4e0a\u79fb\u52a8,\u5bfc\u822a\u952e\u4e0b\u548c\u6570\u5b578\u53f7\u952e\u4e3a\u5411\u4e0b\u79fb\u52a8,\u5bfc\u822a\u952e\u5de6\u548c\u6570\u5b574\u53f7\u952e\u4e3a\u5411\u5de6\u79fb\u52a8,\u5bfc\u822a\u952e\u53f3\u548c\u6570\u5b576\u53f7\u952e\u4e3a\u5411\u53f3\u79fb\u52a8,\u9009\u62e9\u952e\u548c\u6570\u5b575\u53f7\u952e\u4e3a\u5f00\u706b,\u5728\u88c5\u5907\u6709\u4e24\u628a\u6b66\u5668\u7684\u65f6\u5019\u6570\u5b573\u53f7\u952e\u4e3a\u6362\u67aa",
                        25 + Screen.marginX,
                        60 + Screen.marginY,
                        Screen.screenWidth - 2 * (25 + Screen.marginX),
                        220,
                        GameConfig.colorLightGray, GameConfig.colorGray, 1, 0);
                break;
            case 5 :
                Engine.textScroller.drawGradientText(g, "\u5f00\u53d1\u5546:\u8303\u4f8b\u5de5\u4f5c\u5ba4*\u5ba2\u670d\u7535\u8bdd:4000000000*\u5ba2\u670d\u90ae\u7bb1:support@mail.example**\u8303\u4f8b\u5de5\u4f5c\u5ba4\u4e3a<<\u725b\u4ed4\u4f20\u5947>>\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba,\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425,\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301.",
                        25 + Screen.marginX,
                        60 + Screen.marginY,
                        Screen.screenWidth - 2 * (25 + Screen.marginX),
                        220,
                        GameConfig.colorLightGray, GameConfig.colorGray, 1, 0);
                break;
        }
        switch (state) {
            // The heading uses the same image strip as the menu label with frame = state, so
            // entries 3 and 5 keep their label as the title. Frame 1 of image 7 goes in the
            // bottom-right corner.
            case 3 :
            case 5 :
                Engine.sprites.drawFrame(g, Images.images[6], Screen.screenWidth / 2, Screen.screenHeight / 2 - 120, state, 7, 3);
                Engine.sprites.drawFrame(g, Images.images[7], Screen.screenWidth - 20
                        - Screen.marginX, Screen.screenHeight - 20
                        - Screen.marginY, 1, 2, 40);
                break;
            case 4 :
                // The panel's left edge sits soundPanelOffsets from the left and its right edge the
                // same distance from the right, so both sides slide in symmetrically.
                SpeechBubble.drawPanelIcons(g, Screen.screenWidth / 2, Screen.screenHeight / 2 - 40
                        + bobOffsets[bobIndex], soundPanelOffsets[soundPanelIndex]
                        + Screen.marginX, Screen.screenHeight - 20
                        - Screen.marginY,
                        Screen.screenWidth - soundPanelOffsets[soundPanelIndex]
                                - Screen.marginX,
                        Screen.screenHeight - 20
                                - Screen.marginY);
                break;
        }
        int iconCenterX = Screen.screenWidth / 2;
        int iconCenterY = Screen.screenHeight / 2;
        switch (phase) {
            case 0 :
            case 1 :
                // Prompts 0 and 1 are drawn over the menu, since both are entered with state -1.
                SpeechBubble.instance.drawArrows(g, iconCenterX, iconCenterY, true, true);
                // confirmPromptImages is indexed by phase, so only phases 0 and 1 reach this line.
                Draw.drawImage(g, Images.images[ResourceIds.confirmPromptImages[phase]], iconCenterX, iconCenterY - 30, 17);
                break;
            // Prompt 2 clears the screen again, hiding everything drawn above it. It shows only
            // the background and the two choice labels in the bottom corners.
            case 2 :
                Engine.clearScreen(g);
                Draw.drawImage(g, ScreenAssets.background, Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                Engine.font.drawString(g, GameConfig.choiceLabels[0], 5 + Screen.marginX,
                        Screen.screenHeight - 5 - Screen.marginY,
                        36, GameConfig.colorCyan,
                        GameConfig.colorBlue);
                Engine.font.drawString(g, GameConfig.choiceLabels[1],
                        Screen.screenWidth - 5 - Screen.marginX,
                        Screen.screenHeight - 5 - Screen.marginY,
                        40, GameConfig.colorCyan,
                        GameConfig.colorBlue);
                break;
        }
    }

    /**
     * Frees the images that initMenu loaded, through the same id list.
     */
    public final void release() {
        Images.release(imageIds);
    }

    public final void onResume() {
    }
}
