package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas: runs the game loop (update, then repaint, at a steady frame rate),
 * shows the LogoScreen first and then the game.
 */
public final class GameCanvas extends javax.microedition.lcdui.Canvas implements Runnable {

	/** Milliseconds a frame. */
	public static final int FRAME_TIME = 66;

	public MIDlet midlet;
	public GameState gameState;
	public LogoScreen logo;
	public boolean paused;
	public boolean running;

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		gameState = new GameState();
		logo = new LogoScreen();
		running = true;
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				update();
			}
			// Cleared every frame, paused or not, so a key counts for a single update.
			KeyInput.pressed = 0;
			repaint();
			serviceRepaints();
			// Sleeps the rest of the 66 ms. For example, a 50 ms frame sleeps 16. At least 1 ms so
			// the thread yields even after a long frame.
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame: the logo until it reports {1, volume}, then the game.
	 */
	public final synchronized void update() {
		if (!running) {
			return;
		}
		if (logo != null) {
			logo.update();
			byte[] status = logo.getStatus();
			// status[0] 1 means the logo is done; status[1] then holds the chosen volume.
			if (status[0] == 1) {
				logo.release();
				logo = null;
				gameState.music.volume = status[1];
				gameState.startGame();
			}
		} else if (KeyInput.isPressed(KeyInput.SOFT_RIGHT)) {
			exit();
		} else {
			gameState.update();
		}
	}

	protected final void paint(Graphics g) {
		Canvas.graphics = g;
		if (logo != null) {
			logo.draw(g);
		} else if (gameState.stage != null) {
			gameState.draw();
		}
		if (paused) {
			g.setColor(0x000000);
			g.fillRect(60, 145, 120, 30);
			g.setColor(0xFFFFFF);
			g.drawString("PAUSED", 120, 152, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected final void keyPressed(int keyCode) {
		// While paused the next key press only resumes the game and its music.
		if (paused) {
			paused = false;
			gameState.music.restartMusic();
			gameState.music.loopMusic();
			return;
		}
		int action = 0;
		try {
			// getGameAction throws for codes with no action; action then stays 0, which matches no
			// case in KeyInput.
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		KeyInput.keyPressed(keyCode, action);
	}

	protected final void keyRepeated(int keyCode) {
		// Repeats count as presses, so a held key keeps moving the cursor.
		keyPressed(keyCode);
	}

	/**
	 * The right soft key in the game leaves it.
	 */
	public final void exit() {
		shutdown();
		midlet.notifyDestroyed();
	}

	/**
	 * Ends the loop and releases what was loaded.
	 */
	public final synchronized void shutdown() {
		running = false;
		if (logo != null) {
			logo.release();
			logo = null;
		}
		gameState.unloadLevel();
		gameState.music.releasePlayer();
	}
}
