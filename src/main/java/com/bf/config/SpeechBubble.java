/*
 * Draws a timed speech bubble and several fixed screen layouts from engine images and RGB color
 * arrays. show stores the text, records the start time and picks a duration from the text length.
 * draw is called once per frame: it steps the opening animation once per call, draws the frame and
 * text, and hides the bubble when the duration has passed. All positions derive from the Screen
 * margins and sizes, and images are looked up by index in Images.images. The static helpers keep
 * no state.
 */
package com.bf.config;

import com.bf.res.ResourceIds;
import com.engine.core.game.Engine;
import com.engine.core.game.image.Images;
import com.engine.core.game.screen.Screen;
import com.engine.util.gfx.Draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpeechBubble {

	/**
	 * The static initializer creates one instance, and the constructor repoints this field at
	 * every instance built after it.
	 */
	public static SpeechBubble instance = new SpeechBubble();
	
	private boolean visible;
	/**
	 * Both hold Engine.currentTime values: startTime from the last show, lastStepTime from the
	 * last animation step.
	 */
	private long startTime, lastStepTime;
	private int bubbleDuration = 1500;
	private String text = "";
	/**
	 * step indexes offsets and runs from 0 to 3; the text is drawn on screen only once step is 3.
	 */
	private int counter = 0, step;

	// Inset of the bubble frame for each step of the opening animation
	private int[][] offsets = new int[][] {{50, 10}, {30, 6}, {10, 2}, {0, 0}};

	public SpeechBubble() {
		instance = this;
	}

	// Covers the whole screen with copies of the image
	public static void tileBackground(Graphics g, Image sprite) {
		// One extra column and row cover the remainder. For example, a 240-wide screen and a
		// 64-wide image give 240 / 64 + 1 = 4 columns, reaching x = 256.
		for (int x = 0; x < (Screen.screenWidth / sprite.getWidth()) + 1; x++)
			for (int y = 0; y < (Screen.screenHeight / sprite.getHeight()) + 1; y++)
				Draw.drawImage(g, sprite, x * sprite.getWidth(), y * sprite.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	public static void drawPanelIcons(Graphics g, int x, int y, int x1, int y1, int x2, int y2) {
		Draw.drawImage(g, Images.images[3], x, y, Graphics.HCENTER | Graphics.VCENTER);
		Engine.sprites.drawFrame(g, Images.images[4], x1, y1, 0, 2, Graphics.BOTTOM | Graphics.LEFT);
		Engine.sprites.drawFrame(g, Images.images[4], x2, y2, 1, 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	public void draw(Graphics g)  {
		int offset = 0;
		
		if (visible) {
			
			// While the bubble is still opening, the text is kept off screen
			if (step < offsets.length - 1) {
				// step rises before the frame is drawn. After show, three calls draw the frame
				// with offsets 1, 2 and 3, and the text comes on screen on the fourth call.
				if (Engine.currentTime - lastStepTime >= 0) {
					lastStepTime = Engine.currentTime;
					step++;
				}
				offset = Screen.screenHeight;
			}
			
			// The inset moves the frame right and takes twice as much off its width, so it stays
			// centered. At step 1 it starts 30 further right and is 220 - 60 = 160 wide.
			drawFrame(g, Images.images[148], GameConfig.colorNavy, GameConfig.colorPalette,
					Screen.marginX + 10 + offsets[step][0], Screen.marginY + 120 + offsets[step][1], 
					220 - (offsets[step][0] << 1),
					Engine.font.getHeight(g) * (Engine.textScroller.getPageInfo(4)[3] + 1) - (offsets[step][1] << 1));
			
			// The text box is 220 wide and five font lines tall, and offset pushes it below the
			// screen while the bubble opens.
			Engine.textScroller.drawGradientText(g, text, Screen.marginX + 10,
					Screen.marginY + 120 + offset + Engine.font.getHeight(g) / 2, 220, 
					Engine.font.getHeight(g) * 5, GameConfig.colorLime, GameConfig.colorOlive, Graphics.HCENTER, 4);
			
			// The time is checked after drawing, so the bubble is still drawn on the call where it
			// expires.
			if (Engine.currentTime - startTime >= bubbleDuration) {
				visible = false;
				text = "";
			}
		}
	}

	public void show(String text) {
		// Empty text is ignored and leaves any visible bubble as it is.
		if (!text.equals("")) {
			visible = true;
			this.text = text;
			// Showing again restarts the timer. A 30-character text lasts 1500 + 20 * 50 = 2500,
			// and both branches give 1500 at 10 characters.
			startTime = Engine.currentTime;
			
			// Longer texts stay on screen longer
			if (this.text.length() < 10)
				bubbleDuration = 1500;
			else
				bubbleDuration = 1500 + (this.text.length() - 10) * 50;
			
			// Resetting to 0 replays the opening animation even if the bubble was already visible.
			step = 0;
		}
	}

	/**
	 * The layers are painted back to front, so each later fill covers the inner part of what came
	 * before.
	 */
	public static void drawPanel(Graphics g, int[] frameColor, int[] outlineColor, int[] contentColor,
			int[] backgroundColor, int x, int y) {
		g.setColor(outlineColor[0], outlineColor[1], outlineColor[2]);
		g.drawRect(Screen.marginX + 1, Screen.marginY + 1, Screen.screenWidth - 2 * Screen.marginX - 2,
				Screen.screenHeight - 2 * Screen.marginY - 2);
		g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
		g.fillRect(Screen.marginX + 2, Screen.marginY + 2, Screen.screenWidth - 2 * Screen.marginX - 3,
				Screen.screenHeight - 2 * Screen.marginY - 3);
		// Three nested rectangles, each one pixel further in, form a border three pixels thick.
		g.setColor(frameColor[0], frameColor[1], frameColor[2]);
		g.drawRect(Screen.marginX + 10, Screen.marginY + 10,
				Screen.screenWidth - 2 * Screen.marginX - 20, Screen.screenHeight - 2 * Screen.marginY - 20);
		g.drawRect(Screen.marginX + 10 + 1, Screen.marginY + 10 + 1,
				Screen.screenWidth - 2 * Screen.marginX - 20 - 2, Screen.screenHeight - 2 * Screen.marginY - 20 - 2);
		g.drawRect(Screen.marginX + 10 + 2, Screen.marginY + 10 + 2,
				Screen.screenWidth - 2 * Screen.marginX - 20 - 4, Screen.screenHeight - 2 * Screen.marginY - 20 - 4);
		g.setColor(contentColor[0], contentColor[1], contentColor[2]);
		g.fillRect(Screen.marginX + 10 + 6, Screen.marginY + 10 + 6,
				Screen.screenWidth - 2 * Screen.marginX - 20 - 11,
				Screen.screenHeight - 2 * Screen.marginY - 20 - 11);
	}
	
	// Filled rounded box with the corner image drawn mirrored in each corner and colored border lines
	private static void drawFrame(Graphics g, Image corner, int[] fillColor, int[][] borderColors, 
			int x, int y, int w, int h) {
		int cornerWidth = corner.getWidth();
		int cornerHeight = corner.getHeight();

		g.setColor(fillColor[0], fillColor[1], fillColor[2]);
		// The fill is inset by about half a corner, so the corner images drawn afterwards cover
		// its edges.
		g.fillRoundRect(x + cornerWidth / 2 - 1, y + cornerHeight / 2 - 1, w - cornerWidth + 2, h - cornerHeight + 2,
				cornerWidth, cornerHeight);

		Draw.drawImage(g, corner, x, y, Graphics.TOP | Graphics.LEFT);
		// Three transforms give the top-right, bottom-left and bottom-right corners from the one
		// top-left image.
		Draw.drawTransformed(g, corner, x + w, y, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
		Draw.drawTransformed(g, corner, x, y + h, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
		Draw.drawTransformed(g, corner, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);

		// Each color row draws one line per edge, i pixels in from the outside, between the
		// corners. An empty array draws no lines.
		for (int i = 0; i < borderColors.length; i++) {
			g.setColor(borderColors[i][0], borderColors[i][1], borderColors[i][2]);
			g.drawLine(x + i, y + cornerHeight, x + i, y + h - cornerHeight);
			g.drawLine(x + cornerWidth, y + i, x + w - cornerWidth, y + i);
			g.drawLine(x + w - i - 1, y + cornerHeight, x + w - i - 1, y + h - cornerHeight);
			g.drawLine(x + cornerWidth, y + h - i - 1, x + w - cornerWidth, y + h - i - 1);
		}
	}
	
	public void drawArrows(Graphics g, int x, int y, boolean showLeft,
			boolean showRight) {
		tileBackground(g, Images.images[9]);
		Draw.drawImage(g, Images.images[41], x, y, Graphics.HCENTER | Graphics.VCENTER);
		
		if (showLeft)
			Engine.sprites.drawFrame(g, Images.images[7], x - 65, y + 25, 0, 2, Graphics.HCENTER | Graphics.VCENTER);
		
		if (showRight)
			Engine.sprites.drawFrame(g, Images.images[7], x + 65, y + 25, 1, 2, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public void drawCard(Graphics g, int x, int y, int imageIndex) {
		tileBackground(g, Images.images[9]);
		Draw.drawImage(g, Images.images[42], x, y, Graphics.HCENTER | Graphics.VCENTER);
		// imageIndex is mapped through ResourceIds.cardTitleImages to the title image.
		Draw.drawImage(g, Images.images[ResourceIds.cardTitleImages[imageIndex]], x - 50, y - 112,
				Graphics.HCENTER | Graphics.VCENTER);
		
		Engine.sprites.drawFrame(g, Images.images[33], x - 90, y + 122, 0, 2, Graphics.HCENTER | Graphics.VCENTER);
		Engine.sprites.drawFrame(g, Images.images[33], x + 90, y + 122, 1, 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
