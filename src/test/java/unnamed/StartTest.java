package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class StartTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/** Runs frames holding a key until the logo hands over to the game. */
	private static GameCanvas start(int key) throws InterruptedException {
		// A null argument is enough to build the canvas in the tests.
		GameCanvas canvas = new GameCanvas(null);
		// The test runs the frames itself: the canvas's own loop ends first.
		canvas.running = false;
		// Three frame times give the canvas's loop the chance to see running as false and end.
		Thread.sleep(3 * GameCanvas.FRAME_TIME);
		canvas.running = true;
		for (int frame = 0; frame < 200 && canvas.logo != null; frame++) {
			// The key is held through each update and released after it, as a press lasting one
			// frame.
			KeyInput.pressed = key;
			canvas.update();
			KeyInput.pressed = 0;
		}
		return canvas;
	}

	@Test
	public void soundOnStartsTheGameAtVolumeFour() throws Exception {
		GameCanvas canvas = start(KeyInput.SOFT_LEFT);
		assertNull(canvas.logo);
		assertEquals(4, canvas.gameState.music.volume);
		assertNotNull(canvas.gameState.stage);
		assertEquals(0, GameState.levelIndex);
		canvas.shutdown();
	}

	@Test
	public void soundOffStartsTheGameAtVolumeZero() throws Exception {
		GameCanvas canvas = start(KeyInput.SOFT_RIGHT);
		assertNull(canvas.logo);
		assertEquals(0, canvas.gameState.music.volume);
		canvas.shutdown();
	}

	@Test
	public void theTitleHoldsTenFramesAndTheAnimationPlaysEveryRow() {
		LogoScreen logo = new LogoScreen();
		int frames = 0;
		byte[] status = {0, 0};
		// The cap of 500 frames ends the loop if the logo never reports.
		while (status[0] == 0 && frames < 500) {
			KeyInput.pressed = KeyInput.SOFT_LEFT;
			logo.update();
			status = logo.getStatus();
			frames++;
		}
		KeyInput.pressed = 0;
		// 10 title frames (the key is ignored), then from the frame that takes the choice the 34
		// rows: the first held 6 frames, 32 rows of one frame, the last held 10 and reporting.
		assertEquals(10 + 6 + 32 + 11, frames);
		// status[1] carries the chosen volume, 4 for the sound-on key.
		assertEquals(4, status[1]);
		logo.release();
	}
}
