/*
 * Runs one battle layer of the game as a Screen: initLevel loads the layer's images and first
 * enemies, handleInput turns key presses into state changes, tickLogic advances music, timers,
 * enemy attacks, spawning and targeting, and render draws the scene while also stepping the slide
 * animations of the shop, inventory, result and map cards. The two ints phase and subState choose
 * the branch taken in handleInput, tickLogic and render, and while phase is 0 to 8 a dialog takes
 * every key. Layer, node, coins, ammo, inventory and cleared nodes are read from and written back
 * to the GameData singleton. The enemies live in one Vector of Turret objects that all these
 * methods share.
 */
package com.bf.screen;

import com.bf.audio.SoundManager;
import com.bf.config.GameConfig;
import com.bf.config.LevelTables;
import com.bf.config.SpeechBubble;
import com.bf.data.GameData;
import com.bf.combat.Turret;
import com.bf.game.player.WeaponPanel;
import com.bf.midlet.BF_MIDlet;
import com.bf.res.ResourceIds;
import com.engine.core.game.Engine;
import com.engine.core.game.image.Images;
import com.engine.core.game.media.sprite.AnimationCache;
import com.engine.core.game.screen.Screen;
import com.engine.core.game.screen.input.Keys;
import com.engine.util.gfx.Collision;
import com.engine.util.gfx.Draw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Battle screen driven by two state values: phase, a modal dialog (-1 for none), and subState (-1
 * play, 0 story, 1 mission title, 2 pause menu, 3 and 5 end screens, 4 after health runs
 * out, 6 shop, 7 inventory, 9 node result, 10 map).
 */
public final class Score extends Screen {

