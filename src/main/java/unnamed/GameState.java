package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game: where the player is (world, level), the level's grid, cursor and cards, its waves of
 * enemies, and the level's map, units, loot, HUD and music.
 */
public final class GameState {

	/** Levels in each world. */
	public static final byte[] LEVEL_COUNTS = {5, 7, 8, 6};
	/** The map each world's levels use. */
	public static final byte[] WORLD_MAPS = {0, 3, 6, 9};
	/**
	 * Cell column c spans x 144 + 32 c to 144 + 32 c + 31, so the 9 columns cover 144 to 431.
	 */
	public static final int COLUMNS = 9;
	/**
	 * Row r's top is y 57 + 32 r and its ground y is 57 + 32 (r + 1). For example, row 2 stands
	 * units at 153.
	 */
	public static final int ROWS = 5;
	/** Frames between two enemies of a wave. */
	public static final int WAVE_SPACING = 40;
	public static final String BATTLE_MUSIC = "/music/battle.mid";

	/**
	 * Each level: row 0 is {map, card count, card ids}; each wave row is {enemy id, count, row,
	 * frame it enters at}.
	 */
	public static short[][][] levelData = {
		{{0, 2, 0, 2}, {18, 3, 2, 20}, {18, 2, 1, 200}},
		{{0, 3, 0, 2, 1}, {18, 3, 1, 20}, {18, 3, 3, 150}, {20, 2, 2, 300}},
		{{0, 3, 0, 2, 1}, {18, 3, 0, 20}, {19, 1, 2, 100}, {20, 2, 4, 250}},
		{{0, 4, 0, 2, 1, 3}, {20, 3, 1, 20}, {23, 2, 3, 150}, {18, 4, 2, 250}},
		{{0, 4, 0, 2, 1, 3}, {18, 4, 2, 20}, {34, 1, 2, 200}, {22, 2, 0, 300}},
		{{3, 4, 0, 2, 1, 4}, {20, 3, 2, 20}, {22, 2, 1, 150}, {26, 2, 3, 250}},
		{{3, 4, 0, 2, 1, 4}, {40, 1, 2, 20}, {20, 3, 0, 150}, {24, 4, 4, 250}},
		{{3, 4, 0, 2, 3, 4}, {21, 2, 1, 20}, {20, 3, 3, 150}, {25, 2, 2, 250}},
		{{3, 5, 0, 2, 1, 3, 4}, {20, 3, 1, 20}, {32, 1, 2, 200}, {18, 3, 3, 300}},
		{{3, 5, 0, 2, 1, 3, 4}, {27, 2, 0, 20}, {23, 3, 4, 150}, {35, 2, 2, 250}},
		{{3, 5, 0, 2, 1, 3, 5}, {36, 2, 1, 20}, {21, 2, 3, 150}, {28, 3, 2, 250}},
		{{3, 5, 0, 2, 1, 3, 5}, {20, 3, 2, 20}, {35, 2, 0, 150}, {31, 1, 2, 300}},
		{{6, 5, 0, 2, 1, 3, 5}, {36, 3, 1, 20}, {22, 2, 3, 150}, {28, 3, 2, 250}},
		{{6, 5, 0, 2, 1, 4, 5}, {27, 2, 0, 20}, {26, 2, 2, 150}, {35, 3, 4, 250}},
		{{6, 5, 0, 2, 1, 4, 5}, {38, 1, 2, 20}, {20, 3, 1, 150}, {25, 2, 3, 250}},
		{{6, 5, 0, 2, 1, 3, 6}, {21, 3, 2, 20}, {36, 2, 0, 150}, {39, 2, 4, 250}},
		{{6, 5, 0, 2, 1, 3, 6}, {37, 1, 2, 20}, {35, 3, 1, 150}, {24, 3, 3, 250}},
		{{6, 5, 0, 2, 7, 3, 6}, {39, 3, 0, 20}, {22, 3, 2, 150}, {41, 1, 4, 250}},
		{{6, 5, 0, 2, 7, 3, 9}, {36, 3, 1, 20}, {27, 2, 3, 150}, {38, 2, 2, 250}},
		{{6, 6, 0, 2, 7, 3, 9, 5}, {35, 3, 2, 20}, {41, 2, 1, 150}, {29, 1, 2, 300}},
		{{9, 6, 0, 2, 7, 3, 9, 5}, {30, 1, 2, 20}, {20, 3, 1, 200}, {24, 3, 3, 250}},
		{{9, 6, 0, 2, 7, 3, 9, 5}, {39, 3, 0, 20}, {21, 3, 2, 150}, {41, 2, 4, 250}},
		{{9, 6, 0, 2, 7, 3, 9, 5}, {32, 1, 2, 20}, {36, 3, 1, 200}, {28, 3, 3, 250}},
		{{9, 6, 0, 2, 7, 8, 9, 5}, {40, 3, 0, 20}, {37, 2, 2, 150}, {25, 3, 4, 250}},
		{{9, 6, 0, 2, 7, 8, 9, 5}, {29, 1, 2, 20}, {41, 3, 1, 200}, {38, 2, 3, 250}},
		{{9, 6, 0, 2, 7, 8, 9, 5}, {39, 3, 1, 20}, {41, 2, 3, 150}, {33, 1, 2, 300}}
	};

