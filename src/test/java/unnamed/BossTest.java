/*
 * Drives bosses through their AI and movement frame by frame and checks the results through the
 * static state of Stage, GameState, Canvas and KeyInput. Each test starts from Device.newGame,
 * which clears both unit arrays. Most tests then place a card with applySelection, force
 * GameState.state to 1 and call ai.think or tick directly instead of running the whole game loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BossTest {

	private GameState game;

	@Before
	public void setUp() throws Exception {
		game = Device.newGame();
	}

	/**
	 * Empty slots in rightUnits are null and are skipped, so only live units of the given type are
	 * counted.
	 */
	private int enemiesOfType(int type) {
		int count = 0;
		for (int i = 0; i < Stage.rightUnits.length; i++) {
			if (Stage.rightUnits[i] != null && Stage.rightUnits[i].type == type) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aBossPicksItsSkillByWeightAndRaisesAUnitInEveryRow() {
		Creature boss = Stage.create(29, 400, 121, (byte) 1);
		Stage.add(Stage.rightUnits, boss);
		game.applySelection((byte) 0);
		// values[0] is cleared and both weight tables are replaced by {0, 100}, which puts all the
		// weight on the second entry so that the choice made by think is fixed.
		boss.values[0] = 0;
		boss.ai.weights[0][0] = new byte[] {0, 100};
		boss.ai.weights[0][2] = new byte[] {0, 100};
		GameState.state = 1;
		boss.ai.think();
		assertEquals(3, boss.state);
		// Forty ticks give the raised units time to appear, and the test then expects ROWS units
		// of type 24, one per row.
		for (int frame = 0; frame < 40; frame++) {
			boss.tick();
		}
		assertEquals(GameState.ROWS, enemiesOfType(24));
	}

	@Test
	public void theLowHpMoveHappensOnce() {
		Creature boss = Stage.create(30, 400, 121, (byte) 1);
		Stage.add(Stage.rightUnits, boss);
		game.applySelection((byte) 0);
		boss.values[0] = 0;
		// With hp at a third of maxHp and variant 1, the first think is expected to give state 3,
		// set actionDone to 1 and set weights[1][0][0] to 30.
		boss.hp = boss.maxHp / 3;
		boss.ai.variant = 1;
		GameState.state = 1;
		boss.ai.think();
		assertEquals(3, boss.state);
		assertEquals(1, boss.ai.actionDone);
		assertEquals(30, boss.ai.weights[1][0][0]);
		// After state and values[0] are reset, a second think with new weights gives state 1
		// rather than 3, so the first move is not picked again.
		boss.setState((byte) 0);
		boss.values[0] = 0;
		boss.ai.weights[1][0] = new byte[] {100, 0};
		boss.ai.weights[1][1] = new byte[] {100, 2};
		boss.ai.think();
		assertEquals(1, boss.state);
	}

	@Test
	public void aHuntGoesToTheUnitsRightEdgeAndComesBack() {
		game.applySelection((byte) 0);
		Creature unit = Stage.leftUnits[1];
		Creature boss = Stage.create(29, 400, 121, (byte) 1);
		Stage.add(Stage.rightUnits, boss);
		boss.ai.weights[0][0] = new byte[] {0, 100};
		boss.ai.weights[0][2] = new byte[] {100, 0, 0, 0};
		GameState.state = 1;
		boss.ai.think();
		assertEquals(1, boss.ai.step);
		// The goal places the boss's left box edge on the unit's right box edge, because centerX -
		// boxBX1 is the distance from the boss's left box edge to its center.
		assertEquals(unit.boxBX2 + boss.centerX - boss.boxBX1, boss.ai.goalX);
		assertEquals(unit.baseY, boss.ai.goalY);
		boolean attacked = false;
		// The loop runs for at most 400 frames and stops once an attack (state 2) has been seen
		// and step is back at 0. By then the boss should be back on y 121 and no farther left than
		// x 400.
		for (int frame = 0; frame < 400 && !(attacked && boss.ai.step == 0); frame++) {
			GameState.state = 1;
			boss.tick();
			attacked |= boss.state == 2;
		}
		assertTrue(attacked);
		assertEquals(0, boss.ai.step);
		assertEquals(121, boss.baseY);
		assertTrue(boss.centerX >= 400);
	}

	@Test
	public void aHuntFacingTheOtherWayStopsOnItsGoal() {
		Creature unit = Stage.create(29, 300, 121, (byte) 0);
		unit.ai.step = 1;
		unit.ai.goalX = 325;
		unit.ai.goalY = 121;
		unit.setState((byte) 1);
		// The unit has direction 2 and a goal 25 to its right. One tick lands strictly between 300
		// and 325, and two more end exactly on 325 without passing it.
		unit.direction = 2;
		unit.tick();
		assertTrue(unit.centerX > 300 && unit.centerX < 325);
		unit.tick();
		unit.tick();
		assertEquals(325, unit.centerX);
	}

	@Test
	public void aBossEnteringViewStopsTheBattleUntilAKeyPress() {
		Creature boss = Stage.create(29, 520, 121, (byte) 1);
		Stage.add(Stage.rightUnits, boss);
		GameState.state = 1;
		for (int frame = 0; frame < 200 && GameState.state != 10; frame++) {
			game.update();
		}
		assertEquals(10, GameState.state);
		assertEquals(1, Canvas.savedState);
		assertTrue(Canvas.bubble != null);
		KeyInput.pressed = KeyInput.FIRE;
		game.update();
		KeyInput.pressed = 0;
		assertEquals(1, GameState.state);
	}

	@Test
	public void aLeapEndsSnappedToARow() {
		Creature leaper = Stage.create(21, 300, 130, (byte) 1);
		leaper.startSpecial(64, 60);
		for (int frame = 0; frame < 30 && leaper.state == 10; frame++) {
			leaper.tick();
		}
		assertEquals(0, leaper.state);
		// A remainder of 0 means the leaper ends on a row line spaced 32 apart from 57, for
		// example 121 = 57 + 2 * 32.
		assertEquals(0, (leaper.baseY - 57) % 32);
	}

	@Test
	public void theUnitsSkillSweepsTheRowsFromTheLeftAndTheBattleGoesOn() {
		Stage.add(Stage.rightUnits, Stage.create(18, 400, 121, (byte) 1));
		game.applySelection((byte) 0);
		Canvas.camera.setPosition(100, 0);
		Stage.player.values[3] = 0;
		KeyInput.pressed = KeyInput.SKILL << 3;
		game.update();
		KeyInput.pressed = 0;
		assertEquals(6, GameState.state);
		int money = game.money;
		boolean swept = false;
		for (int frame = 0; frame < 100 && GameState.state == 6; frame++) {
			game.update();
			swept |= GameState.subState == 3 && Stage.player.bullets[0].active && Canvas.camera.x > 0;
		}
		assertTrue(swept);
		assertEquals(1, GameState.state);
		assertEquals(0, enemiesOfType(20));
		assertEquals(-1, GameState.cellGrid[0][GameState.ROWS / 2]);
		assertEquals(money + 10 * GameState.ROWS, game.money);
		assertTrue(Stage.player.active);
	}
}
