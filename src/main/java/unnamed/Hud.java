package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The top band of the screen: the player's cards with their cooldowns and the selection, the money
 * counter, and the popup of a coin, gem or key that was picked up.
 */
public final class Hud {

	/** Reward popup: 0 coin, 1 gem, 2 key. */
	public byte eventType;
	public byte eventIndex;
	/** Coin, gem and key images, indexed by reward type. */
	public Image[] rewardImages;
	public Image[] cardImages;
	/** Frames the money counter still flashes after a pickup. */
	public int flashFrames;

	public Hud() {
		// Indexed by eventType 0 to 2.
		rewardImages = CollisionUtil.loadImages("/hud/reward", 3);
	}

	/**
	 * Loads the card images of the level's cards.
	 */
	public final void loadCards(short[] cards) {
		cardImages = new Image[cards.length];
		for (int i = 0; i < cards.length; i++) {
			// Uses the same path as Stage.create's unit image, so the card and the unit share one
			// cached image.
			cardImages[i] = CollisionUtil.loadImage("/unit/" + Stage.UNITS[cards[i]][Stage.IMAGE] + ".png");
		}
	}

	/**
	 * Draws a coin, gem or key at the screen point x, y (top left).
	 */
	public final void showPopup(byte type, byte id, int x, int y) {
		if (rewardImages[type] != null) {
			Canvas.graphics.drawImage(rewardImages[type], x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void draw(GameState game) {
		Graphics g = Canvas.graphics;
		g.setColor(0x202040);
		g.fillRect(0, 0, 240, 46);
		for (int i = 0; i < cardImages.length; i++) {
			// Cards are 34 px apart, starting at x 4.
			int x = 4 + i * 34;
			g.setColor(i == GameState.selection ? 0xFFFF00 : 0x808080);
			g.fillRect(x - 2, 2, 34, 42);
			if (cardImages[i] != null) {
				g.drawImage(cardImages[i], x + 15, 23, Graphics.HCENTER | Graphics.VCENTER);
			}
			// The dark bar covers the part of the card's cooldown that is still to run.
			int cooldown = Stage.UNITS[game.cards[i]][Stage.CARD_COOLDOWN];
			if (GameState.skillCooldowns[i] > 0 && cooldown > 0) {
				g.setColor(0x000000);
				// Multiplies before dividing to keep integer precision. For example, 45 of 90
				// frames left gives a bar 19 px high.
				g.fillRect(x, 4, 30, 38 * GameState.skillCooldowns[i] / cooldown);
			}
		}
		g.setColor(flashFrames > 0 ? 0xFFFF00 : 0xFFFFFF);
		if (flashFrames > 0) {
			// Counts down only in frames that are painted.
			flashFrames--;
		}
		g.drawString(new StringBuffer().append('$').append(game.money).toString(), 170, 16, Graphics.TOP | Graphics.LEFT);
		if (GameState.phase == 7) {
			g.setColor(0x000000);
			g.fillRect(70, 120, 100, 80);
			g.setColor(0xFFFFFF);
			g.drawRect(70, 120, 100, 80);
			showPopup(eventType, eventIndex, 104, 139);
		}
	}
}
