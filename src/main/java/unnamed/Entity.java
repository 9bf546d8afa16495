package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite-based game object holding images, frame rectangles, animations, position and two
 * hitboxes.
 */
public class Entity {
	
	public byte type;
	public byte variant;
	public Image[] images;
	public short[][] frameRects;
	public short[][][] animations;
	public int centerX;
	public int baseY;
	public int pivotY;
	public byte layer;
	public int speed;
	public int prevX;
	public int lastX;
	public int lastY;
	public int hitX;
	public int hitY;
	public boolean visible;
	public int hp;
	public int damage;
	public int timer;
	public int animIndex;
	public int frameIndex;
	public boolean active;
	public boolean facingLeft;
	public boolean hasBoxA;
	public boolean hasBoxB;
	public boolean boxBActive;
	public int boxAX1;
	public int boxAY1;
	public int boxAX2;
	public int boxAY2;
	public int boxBX1;
	public int boxBY1;
	public int boxBX2;
	public int boxBY2;
	public int mode;
	public byte[] codes;
	public int[] offsets;
	public byte[] ignoredFrames;
	public byte pendingAnim;
	public byte pendingFrame;
	public byte pendingMode;
	public boolean hidden;
	/** The unit id (enemies 18 to 41) of a unit, or of the unit that shot a bullet. */
	public byte column;
	/** The row the entity is drawn in. */
	public int lane;
	/** The distance to the attack target; a bullet's arc covers it. */
	public int pathX;
	public int pathY;
	public byte bulletVariant;
	public byte bulletSprite;
	public byte bulletFlags;
	
	/**
	 * -1 marks the pending animation, frame and mode as unset.
	 */
	public Entity() {
		this.pendingAnim = (byte) -1;
		this.pendingFrame = (byte) -1;
		this.pendingMode = (byte) -1;
	}
	
	/**
	 * Draws a single animation frame sprite at the specified
	 * position, flipping it according to the given mode and
	 * the entity's current facing direction.
	 *
	 * @param sprite the sprite view used for visibility checks and drawing
	 * @param frameIndex index into the frame rectangle array
	 * @param mode sprite transform flag
	 * @param drawX X position to draw at
	 * @param offset pixel offset to apply to the X position
	 * @param drawY Y position to draw at
	 * @param facingLeft if true, the sprite faces left
	 */
	public final void drawFrame(Sprite sprite, int frameIndex, int mode, int drawX, int offset, int drawY, boolean facingLeft) {
		short imageIndex;
		short localX;
		short localY;
		short drawW;
		short drawH;
		// Five-value rectangles name their image first; four-value ones always use image 0.
		if (this.frameRects[frameIndex].length == 5) {
			imageIndex = this.frameRects[frameIndex][0];
			localX = this.frameRects[frameIndex][1];
			localY = this.frameRects[frameIndex][2];
			drawW = this.frameRects[frameIndex][3];
			drawH = this.frameRects[frameIndex][4];
		} else {
			imageIndex = 0;
			localX = this.frameRects[frameIndex][0];
			localY = this.frameRects[frameIndex][1];
			drawW = this.frameRects[frameIndex][2];
			drawH = this.frameRects[frameIndex][3];
		}
		// In mode 2, frames whose image is listed in ignoredFrames are skipped by setting the
		// image index to -1.
		if (this.mode == 2 && this.ignoredFrames != null) {
			for (byte i = 0; i < this.ignoredFrames.length; i++) {
				if (this.ignoredFrames[i] == imageIndex) {
					imageIndex = -1;
					break;
				}
			}
		}
		if (GameState.phase == 5) {
			// A hidden entity is skipped on two of every four ticks during phase 5, making it
			// blink.
			if (this.hidden && (GameState.frameTick / 2 % 2 == 0)) {
				imageIndex = -1;
			}
		}
		if (imageIndex >= 0) {
			if (facingLeft) {
				if (sprite.placeAndCheck(drawX + offset, drawY, drawW, drawH, mode)) {
					sprite.frame.drawTransformed(this.images[imageIndex], localX, localY, drawW, drawH, mode, sprite.toScreenX(drawX + offset), sprite.toScreenY(drawY));
				}
			} else if (mode < 0x04) {
				if (sprite.placeAndCheck(drawX - offset, drawY, drawW, drawH, mode ^ 0x02)) {
					sprite.frame.drawTransformed(this.images[imageIndex], localX, localY, drawW, drawH, mode ^ 0x02, sprite.toScreenX(drawX - offset), sprite.toScreenY(drawY));
				}
			} else if (sprite.placeAndCheck(drawX - offset, drawY, drawW, drawH, mode ^ 0x01)) {
				sprite.frame.drawTransformed(this.images[imageIndex], localX, localY, drawW, drawH, mode ^ 0x01, sprite.toScreenX(drawX - offset), sprite.toScreenY(drawY));
			}
		}
	}
	
