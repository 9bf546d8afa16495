package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of the field: the camera, the Graphics a frame is drawn with, short effects, speech
 * bubbles and the battle stops that show them.
 */
public final class Canvas {

	/**
	 * The view sprite; every world-to-screen conversion and every camera move in the game goes
	 * through it.
	 */
	public static Sprite camera;
	public static Graphics graphics;
	/** The game state a bubble stop left, restored when it ends. */
	public static byte savedState;
	/** The camera x a bubble stop moves to. */
	public static int pendingX;
	/** Bubble images by column - 29, then slot. */
	public static Image[][] layerImages;
	/** Word bubbles by column - 29, shown at the death of a kind 6 enemy. */
	public static Image[] wordImages;
	/** Type 17's bubble frame: 0 while it opens, 1 while it shows its words. */
	public static Image[] stepImages;
	public static Image[] leftBubbles;
	public static Image[] rightBubbles;
	public static Image[] effectImages;
	public static Image bubble;
	public static int bubbleTimer;
	/** Effect slots: type, x, y, frames left. */
	public static int[][] effects = new int[10][4];

	/** How long a bubble stop lasts without a key press. */
	public static final int BUBBLE_FRAMES = 45;

	public static void load() {
		camera = new Sprite();
		camera.setSize(240, 320);
		// The view is 240 wide inside bounds 496 wide, the same width the field uses elsewhere
		// (canTarget tests centerX <= 496).
		camera.setBounds(0, 0, 496, 320);
		camera.setScreenOrigin(0, 0);
		camera.setPosition(0, 0);
		layerImages = new Image[5][];
		for (int i = 0; i < layerImages.length; i++) {
			layerImages[i] = CollisionUtil.loadImages("/bubble/layer" + i + "_", 2);
		}
		wordImages = CollisionUtil.loadImages("/bubble/word", 5);
		stepImages = CollisionUtil.loadImages("/bubble/step", 2);
		leftBubbles = CollisionUtil.loadImages("/bubble/left", 2);
		rightBubbles = CollisionUtil.loadImages("/bubble/right", 2);
		effectImages = CollisionUtil.loadImages("/effect/", 4);
		for (int i = 0; i < effects.length; i++) {
			// Frames left 0 marks a slot free, so a reload drops effects still running from the
			// last level.
			effects[i][3] = 0;
		}
		// A bubble left over from the last level would otherwise still be drawn.
		bubble = null;
	}

	/**
	 * Draws one pose of an image set: the parts of poses[pose] from the frame rects, placed at x,
	 * y through the camera, as Entity.drawAll draws a unit.
	 */
	public static void drawAnimation(Image[] images, short[][] rects, short[][][] poses, int x, int y, int pose,
			boolean facingLeft, boolean unused1, boolean unused2) {
		// A new Entity on each call, so drawing a pose leaves no state on any unit.
		Entity view = new Entity();
		view.images = images;
		view.frameRects = rects;
		view.animations = poses;
		view.animIndex = pose;
		view.centerX = x;
		view.baseY = y;
		view.facingLeft = facingLeft;
		view.drawAll(camera);
	}

	/**
	 * Starts count effects of a type at x, y; groundY is where they stand.
	 */
	public static void spawnEffect(int type, int count, int x, int y, int groundY) {
		// Takes free slots in order; when fewer than count are free, the rest are dropped. Each
		// effect lasts 6 frames.
		for (int i = 0; i < effects.length && count > 0; i++) {
			if (effects[i][3] <= 0) {
				effects[i][0] = type;
				effects[i][1] = x;
				effects[i][2] = y;
				effects[i][3] = 6;
				count--;
			}
		}
	}

	/**
	 * The bubble slot of an enemy column, -1 when it has none.
	 */
	public static byte findSlot(byte column) {
		// Only enemy columns 29 to 29 + layerImages.length - 1 (29 to 33 with 5 sets) have
		// bubbles. For example, column 31 picks slot 0 or 1 of layerImages[2].
		if (column >= 29 && column - 29 < layerImages.length) {
			return (byte) CollisionUtil.randomInt(layerImages[column - 29].length);
		}
		return -1;
	}

	/**
	 * Shows a bubble during a stop; with wait set it stays until a key press or BUBBLE_FRAMES.
	 */
	public static void showBubble(Image image, boolean wait) {
		bubble = image;
		// Without wait the bubble lasts one frame: updateStop counts 1 down to 0 and ends the
		// stop.
		bubbleTimer = wait ? BUBBLE_FRAMES : 1;
	}

	/**
	 * One frame of a bubble stop: the camera moves to pendingX, and a key press or the end of the
	 * bubble's time restores the state it left.
	 */
	public static void updateStop() {
		int dx = pendingX - camera.x;
		// Moves at most 16 a frame toward pendingX. For example, dx 40 moves 16, 16, then 8.
		camera.move(dx > 16 ? 16 : (dx < -16 ? -16 : dx), 0);
		bubbleTimer--;
		// KeyInput.pressed is cleared after every frame, so only a press in this frame ends the
		// stop early.
		if (bubbleTimer <= 0 || KeyInput.pressed != 0) {
			bubble = null;
			GameState.state = savedState;
		}
	}

	/**
	 * The reward of one of type 17's skill bullets (id is its slot): a fixed 10 money, since no
	 * caller tells what a bullet is worth.
	 */
	public static void giveReward(int id) {
		GameState.game.money += 10;
	}

	/**
	 * Draws the running effects and the bubble, and counts the effects down.
	 */
	public static void draw() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][3] > 0) {
				// Counts down before drawing, so an effect started at 6 is drawn 6 times. Effects
				// age only in frames that are painted.
				effects[i][3]--;
				// The modulo keeps the type inside the image table. For example, type 5 with 4
				// images draws image 1.
				Image image = effectImages[effects[i][0] % effectImages.length];
				if (image != null) {
					graphics.drawImage(image, camera.toScreenX(effects[i][1]), camera.toScreenY(effects[i][2]), Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		if (bubble != null) {
			// A fixed screen point, not a camera one, so the bubble stays put while the camera
			// moves.
			graphics.drawImage(bubble, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
