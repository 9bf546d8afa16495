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
		GameCanvas canvas = new GameCanvas(null);
		// The test runs the frames itself: the canvas's own loop ends first.
		canvas.running = false;
		Thread.sleep(3 * GameCanvas.FRAME_TIME);
		canvas.running = true;
		for (int frame = 0; frame < 200 && canvas.logo != null; frame++) {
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
}
