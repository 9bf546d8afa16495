/*
 * Loads the first level and checks card placement, cursor limits and an enemy walking in. Each
 * test does this by setting the cursor and key statics and then calling update.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {

	private GameState game;

	@Before
	public void setUp() throws Exception {
		game = Device.newGame();
	}

	/**
	 * Finds a placed unit by its exact position. A card in column c and row r sits at x = 144 +
	 * 32c + 16 and y = 57 + 32(r + 1), so column 2, row 1 gives 224 and 121.
	 */
	private Creature unitAt(int x, int y) {
		for (int i = 0; i < Stage.leftUnits.length; i++) {
			Creature unit = Stage.leftUnits[i];
			if (unit != null && unit != Stage.player && unit.centerX == x && unit.baseY == y) {
				return unit;
			}
		}
		return null;
	}

	@Test
	public void levelLoadsPlacesACardAndAnEnemyWalksInFromTheRight() {
		assertTrue(game.map.layerCommands[0].length > 0);
		GameState.playerCell[0] = 2;
		GameState.playerCell[1] = 1;
		KeyInput.pressed = KeyInput.FIRE;
		game.update();
		KeyInput.pressed = 0;
		Creature unit = unitAt(144 + 64 + 16, 57 + 64);
		assertNotNull(unit);
		assertEquals(unit.target, GameState.cellGrid[2][1]);
		Creature enemy = null;
		// The test waits at most 100 frames for the first enemy. The enemy enters at an x above
		// 496, then moves left over 60 frames on y 153, which is 57 + 32 * 3 (row 2).
		for (int frame = 0; frame < 100 && enemy == null; frame++) {
			game.update();
			enemy = Stage.rightUnits[0];
		}
		assertNotNull(enemy);
		assertTrue(enemy.centerX > 496);
		int enteredAt = enemy.centerX;
		for (int frame = 0; frame < 60; frame++) {
			game.update();
		}
		assertTrue(enemy.centerX < enteredAt);
		assertEquals(57 + 32 * 3, enemy.baseY);
	}

	@Test
	public void cursorStaysOnTheGrid() {
		GameState.playerCell[0] = 0;
		GameState.playerCell[1] = 0;
		// Pushing toward the edge from either corner leaves the cursor where it was.
		KeyInput.pressed = KeyInput.LEFT | KeyInput.UP;
		game.update();
		assertEquals(0, GameState.playerCell[0]);
		assertEquals(0, GameState.playerCell[1]);
		GameState.playerCell[0] = GameState.COLUMNS - 1;
		GameState.playerCell[1] = GameState.ROWS - 1;
		KeyInput.pressed = KeyInput.RIGHT | KeyInput.DOWN;
		game.update();
		KeyInput.pressed = 0;
		assertEquals(GameState.COLUMNS - 1, GameState.playerCell[0]);
		assertEquals(GameState.ROWS - 1, GameState.playerCell[1]);
	}

	@Test
	public void placingOnABusyCellOrDuringTheCooldownIsRefused() {
		GameState.playerCell[0] = 3;
		GameState.playerCell[1] = 3;
		game.applySelection((byte) 0);
		byte placed = GameState.cellGrid[3][3];
		assertTrue(placed >= 0);
		// Card 1 is ready, but the cell is busy.
		game.applySelection((byte) 1);
		assertEquals(placed, GameState.cellGrid[3][3]);
		assertEquals(0, GameState.skillCooldowns[1]);
		// Card 0 is cooling down, so a free cell stays free.
		GameState.playerCell[0] = 4;
		game.applySelection((byte) 0);
		assertEquals(-1, GameState.cellGrid[4][3]);
		// x 256 and y 185 are column 3, row 3, so the first unit is still in place.
		assertNotNull(unitAt(144 + 96 + 16, 57 + 128));
	}
}