	/**
	 * Image ids passed to Images.load in initLevel and to Images.release in releaseImages, so both
	 * calls see the same list. It is filled from defaultImageIds plus the layer's icons,
	 * background, props, cover images and story image.
	 */
	private Vector imageIds = new Vector();
	/**
	 * Image ids loaded for every layer; render and the shop and inventory code index Images.images
	 * with several of them directly.
	 */
	private int[] defaultImageIds = {
			3, 4, 7, 8, 9, 10, 11, 12, 13, 15, 23, 24, 25, 26, 27, 28,
			29, 30, 31, 33, 36, 38, 40, 41, 42, 43, 46, 47, 48, 49, 50, 56,
			57, 58, 59, 60, 61, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73,
			74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 97, 98, 99, 100,
			101, 106, 107, 108, 109, 147, 148, 149
	};
	private int lastLevel;
	private int subState;
	/**
	 * Highlighted pause menu entry, 0 to 3; cycleMenu wraps it, and entry 3 opens the quit dialog
	 * instead of a page.
	 */
	private int menuIndex;
	/**
	 * Open pause menu page: -1 shows the entry list, otherwise the chosen menuIndex. Page 0
	 * returns to play on the next input call, 1 scrolls help text, 2 is the sound choice and 3
	 * takes no keys.
	 */
	private int menuPhase;
	private int phase;
	/**
	 * Inventory focus: 0 equipped-slot row, 1 item grid, 2 uninstall prompt on a slot, 3 equip
	 * prompt and 4 use prompt on a grid item.
	 */
	private int selectMode;
	/**
	 * -1 while the shop card slides in, 0 while it is open for input, 1 while it slides out;
	 * render moves it from -1 to 0, and from 1 back to play.
	 */
	private int shopState;
	/**
	 * Index into shopSlideOffsets, raised by one per render during the slide in and lowered by one
	 * during the slide out.
	 */
	private int shopTimer;
	/**
	 * Horizontal shift of the shop card, subtracted from the screen centre. Frame 0 puts it 230 px
	 * left of centre; the small negative values overshoot past the centre before it settles at 0
	 * on the last of 25 frames.
	 */
	private int[] shopSlideOffsets = {230, 229, 227, 225, 221, 198, 192,
			187, 180, 172, 160, 142, 120, 100, 75, 42,
			15, -3, -4, -5, -4, -3, -2, -1, 0};
	/**
	 * Uses the same three values as shopState, stepped by render for the inventory card.
	 */
	private int inventoryState;
	private int inventoryTimer;
	/**
	 * Same curve as shopSlideOffsets, but the inventory card adds it, so it enters from the opposite
	 * side.
	 */
	private int[] inventorySlideOffsets = {230, 229, 227, 225, 221, 198, 192,
			187, 180, 172, 160, 142, 120, 100, 75, 42,
			15, -3, -4, -5, -4, -3, -2, -1, 0};
	/**
	 * Result card state: -1 sliding in, 0 waiting for key 32768, 1 sliding out, after which render
	 * picks the next subState.
	 */
	private int introState;
	private int introTimer;
	/**
	 * Upward shift of the result card, subtracted from its y; the last entries bob by one or two
	 * pixels before the card settles at 0.
	 */
	private int[] introOffsets = {250, 248, 245, 240, 236, 224, 210,
			196, 172, 151, 120, 90, 65, 21, -3, -4,
			-3, -2, -1, 0, 1, 2, 1, 0};
	/**
	 * Map exit state: -1 waiting for a choice, 0 map sliding away through panelOffsets, 1 tiled
	 * bands shrinking before play starts.
	 */
	private int panelState;
	private int panelIndex;
	/**
	 * Vertical shift added to the map's y as it leaves, growing to 200 px so the map moves down
	 * off the screen.
	 */
	private int[] panelOffsets = {-4, -3, -2, -1, 0, 2, 4, 8,
			12, 17, 22, 30, 40, 53, 64, 75,
			89, 106, 124, 149, 170, 200};
	/**
	 * Height in px of each of the two tiled bands drawn in map state 1; it starts at half the
	 * screen height and shrinks by 4 per frame.
	 */
	private int clipHeight;
	/**
	 * Layer being played, copied from GameData in resetState. It is static, so every instance
	 * shares it.
	 */
	private static int currentLayer;
	/**
	 * Number of layers; the result screen sends the last node of layers 0 to 4 to subState 3 and
	 * of layer 5 to subState 5.
	 */
	private int layerCount;
	/**
	 * Node on the layer's map, changed by map navigation and saved to GameData when a node is
	 * chosen.
	 */
	private int currentNode;
	/**
	 * Nodes on this layer, taken from the length of its nodeEnemyCounts row; the node at index
	 * nodeCount - 1 ends the layer.
	 */
	private int nodeCount;
	/**
	 * Coins held. Shop purchases subtract from it, each enemy removed with state 2 adds its
	 * enemyRewards entry, and it is saved to GameData on purchase and when a result card is
	 * accepted.
	 */
	public int coins;
	private int titleIndex;
	/**
	 * x positions of the mission title as it slides in from the left edge, one entry per tick.
	 */
	private int[] titleOffsets = {0, 2, 6, 10, 20, 50, 80, 120};
	private int pauseTimer;
	/**
	 * Ticks the title stays on screen after sliding in; resetState sets it to 20.
	 */
	private int pauseDuration;
	private int bobIndex;
	/**
	 * 16-frame loop of small offsets that makes the selected menu entry and the sound panel drift
	 * by up to 2 px.
	 */
	private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1,
			0, 0, -1, -1, -2, -2, -1, -1};
	/**
	 * Horizontal inset of the two sound choice icons; it starts at -54 so they begin beyond the
	 * screen edges, overshoots to 22 and settles at 20.
	 */
	private int[] soundPanelOffsets = {-54, -53, -52, -50, -48, -46, -42, -38,
			-19, -10, -2, 5, 9, 12, 15, 17, 19, 20, 21,
			22, 21, 20, 19, 18, 19, 20};
	/**
	 * Frame in soundPanelOffsets; a sound choice is accepted only on the last frame and then
	 * resets the index to 0.
	 */
	private int soundPanelIndex;
	/**
	 * Player weapon, health and crosshair state. clearPlayer sets it to null, and initLevel makes
	 * a new one only when it is null.
	 */
	private WeaponPanel weaponPanel;
	/**
	 * Active enemies. spawnEnemy resorts the list by descending y after each addition, and the
	 * boss-wave code treats element 0 specially.
	 */
	private Vector enemies = new Vector();
	// Each row: slot id, taken flag
	private int[][] slotTable = new int[6][2];
	/**
	 * Swap temporary for the sort in spawnEnemy.
	 */
	private Turret tmpSprite;
	/**
	 * Enemies created by resetState at the start of a node; pickSlot can serve at most six, the
	 * number of slotTable rows.
	 */
	private int maxSprites = 4;
	/**
	 * Enemies created for this node so far, the four starters included; spawning stops when it
	 * reaches the node's nodeEnemyCounts entry.
	 */
	private int activeCount;
	/**
	 * Index in enemies of the enemy inside the crosshair, or -1; set by tickLogic each play tick
	 * and read by markHit.
	 */
	private static int hitIndex = -1;
	/**
	 * Last value returned by rollDice.
	 */
	private int dice;
	// Draw order of the enemy types; -1 stands for the cover object
	private int[] drawOrder = {7, 8, 6, 5, 1, -1, 2, 3, 4};
	/**
	 * Frame in flashFrames of the cover explosion; advanced once per render while coverState is 0.
	 */
	private int flashIndex;
	/**
	 * Sprite frames of the exploding cover, each held for three renders, so the explosion lasts 12
	 * frames.
	 */
	private int[] flashFrames = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
	/**
	 * -1 intact and shootable, 0 exploding, 1 gone; it goes back to -1 only in resetState.
	 */
	private int coverState;
	/**
	 * -1 for normal spawning, 0 once the boss wave of node 19 on layers 4 and 5 has been created.
	 */
	private int spawnMode;
	/**
	 * Divisor of the accuracy figure on the result card; reset to 0 in resetState.
	 */
	public static int shots;
	/**
	 * Successful tryFire calls in handleFire; the accuracy shown is hitCount * 100 / shots.
	 */
	private static int hitCount;
	/**
	 * Enemy count shown on the result card: the node's nodeEnemyCounts entry, plus one per kill
	 * during a boss wave.
	 */
	private int nodeMaxCount;
	/**
	 * Kills made through markHit, shown on the result card.
	 */
	private int instantKillCount;
	/**
	 * Engine.currentTime when the node started; endTime is stamped when it is cleared, and the
	 * difference gives the play time shown.
	 */
	private long startTime;
	private long endTime;
	private int hours;
	private int minutes;
	private int seconds;
	/**
	 * Set once hours, minutes and seconds have been derived for the result card; resetState clears
	 * it together with rankComputed.
	 */
	private boolean timeComputed;
	/**
	 * Index into ResourceIds.rankImages, 0 to 3.
	 */
	private int rankIndex;
	private boolean rankComputed;
	/**
	 * Shop item under the cursor, 0 to 11, wrapping at both ends.
	 */
	private int selectedItem;
	private int selectedRow;
	/**
	 * Per-item state from GameData: 0 not owned, 1 owned, 2 equipped. The shop sets entry 11 to 1
	 * only when a slot is bought while six are already held.
	 */
	public int[] inventory;
	/**
	 * Usable equipped slots, grown by buying shop item 11 and capped at 6.
	 */
	public int inventorySize;
	private int filledSlots;
	/**
	 * Equipped slot under the cursor, 0 to inventorySize - 1.
	 */
	private int inventoryCursor;
	/**
	 * Grid cell under the cursor, 0 to 11, laid out four per row.
	 */
	private int itemCursor;
	/**
	 * Item id held in each of six slots, -1 for empty. Uninstalling keeps the filled slots packed
	 * at the front through removeInventoryItem.
	 */
	public int[] equipped;
	/**
	 * Each of these three flags marks which of its prompt's two labels is highlighted: true
	 * selects the upper label, which performs the action, and confirming with false only closes
	 * the prompt.
	 */
	private boolean uninstallToggle;
	private boolean equipToggle;
	private boolean useToggle;
	/**
	 * Per-node flag from GameData, 1 once the node is cleared; indexed by node number, so it needs
	 * one entry per map node.
	 */
	private int[] unlockedNodes;
	/**
	 * Copy of the cleared flags, set alongside unlockedNodes when a node is cleared; it has room
	 * for 20 nodes.
	 */
	private int[] nodeTouched = new int[20];
	private int markerIndex;
	/**
	 * 12-frame bob of the map's current-node marker and the arrow above the map, stepped in
	 * tickLogic while subState is 10.
	 */
	private int[] markerOffsets = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
	/**
	 * Set by initLevel just before resetState so that a node other than 0 opens on the map;
	 * resetState clears it.
	 */
	private boolean initNew = false;
	/**
	 * Page info returned by the text scroller for the story text; entry 2 times the font height is
	 * how far the text scrolls before the title appears.
	 */
	private int[] textBounds = new int[4];
	/**
	 * Vertical offset of the story text, starting 130 px below its box top and falling 2 px per
	 * frame.
	 */
	private int textScroll;
	private int backgroundPropSet;
	private int foregroundPropSet;
	/**
	 * Centre x of the cover object before the camera shift, chosen at random at least 30 px inside
	 * the margins.
	 */
	private int coverX;
	/**
	 * This field and the three after it adjust the cover's hit rectangle in handleFire. resetState
	 * sets them per cover type: type 1 moves the box 11 px left and 13 px down and grows it by 6
	 * by 7.
	 */
	private int offsetX;
	private int offsetY;
	private int widthAdjust;
	private int heightAdjust;
	private int backgroundCenterX;
	/**
	 * Horizontal pan added to the x of the background, props, cover and cover hit box; changed
	 * only by held direction keys during play.
	 */
	public int cameraX;

	/**
	 * Prepares the layer: loads images, builds the weapon panel if needed, loads the nine
	 * animations and resets node state. It ends by setting subState 10, so the map is shown first
	 * even when resetState picked the story for node 0.
	 */
	public final void initLevel() {
		// Picks one of the layer's backgroundProps sets. -1 means the layer has none, and the loader
		// and render skip it.
		backgroundPropSet = ResourceIds.backgroundProps[GameData.getInstance().getLayer()].length;
		if(backgroundPropSet == 0) {
			backgroundPropSet = -1;
		} else {
			backgroundPropSet = Engine.random(backgroundPropSet);
		}
		// Same choice for the foreground props.
		foregroundPropSet = ResourceIds.foregroundProps[GameData.getInstance().getLayer()].length;
		if(foregroundPropSet == 0) {
			foregroundPropSet = -1;
		} else {
			foregroundPropSet = Engine.random(foregroundPropSet);
		}
		// Rebuilt whenever the size differs from defaultImageIds.length. A filled list also holds
		// the icon, gun, background, prop, cover and story ids, so it matches only when all of
		// those add nothing.
		if(imageIds.size() != defaultImageIds.length) {
			imageIds.removeAllElements();
			for(int i = 0; i < defaultImageIds.length; i++) {
				imageIds.addElement(new Integer(defaultImageIds[i]));
			}
			for(int i = 0; i < ResourceIds.itemIcons.length; i++) {
				imageIds.addElement(new Integer(ResourceIds.itemIcons[i]));
			}
			for(int i = 0; i < ResourceIds.gunIconIds.length; i++) {
				imageIds.addElement(new Integer(ResourceIds.gunIconIds[i]));
			}
			// Only the current layer's background is added; the loop compares each index with the
			// layer.
			for(int i = 0; i < ResourceIds.layerBackgrounds.length; i++) {
				if(i == GameData.getInstance().getLayer()) {
					imageIds.addElement(new Integer(ResourceIds.layerBackgrounds[GameData.getInstance().getLayer()]));
				}
			}
			if(backgroundPropSet >= 0) {
				// Column 2 of each prop row is its image id; render uses columns 0 and 1 as x and
				// y.
				for(int i = 0; i < ResourceIds.backgroundProps[GameData.getInstance().getLayer()][backgroundPropSet].length; i++) {
					imageIds.addElement(new Integer(ResourceIds.backgroundProps[GameData.getInstance().getLayer()][backgroundPropSet][i][2]));
				}
			}
			if(foregroundPropSet >= 0) {
				for(int i = 0; i < ResourceIds.foregroundProps[GameData.getInstance().getLayer()][foregroundPropSet].length; i++) {
					imageIds.addElement(new Integer(ResourceIds.foregroundProps[GameData.getInstance().getLayer()][foregroundPropSet][i][2]));
				}
			}
			// Column 0 of each cover row selects an entry of ResourceIds.coverImages.
			for(int i = 0; i < LevelTables.coverData[GameData.getInstance().getLayer()].length; i++) {
				imageIds.addElement(new Integer(ResourceIds.coverImages[LevelTables.coverData[GameData.getInstance().getLayer()][i][0]]));
			}
			// Adds only the current layer's story image, if the table has an entry for that layer.
			for(int i = 0; i < ResourceIds.storyImages.length; i++) {
				if(GameData.getInstance().getLayer() == i) {
					imageIds.addElement(new Integer(ResourceIds.storyImages[i]));
				}
			}
		}
		Images.load(imageIds);
		layerCount = 6;
		if(weaponPanel == null) {
			weaponPanel = new WeaponPanel();
		}
		AnimationCache.load(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, 9);
		initNew = true;
		resetState();
		subState = 10;
	}

	/**
	 * Loads node progress from GameData and resets every per-node counter, timer and menu state.
	 * It also creates the first four enemies, adding them to whatever enemies already holds; the
	 * map exit calls it only once the list is empty.
	 */
	private void resetState() {
		currentLayer = GameData.getInstance().getLayer();
		currentNode = GameData.getInstance().getNode();
		nodeCount = LevelTables.nodeEnemyCounts[currentLayer].length;
		coins = GameData.getInstance().getCoins();
		Engine.log("layerc=" + currentLayer);
		Engine.log("layersc=" + currentNode);
		Engine.log("layerso=" + nodeCount);
		unlockedNodes = GameData.getInstance().getUnlockedNodes();
		// nodeTouched has 20 entries, so unlockedNodes must not be longer.
		for(int i = 0; i < unlockedNodes.length; i++) {
			nodeTouched[i] = unlockedNodes[i];
		}
		// All six slot ids, 1 to 6, become free again before pickSlot hands out four of them.
		for(int i = 0; i < slotTable.length; i++) {
			slotTable[i][0] = i + 1;
			slotTable[i][1] = 0;
		}
		activeCount = 0;
		dice = 0;
		// Each starting enemy gets a different value from pickSlot.
		for(int i = 0; i < maxSprites; i++) {
			enemies.addElement(new Turret(pickSlot()));
			activeCount++;
		}
		spawnMode = -1;
		bobIndex = 0;
		lastLevel = 0;
		menuIndex = 0;
		menuPhase = -1;
		// Node 0 opens on the story, another node on the map when initNew is set, and otherwise
		// play starts at once.
		if(currentNode == 0) {
			subState = 0;
		} else if(initNew) {
			subState = 10;
		} else {
			subState = -1;
		}
		initNew = false;
		phase = -1;
		titleIndex = 0;
		pauseTimer = 0;
		pauseDuration = 20;
		shots = 0;
		hitCount = 0;
		nodeMaxCount = LevelTables.nodeEnemyCounts[currentLayer][currentNode];
		instantKillCount = 0;
		startTime = Engine.currentTime;
		endTime = 0L;
		hours = 0;
		minutes = 0;
		seconds = 0;
		timeComputed = false;
		rankIndex = 0;
		rankComputed = false;
		cameraX = 0;
		// backgroundCenterX tracks cameraX, so with cameraX 0 it is the screen centre.
		backgroundCenterX = Screen.screenWidth / 2;
		selectedItem = 0;
		selectedRow = 0;
		inventory = GameData.getInstance().getInventory();
		inventorySize = GameData.getInstance().getInventorySize();
		filledSlots = 0;
		inventoryCursor = 0;
		itemCursor = 0;
		selectMode = 0;
		equipped = GameData.getInstance().getEquipped();
		uninstallToggle = true;
		equipToggle = true;
		useToggle = true;
		coverState = -1;
		flashIndex = 0;
		shopState = -1;
		inventoryState = -1;
		shopTimer = 0;
		inventoryTimer = 0;
		introState = -1;
		introTimer = 0;
		panelState = -1;
		panelIndex = 0;
		clipHeight = Screen.screenHeight / 2;
		textScroll = 130;
		coverX = Engine.randomRange(30 + Screen.marginX, Screen.screenWidth - Screen.marginX - 30);
		// Hit box adjustments depend on the type of the layer's first cover row; any other type
		// keeps the values left by the previous call.
		switch(LevelTables.coverData[currentLayer][0][0]) {
		case 0:
			offsetX = 0;
			offsetY = 37;
			widthAdjust = 0;
			heightAdjust = 10;
			return;
		case 1:
			offsetX = -11;
			offsetY = 13;
			widthAdjust = 6;
			heightAdjust = 7;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws random rows until it finds a free one, marks it taken and returns its id. With all six
	 * rows taken it would never return, so it may be called at most six times between the resets
	 * in resetState.
	 */
	private int pickSlot() {
		int idx;
		do {
			idx = Engine.random(slotTable.length);
		} while(slotTable[idx][1] == 1);
		slotTable[idx][1] = 1;
		return slotTable[idx][0];
	}

	/**
	 * Reads keys once per call and applies at most one action, returning right after it. A dialog
	 * phase takes all keys; otherwise the branch follows subState. Keys.isPressed tests a press
	 * and Keys.isHeld a key kept down.
	 */
	public final void handleInput() {
		switch(phase) {
		// Quit dialog: 32768 drops the player and enemies, saves ammo and returns to the main
		// menu; 65536 closes it.
		case 0:
			if(Keys.isPressed(32768)) {
				clearPlayer();
				GameData.getInstance().setAmmo(WeaponPanel.ammo);
				BF_MIDlet.instance.returnToMenu();
				return;
			}
			if(Keys.isPressed(65536)) {
				phase = -1;
				return;
			}
			break;
		// Notice dialogs close only with 65536.
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
			if(Keys.isPressed(32768)) {
				return;
			}
			if(Keys.isPressed(65536)) {
				phase = -1;
				return;
			}
			break;
		// The purchase dialog closes only with 32768.
		case 3:
			if(Keys.isPressed(32768)) {
				phase = -1;
				return;
			}
			if(Keys.isPressed(65536)) {
				return;
			}
			break;
		// Phase 8 ignores every key.
		case 8:
			return;
		default:
			switch(subState) {
			// Key 65536 skips the rest of the story text and goes to the mission title.
			case 0:
				if(Keys.isPressed(65536)) {
					subState = 1;
					return;
				}
				break;
			// The title leaves on a timer in tickLogic, so keys are ignored here.
			case 1:
				if(Keys.isPressed(32768)) {
					return;
				}
				if(Keys.isPressed(65536)) {
					return;
				}
				break;
			case 2:
				switch(menuPhase) {
				// Entry 0 resumes play on the next input call without waiting for a key.
				case 0:
					menuPhase = -1;
					subState = -1;
					return;
				case 1:
					if(Keys.isPressed(65536)) {
						menuPhase = -1;
						return;
					}
					// Scrolls the help text a page up or down.
					if(Keys.isPressed(1024) || Keys.isPressed(4)) {
						Engine.textScroller.scrollPage(0, -1);
						return;
					}
					if(Keys.isPressed(2048) || Keys.isPressed(256)) {
						Engine.textScroller.scrollPage(0, 1);
						return;
					}
					break;
				// Input is taken only after soundPanelIndex reaches its last frame, so the page
				// finishes sliding in before the choice sets the flag tickLogic uses for music.
				case 2:
					if(Keys.isPressed(32768)) {
						if(soundPanelIndex == soundPanelOffsets.length - 1) {
							menuPhase = -1;
							ResourceIds.soundOn = true;
							soundPanelIndex = 0;
						}
						return;
					}
					if(Keys.isPressed(65536)) {
						if(soundPanelIndex == soundPanelOffsets.length - 1) {
							menuPhase = -1;
							ResourceIds.soundOn = false;
							soundPanelIndex = 0;
						}
						return;
					}
					break;
				case 3:
					return;
				default:
					// Up and down move the highlight; a select key enters the highlighted page,
					// except entry 3, which opens the quit dialog.
					if(Keys.isPressed(1024) || Keys.isPressed(4)) {
						cycleMenu(-1);
						return;
					}
					if(Keys.isPressed(2048) || Keys.isPressed(256)) {
						cycleMenu(1);
						return;
					}
					if(Keys.isPressed(16384) || Keys.isPressed(32) || Keys.isPressed(32768)) {
						if(menuIndex == 3) {
							menuPhase = -1;
							phase = 0;
							return;
						}
						menuPhase = menuIndex;
						return;
					}
					if(Keys.isPressed(65536)) {
						menuPhase = -1;
						subState = -1;
						return;
					}
					break;
				}
				break;
			// Layer complete: moves the save to node 0 of the next layer, clears the cleared-node
			// flags and returns to the main menu.
			case 3:
				if(Keys.isPressed(32768)) {
					GameData.getInstance().setLayer(currentLayer + 1);
					GameData.getInstance().setNode(0);
					GameData.getInstance().setAmmo(WeaponPanel.ammo);
					for(int i = 0; i < unlockedNodes.length; i++) {
						unlockedNodes[i] = 0;
					}
					GameData.getInstance().setUnlockedNodes(unlockedNodes);
					clearPlayer();
					BF_MIDlet.instance.returnToMenu();
					return;
				}
				break;
			// Game over or final end screen: 65536 returns to the main menu.
			case 4:
			case 5:
				if(Keys.isPressed(65536)) {
					clearPlayer();
					BF_MIDlet.instance.returnToMenu();
					GameData.getInstance().setAmmo(WeaponPanel.ammo);
					return;
				}
				break;
			case 6:
				// Shop
				switch(shopState) {
				// Keys count only while the shop card is fully in; during its slides every key is
				// swallowed.
				case 0:
					if(Keys.isPressed(2048) || Keys.isPressed(256)) {
						cycleItem(1);
						scrollItemList(1);
						return;
					}
					if(Keys.isPressed(1024) || Keys.isPressed(4)) {
						cycleItem(-1);
						scrollItemList(-1);
						return;
					}
					if(Keys.isPressed(65536)) {
						shopState = 1;
						return;
					}
					// Owned items open dialog 2 and unaffordable ones dialog 1; item 0 skips the
					// price check.
					if(Keys.isPressed(32768)) {
						if(inventory[selectedItem] != 0) {
							phase = 2;
							return;
						}
						if(Integer.parseInt(GameConfig.shopItems[selectedItem][2]) > coins && selectedItem != 0) {
							phase = 1;
							return;
						}
						// The last item adds an inventory slot instead of an item
						if(selectedItem == 11) {
							// With six slots already held, item 11 is marked owned instead, so
							// later attempts open dialog 2 without charging. Below six it stays
							// unowned and can be bought again: a size of 4 becomes 5, then 6.
							if(inventorySize >= 6) {
								inventory[selectedItem] = 1;
								GameData.getInstance().setInventorySize(inventorySize);
								GameData.getInstance().setInventory(inventory);
								phase = 2;
								return;
							}
							inventorySize++;
							GameData.getInstance().setInventorySize(inventorySize);
						} else {
							inventory[selectedItem] = 1;
						}
						// The price is kept as text in column 2 of shopItems and parsed at each
						// use.
						coins -= Integer.parseInt(GameConfig.shopItems[selectedItem][2]);
						GameData.getInstance().setCoins(coins);
						GameData.getInstance().setInventory(inventory);
						phase = 3;
						return;
					}
					return;
				case 1:
					return;
				default:
					return;
				}
			case 7:
				// Inventory
				switch(inventoryState) {
				// As in the shop, keys count only while the card is fully in.
				case 0:
					switch(selectMode) {
					case 0:
					case 1:
						// Leaving from the slot row or grid saves inventory and equipped, and
						// marks weapon slot i usable exactly when item i, for i from 0 to 3, is
						// equipped.
						if(Keys.isPressed(65536)) {
							GameData.getInstance().setInventory(inventory);
							GameData.getInstance().setEquipped(equipped);
							for(int i = 0; i < 4; i++) {
								if(inventory[i] == 2) {
									WeaponPanel.unlocked[i] = 1;
								} else {
									WeaponPanel.unlocked[i] = 0;
								}
							}
							GameData.getInstance().setWeaponSlots(WeaponPanel.unlocked);
							inventoryState = 1;
							return;
						}
						break;
					default:
						break;
					}
					switch(selectMode) {
					case 0:
						// Moves along the slot row, wrapping within inventorySize; the down keys
						// enter the grid at cell 0.
						if(Keys.isPressed(16) || Keys.isPressed(4096)) {
							moveInventoryCursor(-1);
							return;
						}
						if(Keys.isPressed(64) || Keys.isPressed(8192)) {
							moveInventoryCursor(1);
							return;
						}
						if(Keys.isPressed(2048) || Keys.isPressed(256)) {
							selectMode = 1;
							itemCursor = 0;
							return;
						}
						// Only a filled slot opens the uninstall prompt.
						if(Keys.isPressed(32768)) {
							if(equipped[inventoryCursor] != -1) {
								selectMode = 2;
							}
							return;
						}
						break;
					case 1:
						if(Keys.isPressed(32768)) {
							// Only owned but unequipped items (value 1) can be picked; item 7 gets
							// the use prompt instead of the equip prompt.
							if(inventory[itemCursor] == 1) {
								if(itemCursor == 7) {
									selectMode = 4;
									return;
								}
								selectMode = 3;
							}
							return;
						}
						if(Keys.isPressed(16) || Keys.isPressed(4096)) {
							moveItemCursor(-1);
							return;
						}
						if(Keys.isPressed(64) || Keys.isPressed(8192)) {
							moveItemCursor(1);
							return;
						}
						// Up from the top row, cells 0 to 3, returns to the slot row at slot 0;
						// from lower rows it moves up four cells.
						if(Keys.isPressed(4) || Keys.isPressed(1024)) {
							if(itemCursor <= 3) {
								selectMode = 0;
								inventoryCursor = 0;
								return;
							}
							moveItemCursor(-4);
							return;
						}
						// Down moves four cells only from the first two rows, since cells 8 to 11
						// form the last row.
						if(Keys.isPressed(256) || Keys.isPressed(2048)) {
							if(itemCursor < 8) {
								moveItemCursor(4);
							}
							return;
						}
						if(Keys.isPressed(1024) || Keys.isPressed(4)) {
							return;
						}
						break;
					case 2:
						if(Keys.isPressed(4) || Keys.isPressed(256) || Keys.isPressed(1024) || Keys.isPressed(2048)) {
							uninstallToggle = !uninstallToggle;
							return;
						}
						if(Keys.isPressed(16384) || Keys.isPressed(32) || Keys.isPressed(32768)) {
							// Slot 0 cannot be emptied (dialog 4), nor the slot holding the gun in
							// use (dialog 7); otherwise the item goes back to owned and the slot
							// becomes -1.
							if(uninstallToggle) {
								if(inventoryCursor == 0) {
									phase = 4;
									return;
								}
								if(equipped[inventoryCursor] == WeaponPanel.curGun) {
									phase = 7;
									return;
								}
								inventory[equipped[inventoryCursor]] = 1;
								equipped[inventoryCursor] = -1;
							}
							// After a confirm the first empty usable slot, if any, is closed up by
							// removeInventoryItem, so filled slots stay at the front. One gap is
							// closed per confirm.
							uninstallToggle = true;
							selectMode = 0;
							for(int i = 0; i < inventorySize; i++) {
								if(equipped[i] == -1) {
									removeInventoryItem(i);
									return;
								}
							}
							return;
						}
						if(Keys.isPressed(65536)) {
							uninstallToggle = true;
							selectMode = 0;
							for(int i = 0; i < inventorySize; i++) {
								if(equipped[i] == -1) {
									removeInventoryItem(i);
									return;
								}
							}
							return;
						}
						break;
					case 3:
						if(Keys.isPressed(4) || Keys.isPressed(256) || Keys.isPressed(1024) || Keys.isPressed(2048)) {
							equipToggle = !equipToggle;
							return;
						}
						if(Keys.isPressed(16384) || Keys.isPressed(32) || Keys.isPressed(32768)) {
							if(equipToggle) {
								// filledSlots is scratch space for counting filled slots and is
								// reset to 0 on every path.
								for(int i = 0; i < 6; i++) {
									// The count covers all six slots, not only the usable ones:
									// six filled opens dialog 6, all usable slots filled opens
									// dialog 5.
									if(equipped[i] != -1) {
										filledSlots++;
									}
								}
								boolean full;
								if(filledSlots == 6) {
									phase = 6;
									full = true;
								} else if(filledSlots == inventorySize) {
									phase = 5;
									full = true;
								} else {
									full = false;
								}
								if(full) {
									filledSlots = 0;
									return;
								}
								filledSlots = 0;
								// The item is marked equipped and placed in the first empty slot
								// below inventorySize.
								inventory[itemCursor] = 2;
								for(int i = 0; i < inventorySize; i++) {
									if(equipped[i] == -1) {
										equipped[i] = itemCursor;
										break;
									}
								}
							}
							equipToggle = true;
							selectMode = 1;
							return;
						}
						if(Keys.isPressed(65536)) {
							equipToggle = true;
							selectMode = 1;
							return;
						}
						break;
					case 4:
						if(Keys.isPressed(4) || Keys.isPressed(256) || Keys.isPressed(1024) || Keys.isPressed(2048)) {
							useToggle = !useToggle;
							return;
						}
						if(Keys.isPressed(16384) || Keys.isPressed(32) || Keys.isPressed(32768)) {
							if(useToggle) {
								// Using item 7 adds 10 to health, capped at 100, and
								// consumes it.
								weaponPanel.health += 10;
								if(weaponPanel.health > 100) {
									weaponPanel.health = 100;
								}
								inventory[itemCursor] = 0;
							}
							useToggle = true;
							selectMode = 1;
							return;
						}
						if(Keys.isPressed(65536)) {
							useToggle = true;
							selectMode = 1;
							return;
						}
						break;
					default:
						break;
					}
					return;
				case 1:
					return;
				default:
					return;
				}
			case 9:
				// The result card takes the key only after it has slid in; coins and ammo are
				// saved and render then slides it out.
				if(introState == 0 && Keys.isPressed(32768)) {
					GameData.getInstance().setCoins(coins);
					GameData.getInstance().setAmmo(WeaponPanel.ammo);
					introState = 1;
					return;
				}
				break;
			case 10:
				// Map: move between nodes
				if(panelState == -1) {
					int dir = -1;
					if(Keys.isPressed(4) || Keys.isPressed(1024)) {
						dir = 0;
					}
					// && binds tighter than ||, so keys 2048, 4096 and 8192 set dir even when an
					// earlier key already did, and the last matching key wins. With keys 4 and
					// 2048 both down, dir ends as 1.
					if(dir == -1 && Keys.isPressed(256) || Keys.isPressed(2048)) {
						dir = 1;
					}
					if(dir == -1 && Keys.isPressed(16) || Keys.isPressed(4096)) {
						dir = 2;
					}
					if(dir == -1 && Keys.isPressed(64) || Keys.isPressed(8192)) {
						dir = 3;
					}
					// From an uncleared node only cleared neighbours can be reached
					boolean targetUnlocked = true;
					// A mapNodes row holds the node's x and y offset in columns 0 and 1, then for
					// each of the four directions a link flag (columns 2, 4, 6, 8) followed by the
					// neighbour index (3, 5, 7, 9). With no direction pressed the move is refused
					// on both paths.
					if(unlockedNodes[currentNode] != 1) {
						switch(dir) {
						case 0:
							targetUnlocked = unlockedNodes[LevelTables.mapNodes[currentLayer][currentNode][3]] == 1;
							break;
						case 1:
							targetUnlocked = unlockedNodes[LevelTables.mapNodes[currentLayer][currentNode][5]] == 1;
							break;
						case 2:
							targetUnlocked = unlockedNodes[LevelTables.mapNodes[currentLayer][currentNode][7]] == 1;
							break;
						case 3:
							targetUnlocked = unlockedNodes[LevelTables.mapNodes[currentLayer][currentNode][9]] == 1;
							break;
						default:
							targetUnlocked = false;
							break;
						}
					}
					// A move also needs that direction's link flag to be 1.
					boolean canMove = false;
					if(targetUnlocked) {
						switch(dir) {
						case 0:
							canMove = LevelTables.mapNodes[currentLayer][currentNode][2] == 1;
							break;
						case 1:
							canMove = LevelTables.mapNodes[currentLayer][currentNode][4] == 1;
							break;
						case 2:
							canMove = LevelTables.mapNodes[currentLayer][currentNode][6] == 1;
							break;
						case 3:
							canMove = LevelTables.mapNodes[currentLayer][currentNode][8] == 1;
							break;
						default:
							canMove = false;
							break;
						}
					}
					if(canMove) {
						switch(dir) {
						case 0:
							currentNode = LevelTables.mapNodes[currentLayer][currentNode][3];
							break;
						case 1:
							currentNode = LevelTables.mapNodes[currentLayer][currentNode][5];
							break;
						case 2:
							currentNode = LevelTables.mapNodes[currentLayer][currentNode][7];
							break;
						case 3:
							currentNode = LevelTables.mapNodes[currentLayer][currentNode][9];
							break;
						default:
							break;
						}
					}
					// The node is saved before the map slides away. panelState 0 starts that
					// animation in render. Enemies made for another node are dropped, so that
					// the map's end reloads the chosen one.
					if(Keys.isPressed(32768)) {
						if(currentNode != GameData.getInstance().getNode()) {
							enemies.removeAllElements();
						}
						GameData.getInstance().setNode(currentNode);
						panelState = 0;
						return;
					}
					return;
				}
				break;
			default:
				// Play: the weapon panel updates and is unlocked on every call; held direction
				// keys lock it again with a move command, presses open the pause menu, shop or
				// inventory, and fire sets command 4.
				weaponPanel.update();
				weaponPanel.locked = false;
				if(Keys.isPressed(65536)) {
					subState = 2;
					return;
				}
				if(Keys.isPressed(32768)) {
					subState = 6;
					return;
				}
				if(Keys.isPressed(1)) {
					subState = 7;
					return;
				}
				// A fire press with no ammo in the current gun also shows a speech bubble message.
				if(Keys.isPressed(16384) || Keys.isPressed(32)) {
					weaponPanel.command = 4;
					if(WeaponPanel.ammo[WeaponPanel.curGun] <= 0) {
						SpeechBubble.instance.show("\u5b50\u5f39\u88c5\u5907\u4e2d");
					}
					return;
				}
				if(Keys.isHeld(16384) || Keys.isHeld(32)) {
					weaponPanel.command = 4;
					return;
				}
				if(Keys.isPressed(8)) {
					weaponPanel.command = 5;
					return;
				}
				if(Keys.isHeld(1024) || Keys.isHeld(4)) {
					weaponPanel.locked = true;
					weaponPanel.command = 0;
					return;
				}
				if(Keys.isHeld(2048) || Keys.isHeld(256)) {
					weaponPanel.locked = true;
					weaponPanel.command = 1;
					return;
				}
				if(Keys.isHeld(4096) || Keys.isHeld(16)) {
					// Panning stops when a background edge reaches the screen edge. With a 240 px
					// screen and a 400 px background, cameraX stays within -80 to 80. backgroundCenterX
					// changes only here, so it stays equal to the background centre.
					if(backgroundCenterX < Images.images[ResourceIds.layerBackgrounds[currentLayer]].getWidth() / 2) {
						cameraX++;
						backgroundCenterX = Screen.screenWidth / 2 + cameraX;
					}
					weaponPanel.locked = true;
					weaponPanel.command = 2;
					return;
				}
				if(Keys.isHeld(8192) || Keys.isHeld(64)) {
					if(backgroundCenterX > Screen.screenWidth - Images.images[ResourceIds.layerBackgrounds[currentLayer]].getWidth() / 2) {
						cameraX--;
						backgroundCenterX = Screen.screenWidth / 2 + cameraX;
					}
					weaponPanel.locked = true;
					weaponPanel.command = 3;
					return;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Steps menuIndex by delta and wraps within 0 to 3; a step past either end lands on the
	 * opposite end.
	 */
	private void cycleMenu(int delta) {
		menuIndex += delta;
		if(menuIndex > 3) {
			menuIndex = 0;
			return;
		}
		if(menuIndex < 0) {
			menuIndex = 3;
		}
	}

	/**
	 * Same wrap for the 12 shop items, 0 to 11.
	 */
	private void cycleItem(int delta) {
		selectedItem += delta;
		if(selectedItem < 0) {
			selectedItem = 11;
			return;
		}
		if(selectedItem > 11) {
			selectedItem = 0;
		}
	}

	/**
	 * selectedRow is the visible row of the selection within the four-row list. It is clamped to
	 * 0 to 3 and pinned to the first or last row at the ends of the list, so wrapping from 11 to 0
	 * lands on row 0.
	 */
	private void scrollItemList(int delta) {
		selectedRow += delta;
		if(selectedRow < 0) {
			selectedRow = 0;
		}
		if(selectedRow > 3) {
			selectedRow = 3;
		}
		if(selectedItem == 0) {
			selectedRow = 0;
		}
		if(selectedItem == 11) {
			selectedRow = 3;
		}
	}

	/**
	 * Wraps inventoryCursor within the usable slots: from inventorySize - 1 a step of +1 gives 0,
	 * and from 0 a step of -1 gives inventorySize - 1.
	 */
	private void moveInventoryCursor(int delta) {
		inventoryCursor += delta;
		if(inventoryCursor > inventorySize - 1) {
			inventoryCursor = 0;
			return;
		}
		if(inventoryCursor < 0) {
			inventoryCursor = inventorySize - 1;
		}
	}

	/**
	 * Wraps itemCursor to the opposite end: from 11, +1 gives 0, and from 0, -1 gives 11. The -4
	 * step is taken only from cells 4 to 11 and +4 only from 0 to 7, so neither of those wraps.
	 */
	private void moveItemCursor(int delta) {
		itemCursor += delta;
		if(itemCursor > 11) {
			itemCursor = 0;
			return;
		}
		if(itemCursor < 0) {
			itemCursor = 11;
		}
	}

	/**
	 * Closes the gap at slot by moving each later usable slot down one and setting the last usable
	 * slot to -1. With inventorySize 4, {0, -1, 3, -1} becomes {0, 3, -1, -1}. Slots at or beyond
	 * inventorySize are left as they are.
	 */
	public final void removeInventoryItem(int slot) {
		for(int i = 0; i < inventorySize; i++) {
			if(i >= slot) {
				if(i < inventorySize - 1) {
					equipped[i] = equipped[i + 1];
				} else {
					equipped[i] = -1;
				}
			}
		}
	}

	/**
	 * Advances one frame of logic: music first, then nothing while dialog phase 0 to 4 is open;
	 * otherwise the branch follows subState. In play it applies enemy attacks, removes and
	 * replaces one dead enemy, checks for a cleared node or the boss wave, and refreshes the
	 * crosshair target.
	 */
	public final void tickLogic() {
		BF_MIDlet midlet = BF_MIDlet.instance;
		if(subState == -1) {
			// Music follows ResourceIds.soundOn only during play (subState -1) and is stopped
			// in every other state. A PREFETCHED music state, a tune that has ended, triggers
			// play again.
			if(midlet.musicPlaying != ResourceIds.soundOn) {
				midlet.musicPlaying = ResourceIds.soundOn;
				if(midlet.musicPlaying) {
					SoundManager.getInstance().getMusic().play(0, 100);
				} else {
					SoundManager.getInstance().getMusic().stop();
				}
			}
			if(midlet.musicPlaying && SoundManager.getInstance().getMusic().getState() == Player.PREFETCHED) {
				SoundManager.getInstance().getMusic().play(0, 100);
			}
		} else if(midlet.musicPlaying) {
			midlet.musicPlaying = false;
			SoundManager.getInstance().getMusic().stop();
		}

		switch(phase) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			return;
		case 4:
			return;
		// Phases 5 to 7 fall through here; they are raised only in the inventory, whose subState
		// does nothing below.
		default:
			switch(subState) {
			case 0:
				return;
			case 1:
				// The title slides through titleOffsets and then holds for pauseDuration ticks
				// before play starts.
				if(titleIndex < titleOffsets.length - 1) {
					titleIndex++;
					return;
				}
				if(titleIndex == titleOffsets.length - 1) {
					if(pauseTimer < pauseDuration) {
						pauseTimer++;
						return;
					}
					titleIndex = 0;
					pauseTimer = 0;
					subState = -1;
					return;
				}
				break;
			case 2:
				switch(menuPhase) {
				case 0:
					return;
				case 1:
					return;
				case 2:
					// The sound panel slides once and stops on its last frame, while the bob keeps
					// looping.
					if(soundPanelIndex < soundPanelOffsets.length - 1) {
						soundPanelIndex++;
					}
					if(bobIndex < bobOffsets.length - 1) {
						bobIndex++;
						return;
					}
					bobIndex = 0;
					return;
				case 3:
					return;
				default:
					if(bobIndex < bobOffsets.length - 1) {
						bobIndex++;
						return;
					}
					bobIndex = 0;
					return;
				}
			case 3:
				return;
			case 4:
				return;
			case 5:
				return;
			case 6:
				return;
			case 7:
				return;
			case 9:
				return;
			case 10:
				if(markerIndex < markerOffsets.length - 1) {
					markerIndex++;
					return;
				}
				markerIndex = 0;
				return;
			default:
				weaponPanel.updateFrame();

				// Enemies that are attacking hurt the player
				for(int i = 0; i < enemies.size(); i++) {
					Turret turret = (Turret) enemies.elementAt(i);
					if(turret != null) {
						switch(turret.getLevel()) {
						case 1:
							// Which creep animations count as attacking depends on the enemy level.
							// frameEnded and animEnded must both be true as well: once, as it ends.
							if(turret.creep.currentAnim == 3 && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						case 2:
							if((turret.creep.currentAnim == 3 || turret.creep.currentAnim == 11) && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						case 3:
						case 4:
							if((turret.creep.currentAnim == 3 || turret.creep.currentAnim == 7 || turret.creep.currentAnim == 8) && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						case 5:
						case 7:
							if(turret.creep.currentAnim == 6 && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						case 6:
							if((turret.creep.currentAnim == 4 || turret.creep.currentAnim == 5) && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						case 8:
							if((turret.creep.currentAnim == 3 || turret.creep.currentAnim == 4) && turret.creep.frameEnded && turret.creep.animEnded) {
								applyDamage(i);
							}
							break;
						default:
							break;
						}
					}
				}
				// Reaching zero health switches to the game-over state, but the rest of this tick
				// still runs.
				if(weaponPanel.health <= 0) {
					subState = 4;
				}

				// Update enemies; remove the first dead one and spawn a replacement
				int i = 0;
				// Enemies before the first one with state 2 act; that one is removed, its reward
				// is added to coins and the loop stops, so at most one enemy leaves per tick. In
				// normal mode a replacement comes while activeCount is below the node's count:
				// with a count of 10 the four starters are followed by six spawns. In the boss
				// wave each kill adds one to nodeMaxCount and is replaced, unless it was at index
				// 0.
				while(i < enemies.size()) {
					Turret turret = (Turret) enemies.elementAt(i);
					if(turret.state != 2) {
						turret.act(turret.getLevel());
						i++;
						continue;
					}
					coins += LevelTables.enemyRewards[turret.getLevel() - 1];
					enemies.removeElementAt(i);
					if(spawnMode == 0) {
						nodeMaxCount++;
						if(i != 0) {
							spawnEnemy();
						}
					} else if(activeCount < LevelTables.nodeEnemyCounts[currentLayer][currentNode]) {
						spawnEnemy();
						activeCount++;
					}
					break;
				}

				// Check whether the node is cleared; the last node of layers 4 and 5 spawns the boss wave
				if((currentLayer != 4 && currentLayer != 5) || currentNode != 19) {
					// The node ends once no non-null element remains; endTime stamps the play time
					// shown on the result card.
					boolean anyLeft = false;
					for(int k = 0; k < enemies.size(); k++) {
						if(enemies.elementAt(k) != null) {
							anyLeft = true;
							break;
						}
					}
					if(!anyLeft) {
						subState = 9;
						endTime = Engine.currentTime;
					}
				} else {
					// In the boss wave the node ends as soon as element 0 has state 2.
					switch(spawnMode) {
					case 0:
						if(((Turret) enemies.elementAt(0)).state == 2) {
							subState = 9;
							endTime = Engine.currentTime;
						}
						break;
					default:
						boolean anyLeft = false;
						for(int k = 0; k < enemies.size(); k++) {
							if(enemies.elementAt(k) != null) {
								anyLeft = true;
								break;
							}
						}
						if(!anyLeft) {
							// The boss wave is five enemies: first a Turret built with
							// currentLayer + 3 (7 on layer 4, 8 on layer 5), then ones built with
							// 4, 3, 2 and 1.
							for(int k = 0; k < 5; k++) {
								if(k > 0) {
									enemies.addElement(new Turret(5 - k));
								} else {
									enemies.addElement(new Turret(currentLayer + 3));
								}
							}
							spawnMode = 0;
						}
						break;
					}
				}

				// Find an enemy that lies fully inside the crosshair
				boolean inSight = false;
				scan:
				for(int k = 0; k < enemies.size(); k++) {
					// Only levels 1 to 4 can be targeted, each tested against weakSpots[level -
					// 1]. The first enemy in list order that lies wholly inside the box wins.
					// hitIndex is static and read by markHit.
					Turret turret = (Turret) enemies.elementAt(k);
					// Enemies with state 1 or 2 are skipped.
					if(turret.state != 1 && turret.state != 2) {
						int level = turret.getLevel();
						switch(level) {
						case 1:
						case 2:
						case 3:
						case 4:
							int boxX = WeaponPanel.hitBox[0];
							int boxY = WeaponPanel.hitBox[1];
							int boxW = WeaponPanel.hitBox[2];
							int boxH = WeaponPanel.hitBox[3];
							int x = turret.weakSpots[level - 1][0];
							int y = turret.weakSpots[level - 1][1];
							int w = turret.weakSpots[level - 1][2];
							int h = turret.weakSpots[level - 1][3];
							// The weak spot must fit wholly inside the crosshair box: with a box
							// at (100, 80) sized 40 by 40, a spot at (110, 90) sized 10 by 10
							// passes, while one at (135, 90) fails because 145 exceeds 140.
							if(y >= boxY && y + h <= boxY + boxH && x >= boxX && x + w <= boxX + boxW) {
								hitIndex = k;
								inSight = true;
								break scan;
							}
							break;
						default:
							break;
						}
					}
				}
				if(!inSight) {
					hitIndex = -1;
				}

				if(inSight) {
					// setHolding is called only when the in-sight result changes, with targetInSight
					// remembering the last value.
					if(!WeaponPanel.targetInSight) {
						weaponPanel.setHolding(true);
						WeaponPanel.targetInSight = true;
					}
					return;
				}
				if(WeaponPanel.targetInSight) {
					weaponPanel.setHolding(false);
					WeaponPanel.targetInSight = false;
				}
				break;
			}
			return;
		}
	}

	public final void handleFire() {
		// drawOrder is walked back to front, the reverse of the draw order in render, so the type
		// drawn on top is tested first. A successful tryFire ends the whole shot, while a cover
		// hit lets the loop go on to the enemies.
		for(int i = drawOrder.length - 1; i >= 0; i--) {
			// The cover's hit rectangle centres its width (column 3 of the cover row) on coverX
			// plus the camera pan and rises its height (column 4) above the base y in column 2,
			// adjusted by the per-type offsets. It counts only while coverState is -1, so the
			// cover can be shot once per node.
			if(drawOrder[i] == -1) {
				// Shooting the cover object hurts the enemies around it
				if(Collision.intersects(WeaponPanel.hitBox[0], WeaponPanel.hitBox[1], WeaponPanel.hitBox[2], WeaponPanel.hitBox[3],
						coverX + cameraX - LevelTables.coverData[currentLayer][0][3] / 2 + offsetX,
						LevelTables.coverData[currentLayer][0][2] - LevelTables.coverData[currentLayer][0][4] + Screen.marginY + offsetY,
						LevelTables.coverData[currentLayer][0][3] + widthAdjust,
						LevelTables.coverData[currentLayer][0][4] + heightAdjust) && coverState == -1) {
					// Every enemy of levels 1 to 5 loses 20 energy and of levels 7 and 8 loses 10,
					// with updateState called after each change; level 6 is untouched. coverState
					// 0 starts the explosion that render plays.
					for(int j = 0; j < enemies.size(); j++) {
						Turret turret = (Turret) enemies.elementAt(j);
						int level = turret.getLevel();
						switch(level) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							turret.energy -= 20;
							turret.updateState(level);
							coverState = 0;
							break;
						case 7:
						case 8:
							turret.energy -= 10;
							turret.updateState(level);
							coverState = 0;
							break;
						default:
							break;
						}
					}
				}
			} else {
				// The first enemy of this type whose tryFire succeeds counts a hit and ends the
				// shot.
				for(int j = 0; j < enemies.size(); j++) {
					Turret turret = (Turret) enemies.elementAt(j);
					if(turret.getLevel() == drawOrder[i] && turret.tryFire(drawOrder[i])) {
						hitCount++;
						return;
					}
				}
			}
		}
	}

	private void applyDamage(int index) {
		if(weaponPanel.health > 0) {
			// Damage is divided by (inventory[10] + 2) / 2 in integer maths. Not owned (0) or
			// owned (1) gives divisor 1, equipped (2) gives 2, so an enemy damage of 12 becomes 6
			// only while item 10 is equipped. It is subtracted only while health is
			// positive, but one hit can still take it below zero.
			weaponPanel.health -= LevelTables.enemyDamage[((Turret) enemies.elementAt(index)).getLevel() - 1] / ((inventory[10] + 2) / 2);
		}
		// The hit flash restarts even when health was already zero or below.
		weaponPanel.flashIndex = 0;
		weaponPanel.flashState = 0;
	}

	/**
	 * Adds an enemy built from rollDice, then reorders the whole list by descending getY with an
	 * exchange sort. render draws each type from the list's end back to its start, so enemies with
	 * larger y are drawn later, on top of those with smaller y.
	 */
	private void spawnEnemy() {
		enemies.addElement(new Turret(rollDice()));
		// Sort by y, largest first
		for(int j = 0; j < enemies.size() - 1; j++) {
			for(int k = j + 1; k < enemies.size(); k++) {
				if(((Turret) enemies.elementAt(j)).getY() < ((Turret) enemies.elementAt(k)).getY()) {
					tmpSprite = (Turret) enemies.elementAt(j);
					enemies.setElementAt(enemies.elementAt(k), j);
					enemies.setElementAt(tmpSprite, k);
				}
			}
		}
	}

	/**
	 * Rerolls until the value differs from the levels of three existing enemies. It runs inside
	 * spawnEnemy before the new Turret is added, right after a removal: in normal play four minus
	 * one leaves indices 0 to 2; in the boss wave five minus one leaves four, of which indices 1
	 * to 3 are checked, and 6 is refused as well.
	 */
	private int rollDice() {
		if(spawnMode == 0) {
			do {
				dice = Engine.random(6) + 1;
			} while(dice == 6 || dice == ((Turret) enemies.elementAt(3)).getLevel()
					|| dice == ((Turret) enemies.elementAt(1)).getLevel()
					|| dice == ((Turret) enemies.elementAt(2)).getLevel());
		} else {
			do {
				dice = Engine.random(6) + 1;
			} while(dice == ((Turret) enemies.elementAt(0)).getLevel()
					|| dice == ((Turret) enemies.elementAt(1)).getLevel()
					|| dice == ((Turret) enemies.elementAt(2)).getLevel());
		}
		return dice;
	}

	/**
	 * Kills the enemy that tickLogic found in the crosshair: state 1 and energy 0, counted as an
	 * instant kill. Returns false when no enemy is targeted, hitIndex lies past the list, or the
	 * target is level 6.
	 */
	public final boolean markHit() {
		for(int i = 0; i < enemies.size(); i++) {
			if(hitIndex == i && ((Turret) enemies.elementAt(i)).getLevel() != 6) {
				Turret turret = (Turret) enemies.elementAt(i);
				turret.state = 1;
				turret.energy = 0;
				instantKillCount++;
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws back to front: background and props shifted by cameraX, cover and enemies in
	 * drawOrder, foreground props, the weapon panel, the fixed bottom icons, then the subState
	 * screen and any dialog. It also advances the cover explosion, card slides, story scroll,
	 * result card and map exit, and can change subState, so it carries part of the screen's logic.
	 */
	public final void render(Graphics graphics) {
		Engine.clearScreen(graphics);
		Draw.drawImage(graphics, Images.images[ResourceIds.layerBackgrounds[currentLayer]], Screen.screenWidth / 2 + cameraX, Screen.screenHeight / 2, 3);
		if(backgroundPropSet >= 0) {
			for(int i = 0; i < ResourceIds.backgroundProps[currentLayer][backgroundPropSet].length; i++) {
				Draw.drawImage(graphics, Images.images[ResourceIds.backgroundProps[currentLayer][backgroundPropSet][i][2]],
						ResourceIds.backgroundProps[currentLayer][backgroundPropSet][i][0] + cameraX, ResourceIds.backgroundProps[currentLayer][backgroundPropSet][i][1], 3);
			}
		}

		// Cover explosion animation
		switch(coverState) {
		// The explosion advances one frame per render; after the last frame coverState 1 hides the
		// cover for the rest of the node.
		case 0:
			if(flashIndex < flashFrames.length - 1) {
				flashIndex++;
				break;
			}
			coverState = 1;
			break;
		default:
			break;
		}
		// Types are drawn in drawOrder, and within a type from the list end back to the
		// start.
		for(int i = 0; i < drawOrder.length; i++) {
			if(drawOrder[i] == -1) {
				switch(coverState) {
				case 0:
					Engine.sprites.drawFrame(graphics, Images.images[ResourceIds.coverImages[LevelTables.coverData[currentLayer][0][0]]], coverX + cameraX,
							LevelTables.coverData[currentLayer][0][2] + Screen.marginY, flashFrames[flashIndex], 5, 3);
					break;
				case 1:
					break;
				default:
					Engine.sprites.drawFrame(graphics, Images.images[ResourceIds.coverImages[LevelTables.coverData[currentLayer][0][0]]], coverX + cameraX,
							LevelTables.coverData[currentLayer][0][2] + Screen.marginY, 0, 5, 3);
					break;
				}
			} else {
				for(int j = enemies.size() - 1; j >= 0; j--) {
					Turret turret = (Turret) enemies.elementAt(j);
					if(turret.getLevel() == drawOrder[i]) {
						turret.draw(graphics, turret.getLevel());
					}
				}
			}
		}

		if(foregroundPropSet >= 0) {
			for(int i = 0; i < ResourceIds.foregroundProps[currentLayer][foregroundPropSet].length; i++) {
				Draw.drawImage(graphics, Images.images[ResourceIds.foregroundProps[currentLayer][foregroundPropSet][i][2]],
						ResourceIds.foregroundProps[currentLayer][foregroundPropSet][i][0] + cameraX, ResourceIds.foregroundProps[currentLayer][foregroundPropSet][i][1], 3);
			}
		}
		// The weapon panel shows only during play with no dialog open.
		if(subState == -1 && phase == -1) {
			weaponPanel.paint(graphics);
		}
		Draw.drawImage(graphics, Images.images[26], Screen.marginX + 2, Screen.screenHeight - Screen.marginY - 2, 36);
		Draw.drawImage(graphics, Images.images[27], Screen.screenWidth - Screen.marginX - 2, Screen.screenHeight - Screen.marginY - 2, 40);
		Draw.drawImage(graphics, Images.images[57], Screen.screenWidth / 2, Screen.screenHeight - Screen.marginY - 2, 33);

		int centerX = Screen.screenWidth / 2;
		int centerY = Screen.screenHeight / 2;
		switch(subState) {
		case 0:
		case 1:
		case 2:
		case 9:
			// Story, title, pause menu and result screens get a tiled backdrop over the scene.
			SpeechBubble.tileBackground(graphics, Images.images[9]);
			break;
		case 6:
			// Shop slide: state -1 counts shopTimer up to 24, state 0 holds it, state 1 counts it
			// down to 0 and then returns to play. The card x is the centre minus the offset, so it
			// comes in from the left and leaves the same way.
			switch(shopState) {
			case 0:
				break;
			case 1:
				if(shopTimer > 0) {
					shopTimer--;
					break;
				}
				shopTimer = 0;
				subState = -1;
				shopState = -1;
				break;
			default:
				if(shopTimer < shopSlideOffsets.length - 1) {
					shopTimer++;
					break;
				}
				shopState = 0;
				break;
			}
			SpeechBubble.instance.drawCard(graphics, centerX - shopSlideOffsets[shopTimer], centerY, 0);
			break;
		case 7:
			// Same slide for the inventory card, which adds its offset and so comes in from the
			// right.
			switch(inventoryState) {
			case 0:
				break;
			case 1:
				if(inventoryTimer > 0) {
					inventoryTimer--;
					break;
				}
				inventoryTimer = 0;
				inventoryState = -1;
				subState = -1;
				break;
			default:
				if(inventoryTimer < inventorySlideOffsets.length - 1) {
					inventoryTimer++;
					break;
				}
				inventoryState = 0;
				break;
			}
			SpeechBubble.instance.drawCard(graphics, centerX + inventorySlideOffsets[inventoryTimer], centerY, 1);
			break;
		default:
			break;
		}

		switch(subState) {
		case 0: {
			// Scrolling story text
			int left = 40 + Screen.marginX;
			int top = Screen.screenHeight / 2 - 20;
			// The screen is cleared again so the story page replaces the scene drawn above; the
			// clip keeps the text inside a box 145 px high.
			Engine.clearScreen(graphics);
			Draw.drawImage(graphics, Images.images[ResourceIds.storyImages[currentLayer]], Screen.screenWidth / 2, Screen.screenHeight / 2 - 40, 33);
			graphics.setClip(left, top, Screen.screenWidth - left * 2, 145);
			Engine.textScroller.drawGradientText(graphics, GameConfig.storyTexts[currentLayer], left, top + textScroll + 20, Screen.screenWidth - left * 2, 200,
					GameConfig.colorLightGray, GameConfig.colorGray, 0, 0);
			textBounds = Engine.textScroller.getPageInfo(0);
			// The text rises 2 px per frame until textScroll is no longer above -textBounds[2]
			// times the font height. With textBounds[2] of 8 and a 12 px font that is -96, so from
			// 130 it moves for 113 frames and the title starts on the next one.
			if(textScroll > -textBounds[2] * Engine.font.getHeight(graphics)) {
				textScroll--;
				textScroll--;
			} else {
				subState = 1;
				textScroll = 0;
			}
			graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
			Draw.drawImage(graphics, Images.images[31], Screen.screenWidth - 5 - Screen.marginX, Screen.screenHeight - 5 - Screen.marginY, 40);
			break;
		}
		case 1: {
			int y = Screen.screenHeight / 2 - 20;
			// The image and its layer frame slide in from the left with titleOffsets, while the
			// mission title text comes in from the right by the same offset.
			Draw.drawImage(graphics, Images.images[10], titleOffsets[titleIndex] + Screen.marginX, y, 3);
			Engine.sprites.drawFrame(graphics, Images.images[11], titleOffsets[titleIndex] + Screen.marginX, y, currentLayer, 6, 3);
			graphics.setColor(255, 255, 255);
			// The shift binds after the addition, so this is (offset + marginX) * 2. An offset of
			// 20 with margin 5 gives x = 50.
			graphics.fillRect(titleOffsets[titleIndex] + Screen.marginX << 1, y, 50, 2);
			Engine.font.drawString(graphics, GameConfig.missionTitles[currentLayer], Screen.screenWidth - titleOffsets[titleIndex] - Screen.marginX,
					y + Images.images[10].getHeight() / 2 + 10, 17, GameConfig.colorLightGray, GameConfig.colorGray);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(Screen.screenWidth - (titleOffsets[titleIndex] + Screen.marginX << 1) - 50,
					y + Images.images[10].getHeight() / 2 + 10, 50, 2);
			break;
		}
		case 2:
			// The help and sound pages draw a panel first.
			switch(menuPhase) {
			case 1:
			case 2:
				SpeechBubble.drawPanel(graphics, GameConfig.colorTeal, GameConfig.colorGreen, GameConfig.colorSilver, GameConfig.colorDarkGray, 10, 10);
				break;
			default:
				break;
			}
			switch(menuPhase) {
			case 0:
			case 3:
				break;
			case 1:
				Engine.sprites.drawFrame(graphics, Images.images[12], Screen.screenWidth / 2, Screen.screenHeight / 2 - 120, 1, 4, 3);
				Engine.sprites.drawFrame(graphics, Images.images[7], Screen.screenWidth - 20 - Screen.marginX, Screen.screenHeight - 20 - Screen.marginY, 1, 2, 40);
				Engine.textScroller.drawGradientText(graphics,
						"\u5bfc\u822a\u952e\u4e0a\u548c\u6570\u5b572\u53f7\u952e\u4e3a\u5411\u4e0a\u79fb\u52a8,\u5bfc\u822a\u952e\u4e0b\u548c\u6570\u5b578\u53f7\u952e\u4e3a\u5411\u4e0b\u79fb\u52a8,\u5bfc\u822a\u952e\u5de6\u548c\u6570\u5b574\u53f7\u952e\u4e3a\u5411\u5de6\u79fb\u52a8,\u5bfc\u822a\u952e\u53f3\u548c\u6570\u5b576\u53f7\u952e\u4e3a\u5411\u53f3\u79fb\u52a8,\u9009\u62e9\u952e\u548c\u6570\u5b575\u53f7\u952e\u4e3a\u5f00\u706b,\u5728\u88c5\u5907\u6709\u4e24\u628a\u6b66\u5668\u7684\u65f6\u5019\u6570\u5b573\u53f7\u952e\u4e3a\u6362\u67aa",
						25 + Screen.marginX, 60 + Screen.marginY, Screen.screenWidth - 2 * (25 + Screen.marginX), 220,
						GameConfig.colorLightGray, GameConfig.colorGray, 1, 0);
				break;
			case 2:
				SpeechBubble.drawPanelIcons(graphics, Screen.screenWidth / 2, Screen.screenHeight / 2 - 40 + bobOffsets[bobIndex],
						soundPanelOffsets[soundPanelIndex] + Screen.marginX, Screen.screenHeight - 20 - Screen.marginY,
						Screen.screenWidth - soundPanelOffsets[soundPanelIndex] - Screen.marginX, Screen.screenHeight - 20 - Screen.marginY);
				break;
			default: {
				int menuX = Screen.screenWidth / 2;
				int menuY = (Screen.screenHeight - Images.images[12].getHeight()) / 2 - 10;
				Draw.drawTransformed(graphics, Images.images[43], menuX, menuY + 144 - 180, 17, Sprite.TRANS_ROT180);
				Draw.drawImage(graphics, Images.images[50], menuX - 60, menuY, 33);
				Engine.sprites.drawFrame(graphics, Images.images[7], menuX - 25, menuY - 24 + 144, 0, 2, 24);
				Engine.sprites.drawFrame(graphics, Images.images[7], menuX + 25, menuY - 24 + 144, 1, 2, 20);
				// Entry rows are 28 px apart; only the highlighted one is shifted by the bob, and
				// arrow images bracket it on both sides.
				for(int k = 0; k < 4; k++) {
					if(k == menuIndex) {
						Engine.sprites.drawFrame(graphics, Images.images[12], menuX + bobOffsets[bobIndex], menuY + k * 28 + 10, k, 4, 3);
					} else {
						Engine.sprites.drawFrame(graphics, Images.images[12], menuX, menuY + k * 28 + 10, k, 4, 3);
					}
				}
				Draw.drawImage(graphics, Images.images[8], menuX - Images.images[12].getWidth() / 2, menuY + menuIndex * 28 + 10, 10);
				Draw.drawTransformed(graphics, Images.images[8], menuX + Images.images[12].getWidth() / 2, menuY + menuIndex * 28 + 10, 6, Sprite.TRANS_MIRROR);
				break;
			}
			}
			break;
		case 3: {
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2 - 60;
			SpeechBubble.instance.drawArrows(graphics, x, y + 60, true, false);
			Draw.drawImage(graphics, Images.images[56], x, y + 30, 17);
			break;
		}
		case 4: {
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2 - 60;
			SpeechBubble.instance.drawArrows(graphics, x, y + 60, false, true);
			// 47 + subState - 4 picks image 47 here and 48 for subState 5.
			Draw.drawImage(graphics, Images.images[47 + subState - 4], x - 60, y + 5, 17);
			break;
		}
		case 5: {
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2 - 60;
			SpeechBubble.instance.drawArrows(graphics, x, y + 60, false, true);
			Draw.drawImage(graphics, Images.images[47 + subState - 4], x, y + 30, 17);
			break;
		}
		case 6:
			// Shop
			if(shopState == 0) {
				Draw.drawImage(graphics, Images.images[77], 15 + Screen.screenWidth / 2, 48 + Screen.marginY, 10);
				Engine.sprites.drawNumber(graphics, Images.images[78], coins, 15 + Screen.screenWidth / 2, 48 + Screen.marginY, 0, 6);
				Draw.drawTransformed(graphics, Images.images[23], 28 + (Images.images[36].getWidth() << 1) + 4 + Screen.marginX,
						71 + Screen.marginY, 20, Sprite.TRANS_ROT180);
				Draw.drawImage(graphics, Images.images[23], 28 + (Images.images[36].getWidth() << 1) + 4 + Screen.marginX,
						67 + Screen.marginY + Images.images[23].getHeight(), 20);
				Draw.drawImage(graphics, Images.images[25], 28 + (Images.images[36].getWidth() << 1) + 4 + Screen.marginX,
						75 + selectedItem * 15 + Screen.marginY - 4, 20);
				for(int k = 0; k < 4; k++) {
					Draw.drawImage(graphics, Images.images[36], 28 + Screen.marginX,
							75 + Screen.marginY + k * (Images.images[36].getHeight() + 5), 20);
					Draw.drawTransformed(graphics, Images.images[36], 28 + Images.images[36].getWidth() + Screen.marginX,
							75 + Screen.marginY + k * (Images.images[36].getHeight() + 5), 20, Sprite.TRANS_MIRROR);
				}
				Draw.drawImage(graphics, Images.images[79], 28 + Screen.marginX,
						75 + Screen.marginY + 4 * (Images.images[36].getHeight() + 5) + 15, 20);
				Draw.drawTransformed(graphics, Images.images[79], 28 + Images.images[79].getWidth() + Screen.marginX,
						75 + Screen.marginY + 4 * (Images.images[36].getHeight() + 5) + 15, 20, Sprite.TRANS_MIRROR);
				// The clip covers exactly four rows, so items scrolled above or below the list are
				// hidden.
				graphics.setClip(28 + Screen.marginX, 75 + Screen.marginY - 2, Images.images[36].getWidth() << 1,
						4 * (Images.images[36].getHeight() + 5));
				// Each row sits at k - selectedItem + selectedRow, and the clip hides rows
				// outside 0 to 3. With selectedItem 6 and selectedRow 2, item 4 is row 0 and
				// item 7 is row 3.
				for(int k = 0; k < GameConfig.shopItems.length; k++) {
					if(k == selectedItem) {
						// Column 0 of a shopItems row is the name, column 1 the description shown
						// under the list and column 2 the price; the selected row is drawn in
						// yellow with bracket images.
						Engine.font.drawString(graphics, GameConfig.shopItems[k][0], 31 + Screen.marginX,
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2 - Engine.font.getHeight(graphics) / 2, 20,
								GameConfig.colorYellow, GameConfig.colorMaroon);
						Engine.font.drawString(graphics, GameConfig.shopItems[k][2],
								28 + Screen.marginX + (Images.images[36].getWidth() << 1) - 3,
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2 - Engine.font.getHeight(graphics) / 2, 24,
								GameConfig.colorYellow, GameConfig.colorMaroon);
						Draw.drawImage(graphics, Images.images[147], 28 + Screen.marginX,
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2, 6);
						Draw.drawTransformed(graphics, Images.images[147], 28 + Screen.marginX - 4 + Images.images[147].getWidth(),
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2, 6, Sprite.TRANS_MIRROR);
					} else {
						Engine.font.drawString(graphics, GameConfig.shopItems[k][0], 28 + Screen.marginX + 3,
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2 - Engine.font.getHeight(graphics) / 2, 20,
								GameConfig.colorLightGray, GameConfig.colorGray);
						Engine.font.drawString(graphics, GameConfig.shopItems[k][2],
								28 + Screen.marginX + (Images.images[36].getWidth() << 1) - 3,
								75 + Screen.marginY + (k - selectedItem + selectedRow) * (Images.images[36].getHeight() + 5)
								+ Images.images[36].getHeight() / 2 - Engine.font.getHeight(graphics) / 2, 24,
								GameConfig.colorLightGray, GameConfig.colorGray);
					}
				}
				graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				Engine.font.drawString(graphics, GameConfig.shopItems[selectedItem][1],
						28 + Screen.marginX + Images.images[79].getWidth(),
						75 + Screen.marginY + 4 * (Images.images[36].getHeight() + 5) + 15
						+ Images.images[79].getHeight() / 2 - Engine.font.getHeight(graphics) / 2, 17,
						GameConfig.colorLightGray, GameConfig.colorGray);
			}
			break;
		case 7:
			// Inventory
			if(inventoryState == 0) {
				int width = Images.images[80].getWidth();
				int height = Images.images[80].getHeight();
				Draw.drawImage(graphics, Images.images[28], 30 + Screen.marginX - 5 + 12, Screen.screenHeight / 2, 3);
				int slotX = Screen.screenWidth / 2 - 80;
				int slotY = Screen.screenHeight / 2 - 80 + 4;
				for(int k = 0; k < 6; k++) {
					Draw.drawImage(graphics, Images.images[80], slotX + k * (width + 5), slotY, 3);
					// Slots past inventorySize get an overlay image; filled slots show the item's
					// icon.
					if(inventorySize - 1 < k) {
						Draw.drawImage(graphics, Images.images[84], slotX + k * (width + 5), slotY, 3);
					}
					if(equipped[k] != -1) {
						Draw.drawImage(graphics, Images.images[ResourceIds.itemIcons[equipped[k]]], slotX + k * (width + 5), slotY, 3);
					}
				}
				if(selectMode == 0) {
					Draw.drawImage(graphics, Images.images[85], slotX + inventoryCursor * (width + 5), slotY, 40);
					Draw.drawTransformed(graphics, Images.images[85], slotX + inventoryCursor * (width + 5), slotY, 36, Sprite.TRANS_MIRROR);
					Draw.drawTransformed(graphics, Images.images[85], slotX + inventoryCursor * (width + 5), slotY, 20, Sprite.TRANS_ROT180);
					Draw.drawTransformed(graphics, Images.images[85], slotX + inventoryCursor * (width + 5), slotY, 24, Sprite.TRANS_MIRROR_ROT180);
				}
				if(selectMode == 2) {
					graphics.setColor(255, 0, 0);
					graphics.drawRect(slotX - 13 + inventoryCursor * (width + 5), slotY - 26, 26, 26);
					graphics.drawRect(slotX - 13 + inventoryCursor * (width + 5), slotY, 26, 26);
					if(uninstallToggle) {
						Engine.font.drawString(graphics, GameConfig.uninstallLabels[0], slotX + inventoryCursor * (width + 5),
								slotY - 13 - Engine.font.getHeight(graphics) / 2, 17, GameConfig.colorYellow, GameConfig.colorMaroon);
						Engine.font.drawString(graphics, GameConfig.uninstallLabels[1], slotX + inventoryCursor * (width + 5),
								slotY + 13 - Engine.font.getHeight(graphics) / 2, 17, GameConfig.colorLightGray, GameConfig.colorGray);
					} else {
						Engine.font.drawString(graphics, GameConfig.uninstallLabels[0], slotX + inventoryCursor * (width + 5),
								slotY - 13 - Engine.font.getHeight(graphics) / 2, 17, GameConfig.colorLightGray, GameConfig.colorGray);
						Engine.font.drawString(graphics, GameConfig.uninstallLabels[1], slotX + inventoryCursor * (width + 5),
								slotY + 13 - Engine.font.getHeight(graphics) / 2, 17, GameConfig.colorYellow, GameConfig.colorMaroon);
					}
				}
				int boxX = Screen.screenWidth / 2 + 10 - 10 + 7;
				int boxY = Screen.screenHeight / 2 + 5;
				Draw.drawImage(graphics, Images.images[13], boxX, boxY, 40);
				Draw.drawTransformed(graphics, Images.images[13], boxX, boxY, 36, Sprite.TRANS_MIRROR);
				Draw.drawTransformed(graphics, Images.images[13], boxX, boxY, 20, Sprite.TRANS_ROT180);
				Draw.drawTransformed(graphics, Images.images[13], boxX, boxY, 24, Sprite.TRANS_MIRROR_ROT180);
				for(int row = 0; row < 3; row++) {
					for(int col = 0; col < 4; col++) {
						Draw.drawImage(graphics, Images.images[80], boxX - 50 + col * (width + 7), slotY + 47 + row * (height + 7), 3);
					}
				}
				// Owned items (value 1) show in the grid; only items 0 to 10 are drawn, so item
				// 11, the slot purchase, never appears.
				for(int k = 0; k < 11; k++) {
					if(inventory[k] == 1) {
						Draw.drawImage(graphics, Images.images[ResourceIds.itemIcons[k]],
								boxX - 50 + k % 4 * (width + 7), slotY + 47 + k / 4 * (height + 7), 3);
					}
				}
				// Cell k sits at column k % 4 and row k / 4, so cell 6 is column 2 of row 1.
				int cursorX = boxX - 50 + itemCursor % 4 * (width + 7);
				int cursorY = slotY + 47 + itemCursor / 4 * (height + 7);
				if(selectMode == 1) {
					Draw.drawImage(graphics, Images.images[85], cursorX, cursorY, 40);
					Draw.drawTransformed(graphics, Images.images[85], cursorX, cursorY, 36, Sprite.TRANS_MIRROR);
					Draw.drawTransformed(graphics, Images.images[85], cursorX, cursorY, 20, Sprite.TRANS_ROT180);
					Draw.drawTransformed(graphics, Images.images[85], cursorX, cursorY, 24, Sprite.TRANS_MIRROR_ROT180);
				}
				if(selectMode == 3 || selectMode == 4) {
					graphics.setColor(255, 0, 0);
					graphics.drawRect(cursorX - 13, cursorY - 26, 26, 26);
					graphics.drawRect(cursorX - 13, cursorY, 26, 26);
					if(selectMode == 3) {
						if(equipToggle) {
							Engine.font.drawString(graphics, GameConfig.equipLabels[0], cursorX, cursorY - 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorYellow, GameConfig.colorMaroon);
							Engine.font.drawString(graphics, GameConfig.equipLabels[1], cursorX, cursorY + 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorLightGray, GameConfig.colorGray);
						} else {
							Engine.font.drawString(graphics, GameConfig.equipLabels[0], cursorX, cursorY - 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorLightGray, GameConfig.colorGray);
							Engine.font.drawString(graphics, GameConfig.equipLabels[1], cursorX, cursorY + 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorYellow, GameConfig.colorMaroon);
						}
					}
					if(selectMode == 4) {
						if(useToggle) {
							Engine.font.drawString(graphics, GameConfig.useLabels[0], cursorX, cursorY - 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorYellow, GameConfig.colorMaroon);
							Engine.font.drawString(graphics, GameConfig.useLabels[1], cursorX, cursorY + 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorLightGray, GameConfig.colorGray);
						} else {
							Engine.font.drawString(graphics, GameConfig.useLabels[0], cursorX, cursorY - 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorLightGray, GameConfig.colorGray);
							Engine.font.drawString(graphics, GameConfig.useLabels[1], cursorX, cursorY + 13 - Engine.font.getHeight(graphics) / 2, 17,
									GameConfig.colorYellow, GameConfig.colorMaroon);
						}
					}
				}
				Draw.drawImage(graphics, Images.images[79], boxX - 10 + 10, boxY + 5 + Images.images[13].getHeight(), 24);
				Draw.drawTransformed(graphics, Images.images[79], boxX - 10, boxY + 5 + Images.images[13].getHeight(), 20, Sprite.TRANS_MIRROR);
				// In slot mode and the uninstall prompt the caption names the equipped item under
				// the slot cursor; in grid mode and the item prompts it names the owned item under
				// the grid cursor.
				if(selectMode != 1 && selectMode != 3 && selectMode != 4) {
					if(equipped[inventoryCursor] != -1) {
						Engine.font.drawString(graphics, GameConfig.shopItems[equipped[inventoryCursor]][0], boxX - 10,
								boxY + 5 + Images.images[13].getHeight() + (Images.images[79].getHeight() - Engine.font.getHeight(graphics)) / 2, 17,
								GameConfig.colorLightGray, GameConfig.colorGray);
					}
				} else if(inventory[itemCursor] == 1) {
					Engine.font.drawString(graphics, GameConfig.shopItems[itemCursor][0], boxX - 10,
							boxY + 5 + Images.images[13].getHeight() + (Images.images[79].getHeight() - Engine.font.getHeight(graphics)) / 2, 17,
							GameConfig.colorLightGray, GameConfig.colorGray);
				}
			}
			break;
		case 9: {
			// Node result screen
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2 - 60;
			// Result card: -1 slides in, 0 waits, 1 slides out and then picks the next state. The
			// last node leads to subState 3 while layers remain or 5 after the last layer; any
			// other node is marked cleared and saved, and the map returns.
			switch(introState) {
			case 0:
				break;
			case 1:
				if(introTimer > 0) {
					introTimer--;
					break;
				}
				introTimer = 0;
				introState = -1;
				if(currentNode >= nodeCount - 1) {
					if(currentLayer < layerCount - 1) {
						subState = 3;
						break;
					}
					subState = 5;
					break;
				}
				unlockedNodes[currentNode] = 1;
				nodeTouched[currentNode] = 1;
				GameData.getInstance().setUnlockedNodes(unlockedNodes);
				subState = 10;
				break;
			default:
				if(introTimer < introOffsets.length - 1) {
					introTimer++;
					break;
				}
				introState = 0;
				break;
			}
			int top = y - introOffsets[introTimer];
			int width = Images.images[63].getWidth();
			int digitWidth = Images.images[64].getWidth() / 5;
			// Elapsed milliseconds become h:m:s once per card: 3,725,000 ms is 3725 s, giving 5 s,
			// 2 min and 1 h.
			if(!timeComputed) {
				seconds = (int) (endTime - startTime) / 1000 % 60;
				minutes = (int) (endTime - startTime) / 1000 / 60 % 60;
				hours = (int) (endTime - startTime) / 1000 / 60 / 60 % 60;
				timeComputed = true;
			}
			if(!rankComputed) {
				// The rank depends only on the last digit of the node's enemy count: 27 ends in 7
				// and gives rankIndex 1, while 30 gives 3.
				switch(LevelTables.nodeEnemyCounts[currentLayer][currentNode] % 10) {
				case 0:
				case 1:
				case 2:
					rankIndex = 3;
					break;
				case 3:
				case 4:
				case 5:
					rankIndex = 2;
					break;
				case 6:
				case 7:
					rankIndex = 1;
					break;
				case 8:
				case 9:
					rankIndex = 0;
					break;
				default:
					break;
				}
				rankComputed = true;
			}
			Draw.drawImage(graphics, Images.images[40], x, top + 60, 3);
			Engine.sprites.drawFrame(graphics, Images.images[7], x - 90, top + 140, 0, 2, 36);
			Draw.drawImage(graphics, Images.images[46], x - 60, top - 40, 17);
			for(int k = 0; k < 4; k++) {
				Draw.drawImage(graphics, Images.images[ResourceIds.statLabelImages[k]], x - 5, top + 20 + k * 18, 10);
				Engine.sprites.drawFrame(graphics, Images.images[63], x - 5, top + 20 + k * 18, 0, 2, 6);
			}
			// shots is reset to 0 in resetState, so it is raised to 1 here to keep the
			// percentage from dividing by zero. With 1, the shown value is hitCount * 100.
			if(shots == 0) {
				shots = 1;
			}
			// Accuracy as a whole percent: 15 hits from 20 shots show 75.
			Engine.sprites.drawNumber(graphics, Images.images[64], hitCount * 100 / shots, x + 25, top + 20, 1, 10);
			Engine.sprites.drawFrame(graphics, Images.images[63], x + 25, top + 20, 1, 2, 6);
			Engine.sprites.drawNumber(graphics, Images.images[64], nodeMaxCount, x + 25, top + 20 + 18, 1, 10);
			Engine.sprites.drawNumber(graphics, Images.images[64], instantKillCount, x + 25, top + 20 + 36, 1, 10);
			// The time row is hours, a separator frame, minutes, a separator and seconds, each
			// number two digits wide, spaced by the separator width and digitWidth.
			Engine.sprites.drawNumberDigits(graphics, Images.images[64], hours, x + 25, top + 20 + 54, 1, 2, 10);
			Engine.sprites.drawFrame(graphics, Images.images[63], x + 25 + width, top + 20 + 54, 0, 2, 10);
			Engine.sprites.drawNumberDigits(graphics, Images.images[64], minutes, x + 25 + width + digitWidth, top + 20 + 54, 1, 2, 10);
			Engine.sprites.drawFrame(graphics, Images.images[63], x + 25 + width * 2 + digitWidth, top + 20 + 54, 0, 2, 10);
			Engine.sprites.drawNumberDigits(graphics, Images.images[64], seconds, x + 25 + width * 2 + digitWidth * 2, top + 20 + 54, 1, 2, 10);
			Draw.drawImage(graphics, Images.images[65], x + 50, top + 93, 24);
			Draw.drawImage(graphics, Images.images[ResourceIds.rankImages[rankIndex]], x + 55, top + 93, 20);
			break;
		}
		case 10: {
			// Map screen
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2;
			switch(panelState) {
			// Map exit: the map slides down by panelOffsets, then state 1 draws the shrinking
			// tiled bands and enters play.
			case 0:
				renderMap(graphics, x, y + panelOffsets[panelIndex]);
				if(panelIndex < panelOffsets.length - 1) {
					panelIndex++;
					break;
				}
				panelIndex = panelOffsets.length - 1;
				panelState = 1;
				break;
			// Two tiled halves close toward the middle at 4 px per frame. A 320 px screen takes 40
			// frames. State is reset only when no enemies are left; else only the map's slide is,
			// so that the map waits for a choice when it returns after the node.
			case 1:
				graphics.setClip(0, 0, Screen.screenWidth, clipHeight);
				SpeechBubble.tileBackground(graphics, Images.images[9]);
				graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				graphics.setClip(0, Screen.screenHeight - clipHeight, Screen.screenWidth, clipHeight);
				SpeechBubble.tileBackground(graphics, Images.images[9]);
				graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				if(clipHeight > 4) {
					clipHeight -= 4;
					break;
				}
				clipHeight = 0;
				subState = -1;
				if(enemies.size() == 0) {
					resetState();
					weaponPanel.reset();
				} else {
					panelState = -1;
					panelIndex = 0;
					clipHeight = Screen.screenHeight / 2;
				}
				break;
			default:
				renderMap(graphics, x, y + panelOffsets[panelIndex]);
				Draw.drawImage(graphics, Images.images[108], x, y - 110 + markerOffsets[markerIndex], 3);
				Draw.drawImage(graphics, Images.images[106], x, y + 110, 3);
				Engine.sprites.drawFrame(graphics, Images.images[33], 3 + Screen.marginX, Screen.screenHeight - 2 - Screen.marginY, 0, 2, 36);
				break;
			}
			break;
		}
		default:
			break;
		}

		// Dialog phases 1 to 7 cover the scene with the tiled backdrop and a frame image before
		// their own text image.
		switch(phase) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			SpeechBubble.tileBackground(graphics, Images.images[9]);
			Draw.drawImage(graphics, Images.images[38], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
			break;
		default:
			break;
		}
		switch(phase) {
		case 0: {
			int x = Screen.screenWidth / 2;
			int y = Screen.screenHeight / 2 - 40;
			SpeechBubble.instance.drawArrows(graphics, x, y + 40, true, true);
			Draw.drawImage(graphics, Images.images[49], x, y + 10, 17);
			break;
		}
		case 1:
		case 2:
			// 81 + phase - 1 picks image 81 for phase 1, 82 for phase 2 and 83 for phase 3.
			Draw.drawImage(graphics, Images.images[81 + phase - 1], Screen.screenWidth / 2, Screen.screenHeight / 2, 33);
			Engine.sprites.drawFrame(graphics, Images.images[33], Screen.screenWidth / 2 + Images.images[38].getWidth() / 2 - 5,
					Screen.screenHeight / 2 + Images.images[38].getHeight() / 2 - 10, 1, 2, 40);
			break;
		case 3:
			Draw.drawImage(graphics, Images.images[81 + phase - 1], Screen.screenWidth / 2, Screen.screenHeight / 2, 33);
			Engine.sprites.drawFrame(graphics, Images.images[33], Screen.screenWidth / 2 - Images.images[38].getWidth() / 2 + 5,
					Screen.screenHeight / 2 + Images.images[38].getHeight() / 2 - 5, 0, 2, 36);
			break;
		case 4:
			Draw.drawImage(graphics, Images.images[97], Screen.screenWidth / 2, Screen.screenHeight / 2 - 5, 33);
			Engine.sprites.drawFrame(graphics, Images.images[33], Screen.screenWidth / 2 + Images.images[38].getWidth() / 2 - 5,
					Screen.screenHeight / 2 + Images.images[38].getHeight() / 2 - 5, 1, 2, 40);
			break;
		case 5:
		case 6:
			// 98 + phase - 5 picks image 98 for phase 5 and 99 for phase 6.
			Draw.drawImage(graphics, Images.images[98 + phase - 5], Screen.screenWidth / 2, Screen.screenHeight / 2 - 5, 33);
			Engine.sprites.drawFrame(graphics, Images.images[33], Screen.screenWidth / 2 + Images.images[38].getWidth() / 2 - 5,
					Screen.screenHeight / 2 + Images.images[38].getHeight() / 2 - 5, 1, 2, 40);
			break;
		case 7:
			Draw.drawImage(graphics, Images.images[100], Screen.screenWidth / 2, Screen.screenHeight / 2 + 5, 33);
			Engine.sprites.drawFrame(graphics, Images.images[33], Screen.screenWidth / 2 + Images.images[38].getWidth() / 2 - 5,
					Screen.screenHeight / 2 + Images.images[38].getHeight() / 2 - 5, 1, 2, 40);
			break;
		default:
			break;
		}
		// The speech bubble is drawn last, above every screen and dialog.
		SpeechBubble.instance.draw(graphics);
	}

	/**
	 * Draws the map. The tables must hold 20 nodes per layer. Neighbours of cleared nodes use
	 * frame 1, node 0 frame 0 and node 19 frame 2. The current-node marker bobs with
	 * markerOffsets.
	 */
	private void renderMap(Graphics graphics, int x, int y) {
		SpeechBubble.tileBackground(graphics, Images.images[9]);
		Draw.drawImage(graphics, Images.images[74], x, y, 6);
		Draw.drawTransformed(graphics, Images.images[74], x, y, 10, Sprite.TRANS_MIRROR);
		// Paths leading out of cleared nodes
		for(int j = 0; j < 20; j++) {
			if(unlockedNodes[j] == 1) {
				if(LevelTables.mapNodes[currentLayer][j][2] == 1) {
					Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][3]][0],
							y + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][3]][1], 1, 3, 3);
				}
				if(LevelTables.mapNodes[currentLayer][j][4] == 1) {
					Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][5]][0],
							y + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][5]][1], 1, 3, 3);
				}
				if(LevelTables.mapNodes[currentLayer][j][6] == 1) {
					Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][7]][0],
							y + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][7]][1], 1, 3, 3);
				}
				if(LevelTables.mapNodes[currentLayer][j][8] == 1) {
					Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][9]][0],
							y + LevelTables.mapNodes[currentLayer][LevelTables.mapNodes[currentLayer][j][9]][1], 1, 3, 3);
				}
			}
		}
		// Start and end nodes are drawn after the link frames, so they cover any frame 1 drawn at
		// the same spot.
		Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][0][0], y + LevelTables.mapNodes[currentLayer][0][1], 0, 3, 3);
		Engine.sprites.drawFrame(graphics, Images.images[109], x + LevelTables.mapNodes[currentLayer][19][0], y + LevelTables.mapNodes[currentLayer][19][1], 2, 3, 3);
		// The marker goes on top, raised by the current bob offset.
		Draw.drawImage(graphics, Images.images[107], x + LevelTables.mapNodes[currentLayer][currentNode][0],
				y - markerOffsets[markerIndex] + LevelTables.mapNodes[currentLayer][currentNode][1], 33);
	}

	/**
	 * Opens the pause menu only from play and clears key state so the menu starts with no pending
	 * key.
	 */
	public final void showMenu() {
		if(subState == -1) {
			subState = 2;
			Keys.clear();
		}
	}

	/**
	 * After a resume, play that was running opens the pause menu.
	 */
	public final void onResume() {
		super.onResume();
		showMenu();
	}

	public final void scanEnemies() {
		for(int j = 0; j < enemies.size(); j++) {
			enemies.elementAt(j);
		}
	}

	/**
	 * Drops the weapon panel and all enemies; initLevel builds a new panel because the field is
	 * null.
	 */
	private void clearPlayer() {
		weaponPanel = null;
		enemies.removeAllElements();
	}

	/**
	 * Releases the same ids that initLevel loaded.
	 */
	public final void releaseImages() {
		Images.release(imageIds);
	}
}