	public static GameState game;
	public static byte world;
	public static byte level;
	public static byte levelIndex;
	/** 1 battle, 6 type 17's skill run, 10 a bubble stop. */
	public static byte state;
	/** 1 play, 7 reward popup. */
	public static byte phase;
	public static byte subState;
	public static int timer;
	public static int phaseTimer;
	public static int frameTick;
	/** {column, row} of the player's cursor cell. */
	public static int[] playerCell = new int[2];
	/** [column][row]: -1 free, else the target id of the unit on it. */
	public static byte[][] cellGrid;
	/**
	 * The rows the cursor may reach, and the range laneOf clamps to.
	 */
	public static int[] rowRange = {0, ROWS - 1};
	public static int[] offset = new int[2];
	public static byte selection;
	public static int[] skillCooldowns;
	public static byte gameMode;
	public static byte escapeState;
	public static byte eventMode;
	public static byte eventStep;
	public static boolean flagSet;
	public static byte[] coinFlags = new byte[4];
	public static byte[] gemFlags = new byte[4];
	public static byte[] keyFlags = new byte[4];

	public MusicPlayer music = new MusicPlayer();
	public Stage stage;
	public Hud hud;
	public TileMap map;
	public MoneyFall moneyFall;
	public int money;
	public byte[] coinsGiven = new byte[4];
	public byte[] gemsGiven = new byte[4];
	public byte[] keysGiven = new byte[4];
	/** The level's card ids. */
	public short[] cards;
	/** Enemies of each wave that have entered. */
	public int[] entered;
	/** The next target id a placed unit gets. */
	public byte nextTarget;

	public GameState() {
		// The one instance; Stage.create reads it for each unit's EnemyAi.
		game = this;
	}

	/**
	 * A new game: world 0, level 0.
	 */
	public final void startGame() {
		world = 0;
		level = 0;
		levelIndex = 0;
		money = 0;
		coinFlags = new byte[4];
		gemFlags = new byte[4];
		keyFlags = new byte[4];
		hud = new Hud();
		loadLevel();
	}

	public final void loadLevel() {
		// Canvas.load must come before new Stage, whose constructor hands Canvas.camera to its
		// renderer.
		unloadLevel();
		Canvas.load();
		stage = new Stage();
		short[][] data = levelData[levelIndex];
		map = new TileMap();
		map.loadMap((byte) data[0][0], this);
		map.selectMap((byte) 0);
		cards = new short[data[0][1]];
		// Cards are the data[0][1] ids after the first two entries. For example, level 0's {0, 2,
		// 0, 2} gives cards {0, 2}.
		System.arraycopy(data[0], 2, cards, 0, cards.length);
		hud.loadCards(cards);
		skillCooldowns = new int[cards.length];
		selection = 0;
		cellGrid = new byte[COLUMNS][ROWS];
		for (int c = 0; c < COLUMNS; c++) {
			for (int r = 0; r < ROWS; r++) {
				cellGrid[c][r] = -1;
			}
		}
		playerCell[0] = 0;
		playerCell[1] = ROWS / 2;
		// Sized like the level's rows; slot 0 stays unused because waves start at row 1.
		entered = new int[data.length];
		nextTarget = 0;
		state = 1;
		phase = 1;
		subState = 0;
		timer = 0;
		phaseTimer = 0;
		coinsGiven = new byte[4];
		gemsGiven = new byte[4];
		keysGiven = new byte[4];
		moneyFall = new MoneyFall(this);
		moneyFall.initialize();
		// The player's unit stands at x 100 on the middle row's ground, 57 + 32 * 3 = 153. game
		// must be set before this call.
		Stage.player = Stage.create(17, 100, 57 + 32 * (ROWS / 2 + 1), (byte) 0);
		Stage.add(Stage.leftUnits, Stage.player);
		Canvas.camera.setPosition(0, 0);
		music.playMusic(BATTLE_MUSIC);
		music.loopMusic();
	}

	public final void unloadLevel() {
		if (stage != null) {
			// Cleared first, because clearAll keeps whatever unit player points to.
			Stage.player = null;
			Stage.clearAll();
			moneyFall.unload();
			map.unload();
			music.releasePlayer();
			stage = null;
		}
	}

