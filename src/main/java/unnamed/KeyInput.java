package unnamed;

/**
 * Turns MIDP key codes into the bit masks the game reads. A key counts as pressed from its press
 * until the end of the frame that saw it.
 */
public final class KeyInput {

	public static final int UP = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 32;
	public static final int DOWN = 64;
	public static final int FIRE = 256;
	public static final int SOFT_LEFT = 65536;
	public static final int SOFT_RIGHT = 131072;
	/** Digit key n (1 to 3) sets SKILL << n. */
	public static final int SKILL = 262144;

	/**
	 * Bits set by key events; GameCanvas.run clears them after each frame's update.
	 */
	public static int pressed;

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/**
	 * Records a key press: the soft keys, the digits 1 to 3, then the game actions of the canvas.
	 */
	public static void keyPressed(int keyCode, int gameAction) {
		if (keyCode == -6) {
			pressed |= SOFT_LEFT;
		} else if (keyCode == -7) {
			pressed |= SOFT_RIGHT;
		} else if (keyCode >= javax.microedition.lcdui.Canvas.KEY_NUM1 && keyCode <= javax.microedition.lcdui.Canvas.KEY_NUM3) {
			// Digits 1 to 3 are the player's unit's skills, not the game actions some phones give them.
			pressed |= SKILL << (keyCode - javax.microedition.lcdui.Canvas.KEY_NUM0);
			return;
		}
		// A key whose action matches no case adds nothing.
		switch (gameAction) {
			case javax.microedition.lcdui.Canvas.UP:
				pressed |= UP;
				break;
			case javax.microedition.lcdui.Canvas.DOWN:
				pressed |= DOWN;
				break;
			case javax.microedition.lcdui.Canvas.LEFT:
				pressed |= LEFT;
				break;
			case javax.microedition.lcdui.Canvas.RIGHT:
				pressed |= RIGHT;
				break;
			case javax.microedition.lcdui.Canvas.FIRE:
				pressed |= FIRE;
				break;
		}
	}
}
