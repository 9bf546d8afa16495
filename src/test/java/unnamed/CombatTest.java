/*
 * Checks the targeting, bullets, damage and status effects of units on the left side against
 * enemies on the right. Each test starts a new game, and place returns the unit made by a card on
 * a chosen cell.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {

	private GameState game;

	@Before
	public void setUp() throws Exception {
		game = Device.newGame();
	}

	/**
	 * The card's cooldown is cleared so that applySelection is not refused. The new unit is the
	 * left unit, other than the player, whose target equals the cell's grid entry; the method
	 * returns null if no unit was placed.
	 */
	private Creature place(int column, int row, int card) {
		GameState.playerCell[0] = column;
		GameState.playerCell[1] = row;
		GameState.skillCooldowns[card] = 0;
		game.applySelection((byte) card);
		for (int i = 0; i < Stage.leftUnits.length; i++) {
			Creature unit = Stage.leftUnits[i];
			if (unit != null && unit.target == GameState.cellGrid[column][row] && unit != Stage.player) {
				return unit;
			}
		}
		return null;
	}

	@Test
	public void shootersKillTheWavesAndTheLevelMovesOn() {
		place(0, 1, 0);
		place(0, 2, 0);
		boolean sawDying = false;
		for (int frame = 0; frame < 4000 && GameState.levelIndex == 0; frame++) {
			game.update();
			for (int i = 0; i < Stage.rightUnits.length; i++) {
				if (Stage.rightUnits[i] != null && Stage.rightUnits[i].state == 9) {
					sawDying = true;
				}
			}
		}
		assertTrue(sawDying);
		assertEquals(1, GameState.levelIndex);
		assertEquals(1, GameState.level);
	}

	@Test
	public void enemiesOutOfRangeOrInAnotherLayerAreNotAttacked() {
		Creature shooter = place(0, 2, 0);
		// An enemy placed 60 beyond maxRange draws no attack. After it is moved 100 away,
		// updateBoxB is called because its box follows centerX, and the shooter attacks only once
		// the layers match, storing the distance of 100 in pathX.
		Creature enemy = Stage.create(18, shooter.centerX + shooter.maxRange + 60, shooter.baseY, (byte) 1);
		Stage.add(Stage.rightUnits, enemy);
		GameState.state = 1;
		shooter.ai.think();
		assertEquals(0, shooter.state);
		enemy.centerX = shooter.centerX + 100;
		enemy.updateBoxB();
		enemy.layer = 2;
		shooter.ai.think();
		assertEquals(0, shooter.state);
		enemy.layer = 1;
		shooter.ai.think();
		assertEquals(2, shooter.state);
		assertEquals(100, shooter.pathX);
	}

	@Test
	public void theArcCoversTheDistanceToTheTarget() {
		Creature lobber = Stage.create(1, 160, 121, (byte) 0);
		lobber.pathX = 150;
		lobber.spawnBullet(lobber.centerX, lobber.baseY, 0, true, (byte) 0);
		FallingItem bullet = lobber.bullets[0];
		int start = bullet.centerX;
		for (int frame = 0; frame < 40 && bullet.active; frame++) {
			bullet.tick();
		}
		assertFalse(bullet.active);
		// pathX of 150 sets the arc's distance, and a landing 130 to 170 from the start allows 20
		// either way.
		assertTrue(bullet.centerX - start >= 130 && bullet.centerX - start <= 170);
	}

	@Test
	public void shieldTakesDamageBeforeHpAndAUnitThatCannotBeHitIsMissed() {
		Creature attacker = Stage.create(0, 200, 121, (byte) 0);
		Creature boss = Stage.create(31, 300, 121, (byte) 1);
		Stage.hurt(boss, attacker, 100);
		// A hit of 100 that leaves the shield at 50 means the shield starts at 150. The next hit
		// of 80 takes the last 50 from the shield and 30 from hp.
		assertEquals(50, boss.shield);
		assertEquals(boss.maxHp, boss.hp);
		Stage.hurt(boss, attacker, 80);
		assertEquals(0, boss.shield);
		assertEquals(boss.maxHp - 30, boss.hp);
		Stage.add(Stage.rightUnits, boss);
		Stage.add(Stage.leftUnits, attacker);
		attacker.pathX = 100;
		attacker.spawnBullet(boss.centerX, boss.baseY, 0, true, (byte) 0);
		attacker.bullets[0].tick();
		// With boxBActive false, the bullet fired at the boss does not hit it during stage.update,
		// so hp stays at maxHp - 30.
		boss.boxBActive = false;
		game.stage.update();
		assertEquals(boss.maxHp - 30, boss.hp);
	}

	@Test
	public void effectsStunAndSlowForTheirTime() {
		Creature enemy = Stage.create(18, 300, 121, (byte) 1);
		enemy.activateEffect((byte) 0);
		assertEquals(3, enemy.actionDelay);
		enemy.activateEffect((byte) 3);
		// Effect 3 lasts 100 ticks: after 99 ticks its counter is 1, and the hundredth tick clears
		// it, by which point effect 0 has ended as well.
		for (int frame = 0; frame < 99; frame++) {
			enemy.tick();
		}
		assertEquals(1, enemy.effectActive[3]);
		enemy.tick();
		assertEquals(0, enemy.effectActive[3]);
		assertEquals(0, enemy.effectActive[0]);
	}
}