	/**
	 * The next level; after a world's last level the next world's first, after the last world
	 * the first again.
	 */
	public final void nextLevel() {
		level++;
		if (level >= LEVEL_COUNTS[world]) {
			level = 0;
			// After the last world's last level, play goes back to world 0.
			world = (byte) ((world + 1) % LEVEL_COUNTS.length);
		}
		// The flat index into levelData. For example, world 2 level 3 gives 5 + 7 + 3 = 15.
		// LEVEL_COUNTS must sum to levelData's 26 rows.
		levelIndex = 0;
		for (int w = 0; w < world; w++) {
			levelIndex += LEVEL_COUNTS[w];
		}
		levelIndex += level;
		loadLevel();
	}

	public final void update() {
		frameTick++;
		// Checked before every state, so a popup holds stops and skill runs too. It lasts at most
		// 46 frames.
		if (phase == 7) {
			// A reward popup holds the level until a key press or its time runs out.
			phaseTimer++;
			if (KeyInput.pressed != 0 || phaseTimer > 45) {
				phase = 1;
				phaseTimer = 0;
			}
			return;
		}
		if (state == 10) {
			Canvas.updateStop();
			return;
		}
		if (state == 6) {
			updateSkill();
			return;
		}
		moveCursor();
		for (int i = 0; i < skillCooldowns.length; i++) {
			if (skillCooldowns[i] > 0) {
				skillCooldowns[i]--;
			}
		}
		enterWaves();
		stage.update();
		moneyFall.update();
		followCursor();
		// A gone or dead player's unit restarts the same level.
		if (Stage.player == null || !Stage.player.active) {
			loadLevel();
		} else if (isLevelBeaten()) {
			// The player's unit runs off to the right (its skill 0), then the next level loads.
			startSkill((byte) 0);
		}
	}

	/**
	 * Starts a skill of the player's unit, a run of state 6: the camera goes back to the left edge
	 * while the unit holds its first frame (sub-state 1), the skill plays (2), and once it has
	 * set sub-state 3 its bullets cross the field with the camera following them.
	 */
	public final void startSkill(byte skill) {
		state = 6;
		subState = 1;
		Stage.player.startSwing(skill);
		for (int i = 0; i < Stage.player.bullets.length; i++) {
			Stage.player.bullets[i].pushing = true;
			Stage.player.bullets[i].edgeX = 0;
		}
	}

	private void updateSkill() {
		if (subState == 1) {
			// The last step goes exactly to 0, so the test below holds. For example, x 40 steps to
			// 24, 8, then 0.
			Canvas.camera.move(Canvas.camera.x > 16 ? -16 : -Canvas.camera.x, 0);
			if (Canvas.camera.x == 0) {
				subState = 2;
			}
		}
		stage.update();
		moneyFall.update();
		if (subState != 3) {
			return;
		}
		// The bullets end once the view's right edge reaches the field's; the first one in the
		// air is the point the camera follows.
		boolean flying = false;
		for (int i = 0; i < Stage.player.bullets.length; i++) {
			FallingItem bullet = Stage.player.bullets[i];
			// Every bullet is told the view's right edge each frame.
			bullet.edgeX = Canvas.camera.x + Canvas.camera.width;
			// Only the first active bullet gets an anchor; once flying is set, the rest get 0.
			bullet.anchorX = flying || !bullet.active ? 0 : bullet.centerX;
			// A landing bullet (landTimer > 0) keeps the run going, like one still in the air.
			flying |= bullet.active || bullet.landTimer > 0;
		}
		if (!flying) {
			state = 1;
			subState = 0;
			// A skill that leaves the unit active returns to battle; one that ends with it gone
			// goes on to the next level.
			if (!Stage.player.active) {
				nextLevel();
			}
		}
	}

	private void moveCursor() {
		// else-if: when left and right come in one frame, left wins. Up over down works the same
		// way.
		if (KeyInput.isPressed(KeyInput.LEFT) && playerCell[0] > 0) {
			playerCell[0]--;
		} else if (KeyInput.isPressed(KeyInput.RIGHT) && playerCell[0] < cellGrid.length - 1) {
			playerCell[0]++;
		}
		if (KeyInput.isPressed(KeyInput.UP) && playerCell[1] > rowRange[0]) {
			playerCell[1]--;
		} else if (KeyInput.isPressed(KeyInput.DOWN) && playerCell[1] < rowRange[1]) {
			playerCell[1]++;
		}
		if (KeyInput.isPressed(KeyInput.SOFT_LEFT)) {
			selection = (byte) ((selection + 1) % cards.length);
		}
		if (KeyInput.isPressed(KeyInput.FIRE)) {
			applySelection(selection);
		}
		for (byte skill = 1; skill <= 3; skill++) {
			// SKILL << 1 to 3 are the digit bits from KeyInput. A skill starts only while the unit
			// is idle (state 0) and its values entry is 0 or less.
			if (KeyInput.isPressed(KeyInput.SKILL << skill) && Stage.player.state == 0 && Stage.player.values[skill] <= 0) {
				startSkill(skill);
				// At most one skill per frame, and the rest of the cursor handling is skipped.
				return;
			}
		}
	}

