/*
 * Checks the pool of falling items: drops from killed enemies, the pool's limit, clamping into the
 * field and collection into money. activeItems sums the first value of every pool slot, and the
 * tests compare that sum with item counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LootTest {

	private GameState game;

	@Before
	public void setUp() throws Exception {
		game = Device.newGame();
	}

	private int activeItems() {
		int count = 0;
		for (int i = 0; i < MoneyFall.fallItems.length; i++) {
			count += MoneyFall.fallItems[i][0];
		}
		return count;
	}

	/**
	 * Row r maps to baseY 57 + 32(r + 1), and the damage equals hp plus shield, so the hit covers
	 * both.
	 */
	private void killEnemy(int id, int x, int row) {
		Creature enemy = Stage.create(id, x, 57 + 32 * (row + 1), (byte) 1);
		Stage.add(Stage.rightUnits, enemy);
		Stage.hurt(enemy, Stage.player, enemy.hp + enemy.shield);
	}

	@Test
	public void aRewardDropsOnceIsPickedUpAndMoneyIsCounted() {
		GameState.world = 0;
		GameState.level = 2;
		GameState.levelIndex = 2;
		game.loadLevel();
		GameState.playerCell[0] = 3;
		GameState.playerCell[1] = 2;
		killEnemy(19, 260, 2);
		assertEquals(1, activeItems());
		for (int frame = 0; frame < 60 && GameState.phase != 7; frame++) {
			game.update();
		}
		assertEquals(7, GameState.phase);
		assertEquals(1, GameState.gemFlags[0]);
		assertEquals(1, game.gemsGiven[0]);
		assertEquals(1, game.hud.eventType);
		KeyInput.pressed = KeyInput.FIRE;
		game.update();
		KeyInput.pressed = 0;
		assertEquals(1, GameState.phase);
		// A second kill of the same type drops nothing. Money of 25 spawned by hand then raises
		// the total by exactly 25.
		killEnemy(19, 260, 2);
		assertTrue(MoneyFall.isEmpty());
		MoneyFall.spawn((byte) 3, (byte) 0, 25, 260, 121);
		for (int frame = 0; frame < 60 && !MoneyFall.isEmpty(); frame++) {
			game.update();
		}
		assertEquals(25, game.money);
	}

	@Test
	public void thePoolHoldsFiftyAndItemsLandInsideTheField() {
		// The 51st spawn finds no free slot. Spawns at x 10 and x 600 are clamped into the field,
		// so index 6 holds 96 in slot 0 and 491 in slot 1.
		for (int i = 0; i < 51; i++) {
			MoneyFall.spawn((byte) 3, (byte) 0, 1, i % 2 == 0 ? 10 : 600, 121);
		}
		assertEquals(50, activeItems());
		assertEquals(96, MoneyFall.fallItems[0][6]);
		assertEquals(491, MoneyFall.fallItems[1][6]);
	}

	@Test
	public void moneyOutOfReachRunsOutAndMoneyInReachFliesToTheCounter() {
		GameState.playerCell[0] = 0;
		GameState.playerCell[1] = 0;
		// 144 + 16 + 128 = 288 is the last x in reach of column 0.
		MoneyFall.spawn((byte) 3, (byte) 0, 5, 288, 89);
		MoneyFall.spawn((byte) 3, (byte) 0, 7, 289, 89);
		// Within forty frames the 5 at x 288 is collected. The 7 at x 289 is out of reach and
		// disappears within 100 more frames without adding any money.
		for (int frame = 0; frame < 40; frame++) {
			game.moneyFall.update();
		}
		assertEquals(5, game.money);
		assertEquals(1, activeItems());
		for (int frame = 0; frame < 100; frame++) {
			game.moneyFall.update();
		}
		assertEquals(0, activeItems());
		assertEquals(5, game.money);
	}
}