	/**
	 * Draws the entire animation sequence for this entity,
	 * iterating over all frame definitions for the current
	 * animation index.
	 *
	 * @param sprite the sprite view used for visibility checks and drawing
	 */
	public final void drawAll(Sprite sprite) {
		// Entries 0 and 1 of each animation are hitbox A and B; frame entries begin at index 2.
		for (int j = 2; j < this.animations[this.animIndex].length; j++) {
			this.drawFrame(sprite,
					this.animations[this.animIndex][j][0],
					this.animations[this.animIndex][j][1],
					this.centerX, 
					this.animations[this.animIndex][j][2], 
					this.baseY + this.animations[this.animIndex][j][3] - this.pivotY, 
					this.facingLeft);
		}
	}

	/**
	 * Recalculates the primary (A) hitbox of the entity using
	 * the current animation frame offsets, X position, and
	 * facing direction.
	 */
	public final void updateBoxA() {
		// Index -1 is turned into 1 by Math.abs; lower negatives mean no hitbox.
		if (this.animIndex >= -1) {
			this.animIndex = Math.abs(this.animIndex);
			// An all-zero box means no hitbox for this animation.
			if (this.animations[this.animIndex][0][0] == 0
				&& this.animations[this.animIndex][0][1] == 0
				&& this.animations[this.animIndex][0][2] == 0
				&& this.animations[this.animIndex][0][3] == 0) {
				this.hasBoxA = false;
			} else {
				if (this.facingLeft) {
					this.boxAX1 = this.centerX + this.animations[this.animIndex][0][0];
					this.boxAX2 = this.centerX + this.animations[this.animIndex][0][2];
				} else {
					this.boxAX1 = this.centerX - this.animations[this.animIndex][0][2];
					this.boxAX2 = this.centerX - this.animations[this.animIndex][0][0];
				}
				this.boxAY1 = this.animations[this.animIndex][0][1] + this.baseY;
				this.boxAY2 = this.animations[this.animIndex][0][3] + this.baseY;
				this.hasBoxA = true;
			}
		} else {
			this.hasBoxA = false;
		}
		// A missing box is zeroed so stale coordinates cannot be used.
		if (!this.hasBoxA) {
			this.boxAX1 = 0;
			this.boxAX2 = 0;
			this.boxAY2 = 0;
			this.boxAY1 = 0;
		}
	}

	/**
	 * Recalculates the secondary (B) hitbox of the entity using
	 * the current animation frame offsets, X position, and
	 * facing direction.
	 */
	public final void updateBoxB() {
		if (this.animIndex >= -1) {
			this.animIndex = Math.abs(this.animIndex);
			if (this.animations[this.animIndex][1][0] == 0
				&& this.animations[this.animIndex][1][1] == 0
				&& this.animations[this.animIndex][1][2] == 0
				&& this.animations[this.animIndex][1][3] == 0) {
				this.hasBoxB = false;
			} else {
				if (this.facingLeft) {
					this.boxBX1 = this.centerX + this.animations[this.animIndex][1][0];
					this.boxBX2 = this.centerX + this.animations[this.animIndex][1][2];
				} else {
					this.boxBX1 = this.centerX - this.animations[this.animIndex][1][2];
					this.boxBX2 = this.centerX - this.animations[this.animIndex][1][0];
				}
				this.boxBY1 = this.animations[this.animIndex][1][1] + this.baseY;
				this.boxBY2 = this.animations[this.animIndex][1][3] + this.baseY;
				this.hasBoxB = true;
			}
		} else {
			this.hasBoxB = false;
		}
		if (!this.hasBoxB) {
			this.boxBX1 = 0;
			this.boxBX2 = 0;
			this.boxBY2 = 0;
			this.boxBY1 = 0;
		}
		// boxBActive is reset to match hasBoxB on every update.
		this.boxBActive = this.hasBoxB;
	}
}
