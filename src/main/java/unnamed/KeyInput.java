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

	public static int pressed;

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	/**
	 * Records a key press: the soft keys, then the game actions of the canvas.
	 */
	public static void keyPressed(int keyCode, int gameAction) {
		if (keyCode == -6) {
			pressed |= SOFT_LEFT;
		} else if (keyCode == -7) {
			pressed |= SOFT_RIGHT;
		}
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
