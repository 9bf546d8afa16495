package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The units on the field: the player's (leftUnits, with Stage.player, the player's own unit) and
 * the enemies (rightUnits). Creates units from the unit table, ticks them, resolves hits and draws
 * them row by row.
 */
public final class Stage {

	/**
	 * Column indices into each UNITS row.
	 */
	public static final int TYPE = 0, KIND = 1, HP = 2, DAMAGE = 3, SPEED = 4, MIN_RANGE = 5, MAX_RANGE = 6,
			DELAY = 7, AMMO = 8, SHIELD = 9, IMAGE = 10, CARD_COOLDOWN = 11, VARIANT = 12, EFFECT = 13, CHANCE = 14;

	/**
	 * One row a unit id (the player's cards 0 to 17, enemies 18 to 41, the id being a unit's
	 * column): type, kind, hp, damage, speed, min and max range, attack delay, ammo, shield,
	 * image, card cooldown, weight variant, effect and its chance in percent (effect -1: none).
	 */
	public static final short[][] UNITS = {
		{0, 0, 60, 10, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{6, 0, 60, 15, 0, 40, 220, 30, 0, 0, 1, 90, 0, -1, 0},
		{9, 2, 300, 0, 0, 0, 0, 0, 0, 0, 2, 150, 0, -1, 0},
		{12, 3, 60, 20, 0, 30, 180, 40, 0, 0, 3, 120, 0, -1, 0},
		{4, 0, 60, 8, 0, 0, 300, 24, 0, 0, 4, 90, 0, 3, 30},
		{10, 4, 90, 30, 0, 0, 0, 20, 0, 0, 5, 120, 0, 0, 25},
		{1, 0, 60, 12, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{5, 0, 60, 8, 0, 0, 300, 20, 0, 0, 1, 60, 0, -1, 0},
		{7, 0, 60, 6, 0, 0, 300, 30, 0, 0, 3, 90, 0, -1, 0},
		{13, 3, 60, 20, 0, 30, 180, 40, 0, 0, 4, 120, 0, 4, 50},
		{14, 3, 60, 20, 0, 30, 180, 40, 0, 0, 5, 120, 0, -1, 0},
		{11, 2, 200, 0, 0, 0, 0, 0, 0, 0, 2, 150, 0, -1, 0},
		{8, 2, 200, 0, 0, 0, 0, 0, 0, 0, 2, 150, 0, -1, 0},
		{0, 0, 60, 10, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{0, 0, 60, 10, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{0, 0, 60, 10, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{0, 0, 60, 10, 0, 0, 300, 20, 0, 0, 0, 60, 0, -1, 0},
		{17, 6, 300, 30, 0, 0, 0, 0, 0, 0, 6, 0, 0, -1, 0},
		{20, 0, 40, 5, 2, 0, 6, 20, 0, 0, 7, 0, 0, -1, 0},
		{19, 0, 50, 6, 2, 0, 6, 20, 0, 0, 8, 0, 0, -1, 0},
		{22, 0, 80, 8, 2, 0, 6, 20, 0, 0, 9, 0, 0, -1, 0},
		{21, 0, 60, 10, 2, 0, 6, 20, 0, 0, 10, 0, 0, -1, 0},
		{27, 0, 50, 12, 2, 40, 160, 40, 0, 0, 11, 0, 0, -1, 0},
		{3, 0, 60, 8, 2, 0, 6, 20, 0, 0, 12, 0, 0, -1, 0},
		{24, 0, 30, 5, 2, 0, 6, 20, 0, 0, 13, 0, 0, -1, 0},
		{25, 0, 30, 25, 1, 0, 60, 30, 0, 0, 14, 0, 0, -1, 0},
		{26, 5, 60, 0, 3, 0, 0, 0, 0, 0, 15, 0, 0, -1, 0},
		{7, 3, 60, 6, 2, 0, 200, 30, 3, 0, 16, 0, 0, -1, 0},
		{8, 0, 70, 8, 2, 0, 6, 20, 0, 0, 7, 0, 0, -1, 0},
		{29, 6, 400, 15, 2, 0, 8, 30, 0, 0, 17, 0, 0, -1, 0},
		{30, 6, 400, 15, 2, 0, 8, 30, 0, 0, 18, 0, 1, -1, 0},
		{31, 6, 300, 15, 2, 0, 8, 30, 0, 150, 19, 0, 0, -1, 0},
		{32, 6, 400, 15, 2, 0, 8, 30, 0, 0, 20, 0, 1, -1, 0},
		{33, 6, 500, 20, 2, 0, 8, 30, 0, 0, 21, 0, 0, -1, 0},
		{20, 0, 120, 10, 2, 0, 6, 20, 0, 0, 9, 0, 0, -1, 0},
		{22, 0, 100, 10, 2, 0, 6, 20, 0, 0, 10, 0, 0, -1, 0},
		{20, 0, 90, 8, 2, 0, 6, 20, 0, 30, 11, 0, 0, -1, 0},
		{27, 0, 80, 14, 2, 40, 160, 40, 0, 0, 12, 0, 0, -1, 0},
		{7, 3, 90, 8, 2, 0, 200, 30, 4, 0, 13, 0, 0, -1, 0},
		{22, 0, 120, 12, 2, 0, 6, 20, 0, 0, 14, 0, 0, -1, 0},
		{20, 0, 140, 12, 2, 0, 6, 20, 0, 40, 16, 0, 0, -1, 0},
		{22, 0, 160, 14, 2, 0, 6, 20, 0, 0, 7, 0, 0, -1, 0}
	};

	/**
	 * Weight tables of the kind 6 enemies, [variant][table]: table 0 moves (first) or acts,
	 * table 1 weight and direction pairs, table 2 the weights of the hunt and of skills 0 to 2.
	 */
	public static final byte[][][] WEIGHTS = {
		{{40, 60}, {30, 0, 30, 1, 40, 2}, {40, 30, 15, 15}},
		{{50, 50}, {25, 0, 25, 1, 50, 2}, {50, 50}}
	};

	/** The cooldown of each skill of a kind 6 enemy. */
	public static final int SKILL_COOLDOWN = 150;
	/** Poses in the units' pose file (/unit/0.fl, 0.frm). */
	public static final int POSES = 6;

	/**
	 * add returns -1 once a list is full, which drops the unit.
	 */
	public static Creature[] leftUnits = new Creature[46];
	public static Creature[] rightUnits = new Creature[40];
	public static Creature player;
	public static byte[][][] alternateFrames;
	public static byte[][] trailSteps;
	public static Image[] trailImages;
	public static short[][] trailXs;
	public static short[][][] trailYs;
	public static byte[] waypoints;
	public static Image[] bulletImages;
	public static short[][] bulletXs;
	public static short[][][] bulletYs;

	public SpriteRenderer renderer = new SpriteRenderer();

	public Stage() {
		clearAll();
		player = null;
		alternateFrames = new byte[][][] {loadAnimation((byte) 12)[0], loadAnimation((byte) 12)[1]};
		trailImages = new Image[] {CollisionUtil.loadImage("/effect/trail.png")};
		trailXs = CollisionUtil.loadShortGrid(3, 5, "/unit/0.rec");
		trailYs = CollisionUtil.loadFrameData(POSES, 4, "/unit/0.fl", "/unit/0.frm");
		trailSteps = new byte[][] {{5, 5, 5, 5}};
		bulletImages = new Image[] {CollisionUtil.loadImage("/effect/waypoint.png")};
		// Bullets share the trail's cached tables, not copies.
		bulletXs = trailXs;
		bulletYs = trailYs;
		waypoints = new byte[] {5, 5, 5, 5, 5, 5};
		renderer.viewport = Canvas.camera;
		// Ties the camera and the renderer together; Canvas.load must have made the camera.
		Canvas.camera.frame = renderer;
	}

	/**
	 * Reads /anim/id.ani: a byte count of animations, then for each its count of steps, then for
	 * each step its count of values and the values (pose, dx, dy).
	 */
	public static byte[][][] loadAnimation(byte id) {
		try {
			DataInputStream in = CollisionUtil.open("/anim/" + id + ".ani");
			// Counts are signed bytes, so one above 127 reads negative and the load fails into the
			// catch.
			byte[][][] table = new byte[in.readByte()][][];
			for (int a = 0; a < table.length; a++) {
				table[a] = new byte[in.readByte()][];
				for (int s = 0; s < table[a].length; s++) {
					table[a][s] = new byte[in.readByte()];
					in.readFully(table[a][s]);
				}
			}
			in.close();
			return table;
		} catch (Exception e) {
			System.out.println("load animation error: " + id);
			// null for a missing or short file.
			return null;
		}
	}

	/**
	 * Creates a unit of an id at x, y: play mode 0 for the player's, 1 for enemies.
	 */
	public static Creature create(int id, int x, int y, byte playMode) {
		// id must be a row of UNITS, 0 to 41.
		short[] data = UNITS[id];
		Creature unit = new Creature();
		unit.type = (byte) data[TYPE];
		unit.kind = data[KIND];
		unit.column = (byte) id;
		unit.playMode = playMode;
		unit.hp = data[HP];
		unit.maxHp = data[HP];
		unit.damage = data[DAMAGE];
		unit.moveDx = data[SPEED];
		// Both axes move at the table's one speed.
		unit.moveDy = data[SPEED];
		unit.minRange = data[MIN_RANGE];
		unit.maxRange = data[MAX_RANGE];
		unit.baseDelay = data[DELAY];
		unit.cooldown = data[AMMO];
		unit.shield = data[SHIELD];
		if (data[EFFECT] >= 0) {
			unit.chances = new int[] {data[EFFECT], data[CHANCE]};
		}
		unit.images = new Image[] {CollisionUtil.loadImage("/unit/" + data[IMAGE] + ".png"), CollisionUtil.loadImage("/unit/b.png")};
		// Cached by path, so every unit holds the same arrays; changing them changes them for all
		// units.
		unit.frameRects = CollisionUtil.loadShortGrid(3, 5, "/unit/0.rec");
		unit.animations = CollisionUtil.loadFrameData(POSES, 4, "/unit/0.fl", "/unit/0.frm");
		unit.frames = loadAnimation((byte) 12);
		unit.layer = 1;
		unit.facingLeft = playMode == 0;
		unit.centerX = x;
		unit.spawnX = x;
		unit.baseY = y;
		// homeX and homeY become the move speeds once a unit is up on layer 2 (advance, startSpecial).
		unit.homeX = data[SPEED];
		unit.homeY = data[SPEED];
		unit.effectActive = new byte[5];
		unit.effectTimers = new int[5];
		unit.ai = new EnemyAi(unit, GameState.game);
		// Four skill cooldowns starting at 150. moveCursor starts skill n only once values[n] is 0
		// or less.
		unit.values = new int[] {SKILL_COOLDOWN, SKILL_COOLDOWN, SKILL_COOLDOWN, SKILL_COOLDOWN};
		unit.baseValues = new int[] {SKILL_COOLDOWN, SKILL_COOLDOWN, SKILL_COOLDOWN, SKILL_COOLDOWN};
		// Only enemies of kind 6 (ids 29 to 33) get weight tables; a copy of every variant is
		// made.
		if (unit.kind == 6 && playMode == 1) {
			// Each enemy gets its own copy: updateBehaviorWeights changes its table.
			unit.ai.variant = (byte) data[VARIANT];
			unit.ai.weights = new byte[WEIGHTS.length][3][];
			for (int v = 0; v < WEIGHTS.length; v++) {
				for (int t = 0; t < 3; t++) {
					unit.ai.weights[v][t] = new byte[WEIGHTS[v][t].length];
					System.arraycopy(WEIGHTS[v][t], 0, unit.ai.weights[v][t], 0, WEIGHTS[v][t].length);
				}
			}
		}
		if (unit.type == 21) {
			unit.values[0] = 0;
			unit.boosted = playMode == 1;
		}
		// Only these types get bullets. The others hit with their own box A in hitAll.
		switch (unit.type) {
			case 0: case 1: case 2: case 4: case 5: case 6: case 7:
			case 12: case 13: case 14: case 17: case 25: case 27: case 33:
				unit.createBullets();
				break;
		}
		unit.active = true;
		unit.lane = laneOf(y);
		unit.setState((byte) 0);
		return unit;
	}

	/**
	 * Puts a unit into the first free slot of a list, returning the slot or -1.
	 */
	public static byte add(Creature[] units, Creature unit) {
		// A byte index is enough, as neither list holds more than 46 units.
		for (byte i = 0; i < units.length; i++) {
			if (units[i] == null) {
				units[i] = unit;
				return i;
			}
		}
		return -1;
	}

	/**
	 * A flagged enemy's replacement: the enemy of that column with the given skin.
	 */
	public static void spawnAt(byte column, byte skin, int x, int y) {
		Creature unit = create(column, x, y, (byte) 1);
		unit.skinIndex = skin;
		add(rightUnits, unit);
	}

	/**
	 * An enemy of a type raised by another (the first id of that type); with walk set it starts
	 * walking at once. Returns its slot in rightUnits, or -1.
	 */
	public static byte spawnItem(byte type, int x, int y, boolean walk) {
		// Starts at 18, so only enemy rows count; the first row of that type wins. The unit is
		// still created when the list is full, then dropped.
		for (int id = 18; id < UNITS.length; id++) {
			if (UNITS[id][TYPE] == type) {
				Creature unit = create(id, x, y, (byte) 1);
				byte slot = add(rightUnits, unit);
				if (slot >= 0 && walk) {
					unit.setState((byte) 1);
				}
				return slot;
			}
		}
		return -1;
	}

	/**
	 * Empties both sides but the player's own unit, and frees the grid.
	 */
	public static void clearAll() {
		// cellGrid is null before the first level loads.
		for (int c = 0; GameState.cellGrid != null && c < GameState.cellGrid.length; c++) {
			for (int r = 0; r < GameState.cellGrid[c].length; r++) {
				GameState.cellGrid[c][r] = -1;
			}
		}
		for (int i = 0; i < leftUnits.length; i++) {
			if (leftUnits[i] != player) {
				leftUnits[i] = null;
			}
		}
		for (int i = 0; i < rightUnits.length; i++) {
			rightUnits[i] = null;
		}
	}

	/**
	 * The row a ground y lies in: row r holds 57 + 32 r < y <= 57 + 32 (r + 1).
	 */
	public static int laneOf(int y) {
		// Arithmetic shift, so values below 58 floor to -1 or less and clamp to the first row. For
		// example, y 153 gives 95 >> 5 = 2, and y 57 gives -1, clamped to 0.
		int lane = (y - 58) >> 5;
		if (lane < GameState.rowRange[0]) {
			return GameState.rowRange[0];
		}
		return lane > GameState.rowRange[1] ? GameState.rowRange[1] : lane;
	}

	public static boolean isLayerVisible(int y, int lane) {
		return laneOf(y) == lane;
	}

	/**
	 * One frame of the units: each ticks, takes the hits of the other side, and leaves the lists
	 * once it is gone with no bullet still in the air.
	 */
	public final void update() {
		tickAll(leftUnits);
		tickAll(rightUnits);
		// Both sides tick before any hits, so hits use this frame's boxes. The left side hits
		// first.
		hitAll(leftUnits, rightUnits);
		hitAll(rightUnits, leftUnits);
		for (int i = 0; i < rightUnits.length; i++) {
			Creature enemy = rightUnits[i];
			// An enemy that walks off the left edge reaches the player's own unit and hurts it.
			if (enemy != null && enemy.active && enemy.state != 9 && enemy.centerX < 0) {
				rightUnits[i] = null;
				if (player != null && player.state != 9) {
					hurt(player, enemy, enemy.damage);
				}
			}
		}
		removeGone(leftUnits);
		removeGone(rightUnits);
	}

	private static void tickAll(Creature[] units) {
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null) {
				units[i].tick();
				units[i].lane = laneOf(units[i].baseY);
				if (units[i].bullets != null) {
					for (int b = 0; b < units[i].bullets.length; b++) {
						units[i].bullets[b].lane = laneOf(units[i].bullets[b].baseY);
					}
				}
			}
		}
	}

	private static void removeGone(Creature[] units) {
		for (int i = 0; i < units.length; i++) {
			// Kept while returning, descending or with a bullet still out, so those can finish.
			if (units[i] != null && !units[i].active && !units[i].returning && !units[i].descending
					&& !hasBulletsInAir(units[i])) {
				units[i] = null;
			}
		}
	}

	private static boolean hasBulletsInAir(Creature unit) {
		if (unit.bullets != null) {
			for (int b = 0; b < unit.bullets.length; b++) {
				if (unit.bullets[b].active || unit.bullets[b].landTimer > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The attack boxes of one side against the bodies of the other: a live bullet's box A, or the
	 * box A of the attack pose of a unit without bullets (once an attack).
	 */
	private static void hitAll(Creature[] attackers, Creature[] targets) {
		for (int i = 0; i < attackers.length; i++) {
			Creature attacker = attackers[i];
			if (attacker == null) {
				continue;
			}
			if (attacker.bullets != null) {
				for (int b = 0; b < attacker.bullets.length; b++) {
					FallingItem bullet = attacker.bullets[b];
					if (bullet.active && bullet.hasBoxA) {
						Creature target = findTarget(targets, bullet);
						if (target != null) {
							// A bullet is spent on its first hit and strikes one target only.
							bullet.active = false;
							hurt(target, attacker, attacker.damage);
						}
					}
				}
			} else if (attacker.active && attacker.state == 2 && attacker.hasBoxA && !attacker.fired) {
				Creature target = findTarget(targets, attacker);
				if (target != null) {
					// fired marks this attack's one hit, so the pose cannot hit again in later
					// frames.
					attacker.fired = true;
					hurt(target, attacker, attacker.damage);
				}
			}
		}
	}

	private static Creature findTarget(Creature[] targets, Entity attack) {
		// The first match in list order is hit.
		for (int i = 0; i < targets.length; i++) {
			Creature target = targets[i];
			if (target != null && target.active && target.state != 9 && target.boxBActive
					&& CollisionUtil.intersects(attack.boxAX1, attack.boxAY1, attack.boxAX2, attack.boxAY2,
							target.boxBX1, target.boxBY1, target.boxBX2, target.boxBY2)) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Takes damage from the shield first, then from hp; at hp 0 the unit dies. The attacker's
	 * effects land when its chance says so.
	 */
	public static void hurt(Creature target, Creature attacker, int damage) {
		if (target.shield > 0) {
			target.shield -= damage;
			if (target.shield < 0) {
				// The rest passes to hp. For example, shield 10 with damage 25 leaves shield 0 and
				// takes 15 from hp.
				target.hp += target.shield;
				target.shield = 0;
			}
		} else {
			target.hp -= damage;
		}
		// Effects roll even when the shield took all the damage, each of the five on its own roll.
		for (byte effect = 0; effect < target.effectActive.length; effect++) {
			if (attacker.rollChance(effect)) {
				target.activateEffect(effect);
			}
		}
		if (target.hp <= 0) {
			// Clamped, so hp never shows below 0.
			target.hp = 0;
			target.setState((byte) 9);
		}
	}

	/**
	 * Draws the units, their bullets and the dropped items row by row, so lower rows cover upper
	 * ones.
	 */
	public final void draw(MoneyFall moneyFall) {
		for (int lane = GameState.rowRange[0]; lane <= GameState.rowRange[1] + 1; lane++) {
			drawLane(leftUnits, lane);
			drawLane(rightUnits, lane);
			moneyFall.drawLayer((byte) lane);
		}
	}

	private static void drawLane(Creature[] units, int lane) {
		for (int i = 0; i < units.length; i++) {
			if (units[i] != null) {
				units[i].checkHit(Canvas.camera, lane);
				units[i].notifyHit(Canvas.camera, lane);
			}
		}
	}
}