	/**
	 * Keeps the cursor cell inside the middle of the screen.
	 */
	private void followCursor() {
		// The cursor cell's centre. For example, column 8 is at 416. The camera keeps it between
		// screen x 64 and 176.
		int screenX = Canvas.camera.toScreenX(144 + 32 * playerCell[0] + 16);
		if (screenX < 64) {
			Canvas.camera.move(screenX - 64, 0);
		} else if (screenX > 176) {
			Canvas.camera.move(screenX - 176, 0);
		}
	}

	/**
	 * Each wave's enemies enter beyond the right edge, one every WAVE_SPACING frames from the
	 * wave's frame, and walk left along its row.
	 */
	private void enterWaves() {
		timer++;
		short[][] data = levelData[levelIndex];
		for (int w = 1; w < data.length; w++) {
			// For example, wave {18, 3, 2, 20} sends its enemies at timer 20, 60 and 100. At most
			// one enemy per wave per frame.
			if (entered[w] < data[w][1] && timer >= data[w][3] + entered[w] * WAVE_SPACING) {
				entered[w]++;
				// x 520 is past the field's 496, so enemies walk in from off screen.
				Stage.add(Stage.rightUnits, Stage.create(data[w][0], 520, 57 + 32 * (data[w][2] + 1), (byte) 1));
			}
		}
	}

	/**
	 * True when every wave has entered, no enemy is left and no item lies on the field.
	 */
	public final boolean isLevelBeaten() {
		short[][] data = levelData[levelIndex];
		for (int w = 1; w < data.length; w++) {
			if (entered[w] < data[w][1]) {
				return false;
			}
		}
		for (int i = 0; i < Stage.rightUnits.length; i++) {
			if (Stage.rightUnits[i] != null) {
				return false;
			}
		}
		return MoneyFall.isEmpty();
	}

	/**
	 * Places the selected card's unit on the cursor cell when the cell is free and the card's
	 * cooldown has run out, then starts the cooldown.
	 */
	public final void applySelection(byte selection) {
		if (selection < 0 || selection >= cards.length || skillCooldowns[selection] > 0
				|| cellGrid[playerCell[0]][playerCell[1]] != -1) {
			return;
		}
		Creature unit = Stage.create(cards[selection], 144 + 32 * playerCell[0] + 16, 57 + 32 * (playerCell[1] + 1), (byte) 0);
		// A full list uses no target id and starts no cooldown.
		if (Stage.add(Stage.leftUnits, unit) < 0) {
			return;
		}
		unit.target = nextTarget;
		// Ids wrap from 127 to 0 and stay non-negative, so a placed unit never reads as the free
		// marker -1.
		nextTarget = (byte) ((nextTarget + 1) & 0x7F);
		cellGrid[playerCell[0]][playerCell[1]] = unit.target;
		skillCooldowns[selection] = Stage.UNITS[cards[selection]][Stage.CARD_COOLDOWN];
	}

	/**
	 * A unit can be targeted from a layer when it stands on the field and on the same layer.
	 */
	public final boolean canTarget(Creature unit, byte unitLayer, byte actorLayer) {
		return unit.centerX <= 496 && unitLayer == actorLayer;
	}

	/**
	 * Flashes the money counter.
	 */
	public final void refreshHud() {
		hud.flashFrames = 6;
	}

	public final void draw() {
		Graphics g = Canvas.graphics;
		stage.renderer.graphics = g;
		map.drawLayer((byte) 0, true);
		MoneyFall.draw();
		// The cursor cell.
		g.setColor(0xFFFF00);
		g.drawRect(Canvas.camera.toScreenX(144 + 32 * playerCell[0]), Canvas.camera.toScreenY(57 + 32 * playerCell[1]), 31, 31);
		stage.draw(moneyFall);
		// Drawn after the units, so this layer covers them.
		if (map.layerCommands[map.currentMap].length > 1) {
			map.drawLayer((byte) 1, false);
		}
		// Effects and bubbles go over the field, and the HUD goes over everything.
		Canvas.draw();
		hud.draw(this);
	}
}
