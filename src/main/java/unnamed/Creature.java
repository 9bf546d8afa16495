/*
 * Runs one game creature each frame as an Entity. A small state machine, entered through setState,
 * startAttack, startSwing, startSpecial and setDyingState, chooses the animation row that
 * advance() steps through. While it steps, advance() moves the creature, runs a throw-arc tween,
 * fires shots from a pooled FallingItem array on set frames and ends or loops the animation.
 * tick() is the per-frame entry point: waypoint walking, animation, box and flag updates,
 * countdowns, the type 17 bubble cycle, then the bullets and effect timers. checkHit() is the
 * per-lane drawing pass. Much of the behaviour reads and writes shared static state in GameState,
 * Stage and Canvas.
 */
package unnamed;

public final class Creature extends Entity {
    /**
     * Countdown that tick() lowers by one each frame outside the attack state (2); startAttack
     * reloads it from baseDelay plus CollisionUtil.randomInt(0, 2).
     */
    public int delay;
    public boolean enabled = true;
    /**
     * Value this creature occupies in GameState.cellGrid; on death in play mode 0 every cell
     * holding it is reset to -1.
     */
    public byte target;
    public byte state;
    public int kind;
    public byte variant;
    public int y;
    public int z;
    public byte actionType;
    public byte direction;
    public boolean disabled;
    public int timer;
    public int[] scratch = new int[3];
    public int[] baseValues;
    public byte playMode;
    public int extra;
    public int extraCount;
    public int cooldown;
    public int hitCount;
    public EnemyAi ai;
    public int waitTimer;
    public int comboCount;
    /**
     * One row of tile ids, or two rows chosen by layer, searched by hasTile.
     */
    public int[][] tiles;
    /**
     * Flat list of pairs: an event type followed by its percent chance, read by rollChance.
     */
    public int[] chances;
    public boolean pending;
    /**
     * Shot pool built by createBullets; a slot is reused only when it is inactive and its
     * landTimer has run out.
     */
    public FallingItem[] bullets;
    /**
     * Indexed [animation][frame]; entry 0 is the image id drawn, and when a frame has three or
     * more entries, 1 and 2 are the x and y shifts applied on that frame.
     */
    public byte[][][] frames;
    public int baseDelay;
    /**
     * Per-direction countdowns reloaded from baseValues by startSwing and startSpecial; tick
     * lowers each one above zero, except during swings (states 3 to 6) and the special state 10.
     */
    public int[] values;
    public boolean hovering;
    public byte animIndex;
    public boolean returning;
    public boolean descending;
    public boolean fired;
    public byte phase;
    public byte patternIndex;
    /**
     * Pixels per frame the creature slides while being pushed back in dying phase 3.
     */
    private byte pushStep = 5;
    /**
     * Added to pivotY one entry per frame during the push-back; the entries sum to zero, so each
     * full cycle returns the height to where it started.
     */
    private byte[] pattern = new byte[] { // wave pattern
            0, 5, 3, 2, 1, 0, -1, -2, -3, -5 };
    public byte swayIndex;
    /**
     * Stepped once per moving frame for kind 5; the entries sum to zero, so pivotY returns to its
     * start after eight steps.
     */
    private byte[] sway = new byte[] { // horizontal sway
            0, -3, -2, -1, 0, 1, 2, 3 };
    public int homeX;
    public int homeY;
    public int bonusFrames;
    public int auxValue;
    public boolean flagged;
    public boolean grounded;
    public int auxCount;
    public boolean warped;
    public boolean warpDone;
    public boolean boosted;
    public boolean shielded;
    /**
     * Drives the type 17 bubble: counts down to 0, is set to -1 when the bubble appears, counts up
     * while it shows and is reset to 5 once it passes 100.
     */
    public int shieldTimer = 20;
    public byte imageSet;
    public byte imageIndex;
    public int animCounter;
    public int animLimit;
    /**
     * Position in the Stage.trailSteps row for this skin, wrapped by advanceTrail.
     */
    private byte trailIndex;
    public byte skinIndex;
    /**
     * Index into Stage.waypoints while descending or returning; walk() advances it once per tick.
     */
    public byte waypoint;
    public boolean tweening;
    /**
     * While above zero, advance() spends the frame counting it down instead of animating, which
     * freezes the creature.
     */
    public int actionDelay;
    /**
     * Extra frames that the attack animation holds on its current frame before frameIndex moves
     * on.
     */
    public int pauseFrames;
    public int moveDx;
    public int moveDy;
    public int shield;
    public int maxHp;
    public int minRange;
    public int maxRange;
    public int spawnX;
    public boolean tweenBack;
    public int tweenBase;
    public int tweenFrame;
    public int tweenDuration;
    /**
     * Height the arc tween starts from; used only when the tween has a nonzero horizontal
     * distance.
     */
    public int tweenStart;
    /** Effects 0 stun, 3 slow, 4 trail: set while running, with their timers. */
    public byte[] effectActive;
    /**
     * Remaining frames for each entry of effectActive; decayTimers lowers a timer only while its
     * effect is active.
     */
    public int[] effectTimers;

    /**
     * Only the first pair whose type matches decides: with chances {2, 30}, rollChance(2) succeeds
     * when CollisionUtil.randomInt(100) is below 30. Returns false with no list or no matching
     * pair.
     */
    public final boolean rollChance(byte type) {
        if (chances != null) {
            for (byte i = 0; i < chances.length; i += 2) {
                if (chances[i] == type) {
                    if (CollisionUtil.randomInt(100) < chances[i + 1]) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * With exactly two rows, layer / 2 picks the row, so layers 0 and 1 search row 0 and layers 2
     * and 3 search row 1; any other row count searches row 0 only.
     */
    public final boolean hasTile(byte tile) {
        if (tiles != null) {
            byte row = 0;
            if (tiles.length == 2) {
                row = (byte) (layer / 2);
            }
            for (byte k = 0; k < tiles[row].length; k++) {
                if (tiles[row][k] == tile) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the new state and sets up its animation; state values other than 0, 1 and 9 are
     * stored without changing the animation.
     */
    public final void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 0:
                // Type 17 picks one of two shared idle frame sets by y; the same y <= 500 split
                // picks the bubble set in tick().
                if (type == 17) {
                    if (y <= 500) {
                        frames[0] = Stage.alternateFrames[1];
                    } else {
                        frames[0] = Stage.alternateFrames[0];
                    }
                }
                changeAnimation((byte) 0);
                break;
            case 1:
                if (type == 25 && layer == 2) {
                    changeAnimation((byte) 4);
                } else {
                    changeAnimation((byte) 1);
                }
                // Entering the move state resets the action and uses move mode 2, the horizontal
                // direction applyMovement mirrors by facing.
                actionType = 0;
                pending = false;
                direction = 2;
                break;
            case 9: // dying
                changeAnimation((byte) 2);
                // Death has three endings. With waitTimer nonzero the death plays out (phase 1).
                // With play mode 1 the creature either spawns a replacement, is tossed away (phase
                // 2, or the push-back phase 3 for kind 6), or drops money. Otherwise it uses phase
                // 0.
                if (waitTimer == 0) {
                    if (playMode == 1) {
                        if (flagged) {
                            active = false;
                            actionDelay = 0;
                            Stage.spawnAt(column, skinIndex, centerX, baseY);
                        } else {
                            if (kind != 6) {
                                phase = 2;
                                actionDelay = 0;
                                // Throws the body 496 pixels over 25 frames with a peak of 100.
                                // stepTween moves it by 496 / 25 = 19 pixels per frame and
                                // deactivates it once it lands or leaves the 0 to 496 range.
                                startTween(496, 100, 25, 0, false);
                            } else {
                                phase = 3;
                            }
                            MoneyFall.drop(column, centerX, baseY);
                        }
                    } else {
                        phase = 0;
                    }
                } else {
                    phase = 1;
                }
                // Runs after the state is already 9, which the one-time death event check
                // requires.
                checkSpecialMove();
                // Frees the grid cells so other code sees them as empty; type 17 is never listed
                // in the grid here.
                if (playMode == 0 && type != 17) { // clear from grid
                    for (byte i = 0; i < GameState.cellGrid.length; i++) {
                        for (byte col = 0; col < GameState.cellGrid[i].length; col++) {
                            if (GameState.cellGrid[i][col] == target) {
                                GameState.cellGrid[i][col] = -1;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Mode is the move direction 0 to 7 read by applyMovement; dx and dy are the per-step
     * distances.
     */
    public final void setMove(int mode, int dx, int dy) {
        direction = (byte) mode;
        moveDx = dx;
        moveDy = dy;
    }

    /**
     * Starts an attack toward (x, y): state 2, attack animation 3 + action, and fired cleared so
     * fireBullets can shoot once more.
     */
    public final void startAttack(byte action, int x, int y) {
        pathX = x;
        pathY = y;
        state = 2;
        changeAnimation((byte) (3 + action));
        actionType = action;
        pending = false;
        // Type 25 holds its first attack frame for 30 ticks before the animation moves on.
        if (type == 25) {
            pauseFrames = 30;
        } else {
            pauseFrames = 0;
        }
        delay = baseDelay + CollisionUtil.randomInt(0, 2);
        // Each attack uses up one cooldown charge, stopping at zero.
        if (cooldown > 0) {
            cooldown--;
        }
        fired = false;
    }

    /**
     * State 7 plays animation 5 and any other value plays animation 4; when animation 5 ends on
     * layer 1, advance() moves the creature to layer 2.
     */
    public final void setDyingState(byte state) {
        this.state = state;
        if (state == 7) {
            changeAnimation((byte) 5);
        } else {
            changeAnimation((byte) 4);
        }
    }

    /**
     * Enters the special state 10 and arcs back against the facing side by x pixels over 8 frames,
     * with y as the arc peak.
     */
    public final void startSpecial(int x, int y) {
        pathX = x;
        pathY = y;
        state = 10;
        changeAnimation((byte) 4);
        startTween(pathX, pathY, 8, 0, true);
        values[0] = baseValues[0];
        // Type 21 moves to layer 2 and takes its home step sizes, so it moves at its layer 2 speed
        // after landing.
        if (type == 21) {
            layer = 2;
            moveDx = homeX;
            moveDy = homeY;
        }
    }

    /**
     * Direction 0 to 3 maps to states 3 to 6, which fireBullets and tick treat as swings.
     */
    public final void startSwing(byte direction) {
        actionType = 5;
        this.direction = direction;
        state = (byte) (3 + this.direction);
        // Type 17's direction 3 swing reuses the idle animation and does not reload its countdown.
        if (type == 17 && this.direction == 3) {
            changeAnimation((byte) 0);
        } else {
            changeAnimation((byte) (6 + this.direction));
            values[this.direction] = baseValues[this.direction];
        }
        fired = false;
    }

    /**
     * Always restarts the animation at frame 0, then updates both boxes and the flags to match the
     * new image.
     */
    private void changeAnimation(byte animIndex) {
        frameIndex = 0;
        this.animIndex = animIndex;
        // The inherited animIndex is the image id to draw, not the animation row; types 9 and 10
        // on layer 2 always draw image 1.
        if (layer == 2 && (type == 9 || type == 10)) {
            super.animIndex = 1;
        } else {
            super.animIndex = frames[Math.abs(this.animIndex)][frameIndex][0];
        }
        updateBoxB();
        updateBoxA();
        updateFlags();
    }

    /**
     * Any previous pool is dropped. Type 17 gets 10 slots and all others 5, each sharing this
     * creature's column, type and loaded image data.
     */
    public final void createBullets() {
        bullets = null;
        if (type == 17) {
            bullets = new FallingItem[10];
        } else {
            bullets = new FallingItem[5];
        }
        for (byte i = 0; i < bullets.length; i++) {
            bullets[i] = new FallingItem();
            bullets[i].column = column;
            bullets[i].type = type;
            bullets[i].load(images, animations, frameRects);
        }
    }

    /**
     * Called each animating tick after the frame moves on. The fired flag keeps most shots to one
     * per attack, but some follow-up frames shoot without it.
     */
    private void fireBullets() {
        if (bullets != null && state == 2) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 12:
                case 13:
                case 14:
                case 27:
                    if (frameIndex == 1 && !fired) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                        fired = true;
                    }
                    break;
                // Frame 3 shoots again without checking fired, once for each tick the animation
                // spends on that frame.
                case 4:
                case 5:
                    if (frameIndex == 1 && !fired) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                        fired = true;
                    } else if (frameIndex == 3) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                    }
                    break;
                case 7:
                    if (frameIndex == 1 && !fired) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                        fired = true;
                    } else if (frameIndex == 3 || frameIndex == 5) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                    }
                    break;
                // Type 25 shoots once and at once removes itself by going inactive in state 9.
                case 25:
                    if (frameIndex == 1 && !fired) {
                        active = false;
                        timer = 0;
                        y = 0;
                        state = 9;
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                        fired = true;
                    }
                    break;
            }
        }
        if (state == 3 || state == 4 || state == 5 || state == 6) {
            switch (type) {
                case 17:
                    // Direction 0 shoots only after the last frame, when frameIndex equals the
                    // animation length, and then clears the stage and restarts GameState sub-state
                    // 3.
                    if (direction == 0 && frameIndex == frames[Math.abs(animIndex)].length && !fired) {
                        spawnBullet(centerX, baseY, pivotY, facingLeft, (byte) 0);
                        Stage.clearAll();
                        GameState.timer = 0;
                        GameState.subState = 3;
                        GameState.phaseTimer = 0;
                    } else if (direction == 1 && frameIndex == 7 && !fired) {
                        GameState.timer = 0;
                        GameState.subState = 3;
                        GameState.phaseTimer = 0;
                    } else if (direction == 2 && frameIndex == 7 && !fired) {
                        // A negative variant reads level entry 0.
                        byte index = bulletVariant;
                        if (index < 0) {
                            index = 0;
                        }
                        // Twice the level value minus one rows are scanned, at least one. For a
                        // value of 3, count is 5 and rows 0, 2 and 4 shoot if they fall inside
                        // rowRange after the offset.
                        byte count = (byte) (2
                                * GameState.levelData[GameState.levelIndex][index][1] - 1);
                        if (count <= 0) {
                            count = 1;
                        }
                        int side = 0;
                        for (byte row = 0; row < count; row++) {
                            if (row % 2 == 0 &&
                                    row + GameState.offset[1] >= GameState.rowRange[0]
                                    && row + GameState.offset[1] <= GameState.rowRange[1]) {
                                // The side alternates 0 and 1 and is passed as the land delay, so
                                // every second shot starts with landTimer 1 instead of being
                                // active at once.
                                spawnBullet(-120, 57 + (row + GameState.offset[1] + 1) * 32,
                                        pivotY, facingLeft, (byte) side);
                                if (side == 0) {
                                    side = 1;
                                } else {
                                    side = 0;
                                }
                            }
                        }
                        Stage.clearAll();
                        GameState.timer = 0;
                        GameState.subState = 3;
                        GameState.phaseTimer = 0;
                    } else if (direction == 3 && frameIndex == 4 && !fired) {
                        int side = 0;
                        for (byte i = 0; i < GameState.rowRange[1] - GameState.rowRange[0] + 1; i++) {
                            spawnBullet(-120, 57 + (GameState.rowRange[0] + i + 1) * 32,
                                    pivotY, facingLeft, (byte) side);
                            if (side == 0) {
                                side = 1;
                            } else {
                                side = 0;
                            }
                        }
                        Stage.clearAll();
                        GameState.timer = 0;
                        GameState.subState = 3;
                        GameState.phaseTimer = 0;
                    } else {
                        // No branch matched, so fired stays clear and a later frame can still
                        // trigger a branch.
                        return;
                    }
                    fired = true;
                    break;
                case 29:
                    if (direction == 0 && frameIndex == 32 && !fired) {
                        // Drops one item per grid row, one 32-pixel column to the creature's left.
                        for (byte i = 0; i < GameState.cellGrid[0].length; i++) {
                            Stage.spawnItem((byte) 24,
                                    centerX - 32,
                                    57 + (i + 1) * 32,
                                    true);
                        }
                        fired = true;
                    }
                    break;
                case 30:
                    if (direction == 0 && frameIndex == 15 && !fired) {
                        for (byte i = 0; i < GameState.cellGrid[0].length; i++) {
                            Stage.spawnItem((byte) 19,
                                    centerX - 32,
                                    57 + (i + 1) * 32,
                                    true);
                        }
                        fired = true;
                    }
                    break;
                case 31:
                    if (direction == 0 && frameIndex == 6 && !fired) {
                        for (byte i = 0; i < GameState.cellGrid[0].length; i++) {
                            Stage.spawnItem((byte) 25,
                                    centerX - 32,
                                    57 + (i + 1) * 32,
                                    true);
                        }
                        fired = true;
                    }
                    break;
                case 32:
                    if (direction == 0 && frameIndex == 15 && !fired) {
                        byte slot = Stage.spawnItem((byte) 21,
                                centerX,
                                baseY,
                                false);
                        // A negative slot means no item was spawned; otherwise the unit arcs off
                        // with a random distance from 64 to 96 and a peak of 60, starting from
                        // height 80.
                        if (slot >= 0) {
                            Stage.rightUnits[slot].startSpecial(
                                    CollisionUtil.randomInt(64, 96),
                                    60);
                            Stage.rightUnits[slot].tweenStart = 80;
                        }
                        fired = true;
                    }
                    break;
                case 33:
                    if (direction == 0 && frameIndex == 31 && !fired) {
                        for (byte i = 0; i < 3; i++) {
                            for (byte row = 0; row < GameState.cellGrid[0].length; row++) {
                                Stage.spawnItem((byte) 24,
                                        centerX - 32 + 32 * i,
                                        57 + (row + 1) * 32,
                                        true);
                            }
                        }
                        fired = true;
                    } else if (direction == 1 && frameIndex == 31 && !fired) {
                        // The 2 by 2 block is aimed at the hunted position but never left of x
                        // 192, and rows below the last grid line are skipped.
                        int blockX = EnemyAi.huntX;
                        if (blockX < 192) {
                            blockX = 192;
                        }
                        for (byte i = 0; i < 2; i++) {
                            for (byte row = 0; row < 2; row++) {
                                if (EnemyAi.huntY + row * 32 <= 57 + GameState.cellGrid[0].length * 32) {
                                    spawnBullet(blockX + i * 32,
                                            EnemyAi.huntY + row * 32,
                                            0,
                                            facingLeft,
                                            (byte) CollisionUtil.randomInt(3));
                                }
                            }
                        }
                        fired = true;
                    } else if (direction == 2 && frameIndex == 31 && !fired) {
                        spawnBullet(centerX,
                                EnemyAi.huntY,
                                0,
                                facingLeft,
                                (byte) 0);
                        fired = true;
                    }
                    break;
            }
        }
    }

    /**
     * Takes the first free slot: inactive and landTimer used up. When none is free nothing is
     * spawned.
     */
    public final void spawnBullet(int x, int y, int startHeight, boolean flip, byte landDelay) {
        if (bullets != null) {
            for (byte i = 0; i < bullets.length; i++) {
                if (!bullets[i].active && bullets[i].landTimer <= 0) {
                    // The slot index is stored as the shot's id, and the current attack settings
                    // are copied so the shot keeps them after the creature changes state.
                    bullets[i].rewardId = i;
                    bullets[i].landTimer = landDelay;
                    bullets[i].splashState = actionType;
                    bullets[i].mode = direction;
                    bullets[i].pathX = pathX;
                    bullets[i].pathY = pathY;
                    bullets[i].bulletVariant = bulletVariant;
                    bullets[i].bulletSprite = bulletSprite;
                    bullets[i].bulletFlags = bulletFlags;
                    bullets[i].start(x, y, startHeight, flip);
                    bullets[i].landed = false;
                    // A positive landDelay leaves the shot inactive and not landed, holding its
                    // slot until landTimer runs out.
                    if (bullets[i].landTimer <= 0) {
                        bullets[i].active = true;
                        bullets[i].landed = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Ticks every slot, active or not, so held shots keep counting down even after the creature
     * stops.
     */
    private void updateBullets() {
        if (bullets != null) {
            for (byte i = 0; i < bullets.length; i++) {
                bullets[i].tick();
            }
        }
    }

    /**
     * Draws every active shot whose lane matches.
     */
    public final void notifyHit(Sprite sprite, int lane) {
        if (bullets != null) {
            for (byte i = 0; i < bullets.length; i++) {
                if (bullets[i].active && bullets[i].lane == lane) {
                    bullets[i].draw(sprite);
                }
            }
        }
    }

    /**
     * Per-frame animation step. It does nothing while disabled or inactive, and it waits out
     * actionDelay before animating.
     */
    private void advance() {
        if (!disabled && active) {
            if (actionDelay <= 0) {
                // While frames remain: draw the current image, apply the frame's shifts, move,
                // tween, then step the frame.
                if (frameIndex < frames[animIndex].length) {
                    if (layer == 2 && (type == 9 || type == 10)) {
                        super.animIndex = 1;
                    } else {
                        super.animIndex = frames[Math.abs(animIndex)][frameIndex][0];
                    }
                    if (frames[animIndex][frameIndex].length >= 3) {
                        if (facingLeft) {
                            // Frame x shifts are written for a creature facing right and are
                            // mirrored when it faces left.
                            centerX += frames[animIndex][frameIndex][1];
                        } else {
                            centerX -= frames[animIndex][frameIndex][1];
                        }
                        baseY += frames[animIndex][frameIndex][2];
                    }
                    if (state == 1) {
                        applyMovement();
                    } else if (state == 9 && phase == 3) {
                        // The push-back in dying phase 3 slides the creature opposite its facing
                        // until it leaves the 0 to 496 range, then deactivates it.
                        if (centerX < 0 || centerX > 496) {
                            active = false;
                            return;
                        } else {
                            if (facingLeft) {
                                centerX -= pushStep;
                            } else {
                                centerX += pushStep;
                            }
                            pivotY += pattern[patternIndex];
                            patternIndex++;
                            patternIndex =
                                    (byte) ((patternIndex + pattern.length) % pattern.length);
                        }
                    }
                    stepTween();
                    // Attack frames wait out pauseFrames before moving on.
                    if (state == 2) {
                        if (pauseFrames <= 0) {
                            frameIndex++;
                        } else {
                            pauseFrames--;
                        }
                        spawnEffect();
                    } else {
                        // Type 17 holds frame 0 while the game is in state 6, sub-state 1.
                        if (frameIndex == 0 && type == 17 && GameState.state == 6 &&
                                GameState.subState == 1) {
                        } else {
                            frameIndex++;
                        }
                    }
                } else {
                    // The animation is finished: end it, return to idle or loop it, unless a tween
                    // is still running, in which case it loops until the tween lands.
                    if (!tweening) {
                        if (type == 17 && (state == 3 || state == 4 || state == 5 || state ==
                                6) &&
                                direction == 0) {
                            active = false;
                            return;
                        } else {
                            // Dying phases 0 and 1 end with the animation; phases 2 and 3 loop
                            // here until stepTween or the push-back deactivates them.
                            if (state == 9 && (phase == 1 || phase == 0)) {
                                active = false;
                                if (playMode == 1) {
                                    MoneyFall.drop(column, centerX, baseY);
                                }
                                return;
                            } else if (state != 9) {
                                if (state == 7 && layer == 1) {
                                    layer = 2;
                                    moveDx = homeX;
                                    moveDy = homeY;
                                } else {
                                    // A type 3 trail whose timer is set but not active switches on
                                    // when an action animation finishes.
                                    if (type == 3 && effectActive[4] == 0 &&
                                            effectTimers[4] != 0) {
                                        effectActive[4] = 1;
                                    }
                                }
                                setState((byte) 0);
                            } else {
                                changeAnimation(animIndex);
                            }
                        }
                    } else {
                        changeAnimation(animIndex);
                    }
                    // The AI gets a turn only while the game is in state 1, after the new
                    // animation is set.
                    if (ai != null && GameState.state == 1) {
                        ai.think();
                    }
                    // Runs the new animation's first frame in the same tick. The nested call also
                    // runs fireBullets and advanceTrail, so on such a tick the trail steps twice.
                    advance();
                }
                fireBullets();
                // Types 8 and 11 keep animCounter cycling from 0 to animLimit while alive.
                if ((type == 8 || type == 11) && state != 9) {
                    animCounter++;
                    if (animCounter > animLimit) {
                        animCounter = 0;
                    }
                }
            } else {
                actionDelay--;
                if (actionDelay < 0) {
                    actionDelay = 0;
                }
            }
            advanceTrail();
        }
    }

    /**
     * Each attacking type from 29 to 33 shows effect 3 once, on its own set frame, at the
     * creature's drawn height.
     */
    private void spawnEffect() {
        if (state == 2) {
            switch (type) {
                case 29:
                    if (frameIndex == 4) {
                        Canvas.spawnEffect(3, 1, centerX, baseY - pivotY, baseY);
                    }
                    break;
                case 30:
                    if (frameIndex == 6) {
                        Canvas.spawnEffect(3, 1, centerX, baseY - pivotY, baseY);
                    }
                    break;
                case 31:
                    if (frameIndex == 3) {
                        Canvas.spawnEffect(3, 1, centerX, baseY - pivotY, baseY);
                    }
                    break;
                case 32:
                    if (frameIndex == 6) {
                        Canvas.spawnEffect(3, 1, centerX, baseY - pivotY, baseY);
                    }
                    break;
                case 33:
                    if (frameIndex == 2) {
                        Canvas.spawnEffect(3, 1, centerX, baseY - pivotY, baseY);
                    }
                    break;
            }
        }
    }

    /**
     * Moves by moveDx and moveDy along direction each frame in the move state. Stride, boosts and
     * clamps come first, then the position is kept inside the row range.
     */
    private void applyMovement() {
        if (!enabled) {
            return;
        }
        int dx = moveDx;
        int dy = moveDy;
        // Stride is how many frames pass per step: 1 moves every frame and 2 every other frame.
        byte stride = 2;
        if (type == 19) {
            stride = 1;
        } else {
            if (layer == 2) {
                if (type == 31 || type == 25) {
                    stride = 1;
                } else {
                    if (type == 21) {
                        stride = 2;
                    }
                }
            } else {
                if (type == 21) {
                    stride = 1;
                }
            }
        }
        // The slowing effect (3) doubles the stride: stride 2 moves only on frames 3, 7 and so on,
        // instead of 1, 3 and 5.
        if (effectActive != null && effectActive[3] != 0) {
            stride *= 2;
        }
        // A kind 6 creature in play mode 1 that is still off to the right of 496 moves ten times
        // faster to reach view. Boosted type 21 does the same.
        if (playMode == 1 && kind == 6 && centerX > 496) {
            dx *= 10;
            dy *= 10;
        } else if (playMode == 1 && type == 21 && boosted && centerX > 496) {
            dx *= 10;
            dy *= 10;
        } else {
            // While the AI heads to its goal or back to its origin, the creature moves five times
            // as far on every frame, ignoring the stride.
            if (ai != null &&
                    (ai.step == 3 || ai.step == 1)) {
                dx *= 5;
                dy *= 5;
            } else {
                if ((frameIndex + 1) % stride != 0) { // move only every N frames
                    dx = 0;
                    dy = 0;
                }
            }
        }
        // Kind 5 bobs up and down by the sway table each moving frame.
        if (kind == 5) {
            pivotY += sway[swayIndex];
            swayIndex++;
            swayIndex = (byte) ((swayIndex + sway.length) % sway.length);
        }
        // Modes 0 and 1 move up and down by dy, and modes 4 to 7 are diagonals; the horizontal
        // part of each flips with facing.
        if (facingLeft) {
            if (direction == 0) {
                baseY -= dy;
            } else if (direction == 1) {
                baseY += dy;
            } else if (direction == 2) {
                centerX += dx;
            } else if (direction == 3) {
                centerX -= dx;
            } else if (direction == 4) {
                baseY -= dy;
                centerX += dx;
            } else if (direction == 5) {
                baseY += dy;
                centerX += dx;
            } else if (direction == 6) {
                baseY -= dy;
                centerX -= dx;
            } else if (direction == 7) {
                baseY += dy;
                centerX -= dx;
            }
        } else {
            if (direction == 0) {
                baseY -= dy;
            } else if (direction == 1) {
                baseY += dy;
            } else if (direction == 2) {
                centerX -= dx;
            } else if (direction == 3) {
                centerX += dx;
            } else if (direction == 4) {
                baseY -= dy;
                centerX -= dx;
            } else if (direction == 5) {
                baseY += dy;
                centerX -= dx;
            } else if (direction == 6) {
                baseY -= dy;
                centerX += dx;
            } else if (direction == 7) {
                baseY += dy;
                centerX += dx;
            }
        }
        // While the AI is heading to its goal (step 1) or returning to its origin (step 3),
        // the fivefold speed is clamped so the creature stops exactly on the target coordinate.
        // Facing mirrors move modes 2 and 3 as above, so the clamps read the way it really moves.
        int way = facingLeft && (direction == 2 || direction == 3) ? 5 - direction : direction;
        if (ai != null && ai.step == 1) {
            switch (way) {
                case 0:
                    if (baseY < ai.goalY) {
                        baseY = ai.goalY;
                    }
                    break;
                case 1:
                    if (baseY > ai.goalY) {
                        baseY = ai.goalY;
                    }
                    break;
                case 2:
                    if (centerX < ai.goalX) {
                        centerX = ai.goalX;
                    }
                    break;
                case 3:
                    if (centerX > ai.goalX) {
                        centerX = ai.goalX;
                    }
                    break;
            }
        } else {
            if (ai != null && ai.step == 3) {
                switch (way) {
                    case 0:
                        if (baseY < ai.originY) {
                            baseY = ai.originY;
                        }
                        break;
                    case 1:
                        if (baseY > ai.originY) {
                            baseY = ai.originY;
                        }
                        break;
                    case 2:
                        if (centerX < ai.originX) {
                            centerX = ai.originX;
                        }
                        break;
                    case 3:
                        if (centerX > ai.originX) {
                            centerX = ai.originX;
                        }
                        break;
                }
            }
        }
        // Keeps baseY between half a row below the top row's upper line and the bottom row's line.
        // With rowRange {0, 4} that is 73 to 217.
        if (baseY > 57 + 32 * (GameState.rowRange[1] + 1)) {
            baseY = 57 + 32 * (GameState.rowRange[1] + 1);
        } else if (baseY < 57 + GameState.rowRange[0] * 32 + 16) {
            baseY = 57 + GameState.rowRange[0] * 32 + 16;
        }
        // The warp fires once, the first time a kind 6 creature enters view. It pauses into game
        // state 10 and stores the previous state for restoring. It then centres the camera unless
        // both the spawn point and the creature are already on the 240-pixel screen.
        if (playMode == 1 && kind == 6 && !warped && centerX <= 496 && state != 9
                && GameState.state != 10 && Stage.player != null &&
                Stage.player.state != 9) {
            byte slot = Canvas.findSlot(column);
            if (slot >= 0) {
                warped = true;
                Canvas.savedState = GameState.state;
                GameState.state = 10;
                if (Canvas.camera.toScreenX(spawnX) >= 0 &&
                        Canvas.camera.toScreenX(spawnX) <= 240 &&
                        Canvas.camera.toScreenX(centerX) >= 0 &&
                        Canvas.camera.toScreenX(centerX) <= 240) {
                    Canvas.pendingX = Canvas.camera.x;
                } else {
                    Canvas.pendingX = Math.abs(centerX - 240);
                }
                setState((byte) 0);
                Canvas.showBubble(Canvas.layerImages[column - 29][slot], true);
                if (GameState.eventMode == 0 && GameState.eventStep == 2 && column == 30) {
                    GameState.flagSet = true;
                }
            }
        }
    }

    /**
     * The death version of the one-time warp: it pauses into state 10 the same way and shows the
     * word image for this column, but does not reset the creature's state.
     */
    private void checkSpecialMove() {
        if (playMode == 1 && kind == 6 && !warpDone && state == 9 &&
                GameState.state != 10 && Stage.player != null && Stage.player.state != 9) {
            byte slot = Canvas.findSlot(column);
            if (slot >= 0) {
                warpDone = true;
                Canvas.savedState = GameState.state;
                GameState.state = 10;
                if (Canvas.camera.toScreenX(spawnX) >= 0 &&
                        Canvas.camera.toScreenX(spawnX) <= 240 &&
                        Canvas.camera.toScreenX(centerX) >= 0 &&
                        Canvas.camera.toScreenX(centerX) <= 240) {
                    Canvas.pendingX = Canvas.camera.x;
                } else {
                    Canvas.pendingX = Math.abs(centerX - 240);
                }
                Canvas.showBubble(Canvas.wordImages[column - 29], true);
            }
        }
    }

    /**
     * Walking runs before the active check, so a creature descending or returning along waypoints
     * keeps stepping while inactive.
     */
    public final void tick() {
        if (!disabled) {
            walk();
        }
        if (active) {
            advance();
            updateBoxB();
            updateBoxA();
            updateFlags();
            if (state != 2 && delay > 0) {
                delay--;
            }
            if (state != 3 && state != 4 && state != 5 && state != 6 && state != 10 &&
                    values != null) {
                for (byte i = 0; i < values.length; i++) {
                    if (values[i] > 0) {
                        values[i]--;
                    }
                }
            }
            int cellX;
            // The type 17 bubble cycle runs only while idle in game state 1 and within 50 pixels
            // of the 240-pixel view.
            if (!disabled && type == 17 && state == 0 &&
                    GameState.state == 1 &&
                    (cellX = Canvas.camera.toScreenX(centerX)) + 50 >= 0 &&
                    cellX - 50 <= 240) {
                // With the timer at -1 when the bubble appears, it counts up and hides after 102
                // ticks, then counts down from 5 before showing again.
                if (shielded) {
                    shieldTimer++;
                    if (shieldTimer > 100) {
                        shielded = false;
                        shieldTimer = 5;
                    }
                } else if (shieldTimer == 0) {
                    shielded = true;
                    shieldTimer = -1;
                    if (y <= 500) {
                        imageSet = 1;
                        imageIndex = (byte) CollisionUtil.randomInt(Canvas.rightBubbles.length);
                    } else {
                        imageSet = 0;
                        imageIndex = (byte) CollisionUtil.randomInt(Canvas.leftBubbles.length);
                    }
                } else {
                    shieldTimer--;
                    if (shieldTimer < 0) {
                        shieldTimer = 0;
                    }
                }
            }
        }
        updateBullets();
        decayTimers();
    }

    /**
     * Only clears visible and boxBActive; it never sets them back to true itself.
     */
    private void updateFlags() {
        // Kind 4 creatures are never drawn through the normal path.
        if (kind == 4) {
            visible = false;
        } else {
            if (type == 17 && GameState.state == 6) {
                boxBActive = false;
                visible = false;
            } else if (kind == 6 && playMode == 1 &&
                    (state == 3 || state == 4 || state == 5 || state == 6)) {
                boxBActive = false;
            } else if (state == 9 || state == 7) {
                boxBActive = false;
                visible = false;
            } else if (type == 21 && state == 10) {
                boxBActive = false;
                visible = false;
            }
        }
        // A kind 6 play mode 1 creature is hidden until it comes within x 496.
        if (kind == 6 && playMode == 1 && centerX > 496) {
            visible = false;
        }
    }

    /**
     * Per-lane draw pass: the creature body and its effects are drawn when the lane matches by
     * kind, and the waypoint sprite when the lane is its own.
     */
    public final void checkHit(Sprite sprite, int lane) {
        if (active) {
            if (kind == 4) {
                // Kind 4 creatures are hit from the lane before their own when their lane is
                // positive. Kind 6 creatures are hit from the next lane, and lanes 4 and up also
                // match their own.
                if ((this.lane > 0 && (this.lane - 1 == lane)) ||
                        (this.lane <= 0 && this.lane == lane)) {
                    handleHit(sprite);
                }
            } else if (kind == 6) {
                if (this.lane + 1 == lane || (this.lane >= 4 && this.lane == lane)) {
                    handleHit(sprite);
                }
            } else if (this.lane == lane) {
                handleHit(sprite);
            }
        }
        if (this.lane == lane) {
            drawSprite();
        }
    }

    private void handleHit(Sprite sprite) {
        drawSpecial();
        drawAll(sprite);
        drawTrail();
    }

    /**
     * Draws image 0 alone on the first and last bubble ticks (-1 and 100 or more); in between it
     * draws image 1 with the chosen bubble 35 pixels above.
     */
    private void drawSpecial() {
        if (type == 17 && state == 0 &&
                GameState.state == 1 && shielded) {
            int cellX = Canvas.camera.toScreenX(centerX);
            int cy = Canvas.camera.toScreenY(baseY - pivotY - Math.abs(animations[0][1][3] -
                    animations[0][1][1]) - 10);
            if (cellX + 50 >= 0 && cellX - 50 <= 240) {
                if (shieldTimer == -1 || shieldTimer >= 100) {
                    Canvas.graphics.drawImage(Canvas.stepImages[0], cellX, cy, 33);
                } else {
                    Canvas.graphics.drawImage(Canvas.stepImages[1], cellX, cy, 33);
                    if (imageSet == 0) {
                        Canvas.graphics.drawImage(Canvas.leftBubbles[imageIndex],
                                cellX,
                                cy - 35,
                                3);
                    } else if (imageSet == 1) {
                        Canvas.graphics.drawImage(Canvas.rightBubbles[imageIndex],
                                cellX,
                                cy - 35,
                                3);
                    }
                }
            }
        }
    }

    /**
     * Skins beyond the last trail row use the last row.
     */
    private void drawTrail() {
        if (effectActive != null && effectActive[4] != 0) {
            byte skin = skinIndex;
            if (skin >= Stage.trailSteps.length) {
                skin = (byte) (Stage.trailSteps.length - 1);
            }
            Canvas.drawAnimation(Stage.trailImages,
                    Stage.trailXs,
                    Stage.trailYs,
                    centerX,
                    baseY - pivotY,
                    Stage.trailSteps[skin][trailIndex],
                    true,
                    false,
                    false);
        }
    }

    private void advanceTrail() {
        if (effectActive != null && effectActive[4] != 0) {
            trailIndex++;
            byte skin = skinIndex;
            if (skin >= Stage.trailSteps.length) {
                skin = (byte) (Stage.trailSteps.length - 1);
            }
            // Wraps within the current skin's row; adding the length first keeps the result
            // non-negative.
            trailIndex = (byte) ((trailIndex + Stage.trailSteps[skin].length) %
                    Stage.trailSteps[skin].length);
        }
    }

    /**
     * While moving along waypoints, draws that waypoint's frame instead of the body.
     */
    private void drawSprite() {
        if ((returning || descending) && waypoint < Stage.waypoints.length) {
            Canvas.drawAnimation(Stage.bulletImages,
                    Stage.bulletXs,
                    Stage.bulletYs,
                    centerX,
                    baseY - pivotY,
                    Stage.waypoints[waypoint],
                    true,
                    false,
                    false);
        }
    }

    /**
     * Descending hides the creature from waypoint 2 on. At the end it jumps to a random cell and
     * starts returning, which shows it again from waypoint 2.
     */
    private void walk() {
        if (returning) {
            if (waypoint >= Stage.waypoints.length) {
                waypoint = 0;
                returning = false;
            } else {
                waypoint++;
                if (waypoint == 2) {
                    active = true;
                }
            }
        } else if (descending) {
            waypoint++;
            if (waypoint >= Stage.waypoints.length) {
                waypoint = 0;
                returning = true;
                active = false;
                descending = false;
                // With randomInt(3, 6) returning 3 and randomInt(1, 5) returning 2, the new
                // position is x 144 + 64 + 16 = 224 and y 57 + 64 = 121.
                centerX = 144 + (CollisionUtil.randomInt(3, 6) - 1) * 32 + 16;
                baseY = 57 + CollisionUtil.randomInt(1, 5) * 32;
            } else if (waypoint == 2) {
                active = false;
            }
        }
    }

    /**
     * Overwrites pathX and pathY with the arc distance and peak, so an attack target stored there
     * is lost.
     */
    private void startTween(int distance, int peak, int duration, int startHeight, boolean back) {
        tweening = true;
        tweenBack = back;
        tweenBase = centerX;
        tweenFrame = 0;
        tweenDuration = duration;
        pathX = distance;
        pathY = peak;
        tweenStart = startHeight;
    }

    /**
     * Moves a fixed step each frame and sets the height from the arc. Landing, when the height
     * reaches zero, ends the tween.
     */
    private void stepTween() {
        if (tweening) {
            tweenFrame++;
            // The step is divided before multiplying, so 80 pixels over 8 frames gives 10 per
            // frame, but 496 over 25 gives 19 and the body travels only 475.
            int offset = tweenFrame * (pathX / tweenDuration);
            if (tweenBack) {
                // A back tween moves against the facing and a forward tween moves with it.
                if (!facingLeft) {
                    centerX = tweenBase - offset;
                } else {
                    centerX = tweenBase + offset;
                }
            } else if (facingLeft) {
                centerX = tweenBase - offset;
            } else {
                centerX = tweenBase + offset;
            }
            if (pathX == 0) {
                // With no distance, the height rises during the first half of the frames and falls
                // during the second.
                if (tweenFrame < tweenDuration >> 1) {
                    pivotY += pathY / tweenDuration * 2 + (tweenDuration >> 1) - tweenFrame;
                } else if (tweenFrame > tweenDuration >> 1) {
                    pivotY -= pathY / tweenDuration * 2 + tweenFrame - (tweenDuration >> 1);
                }
            } else {
                // parabolic arc over the horizontal distance
                pivotY = tweenStart + 4 * pathY * offset / pathX - 4 * pathY * offset * offset / (pathX * pathX);
            }
            if (pivotY <= 0) {
                tweening = false;
                pivotY = 0;
                if (state == 9) {
                    active = false;
                } else {
                    if (type == 21 && state == 10) {
                        // snap to the nearest row line
                        for (byte row = 0; row < 5; row++) {
                            if (baseY > 57 + row * 32 && baseY <= 57 + (row + 1) * 32) {
                                byte snapRow = 0;
                                if (row > 0) {
                                    if (Math.abs(baseY - (57 + (row + 1) * 32)) > Math.abs(baseY - (57 + row * 32))) {
                                        snapRow = (byte) (row - 1);
                                    } else {
                                        snapRow = row;
                                    }
                                }
                                baseY = 57 + (snapRow + 1) * 32;
                                break;
                            }
                        }
                        setState((byte) 0);
                    }
                }
            }
            // A dying body thrown off the 0 to 496 range is removed even before it lands.
            if (state == 9) {
                if (centerX > 496 || centerX < 0) {
                    active = false;
                }
            }
        }
    }

    /**
     * Starts effect ef. The trail (4) lasts 80 frames, or 300 for type 3, whose trail switches on
     * when its next action animation ends. Stun (0) lasts 3 frames and freezes animation through
     * actionDelay; slowing (3) lasts 100. Any other effect gets a zero timer and clears on the
     * next decay.
     */
    public final void activateEffect(byte ef) {
        // Reapplying an active trail does not restart its timer.
        if (ef == 4 && effectActive[4] == 0) {
            trailIndex = 0;
            if (type == 3) {
                effectTimers[ef] = 300;
            } else {
                effectTimers[ef] = 80;
            }
        }
        if (ef != 4 || type != 3) {
            effectActive[ef] = 1;
        }
        if (ef == 0) {
            effectTimers[ef] = 3;
            actionDelay = 3;
        } else if (ef == 3) {
            effectTimers[ef] = 100;
        } else if (ef != 4) {
            effectTimers[ef] = 0;
        }
        // While its AI routine is running, a kind 6 creature in play mode 1 cannot keep the
        // trail or the slowing effect.
        if (playMode == 1 && kind == 6 && state != 9 && ai != null &&
                ai.step != 0) {
            effectActive[4] = 0; // trail
            effectTimers[4] = 0;
            effectActive[3] = 0;
            effectTimers[3] = 0;
        }
    }

    /**
     * An effect is cleared once its timer reaches zero. Nothing counts down while the creature is
     * inactive or disabled.
     */
    private void decayTimers() {
        if (active && !disabled && effectActive != null) {
            for (byte i = 0; i < effectActive.length; i++) {
                if (effectActive[i] > 0) {
                    effectTimers[i]--;
                    if (effectTimers[i] <= 0) {
                        effectTimers[i] = 0;
                        effectActive[i] = 0;
                    }
                }
            }
        }
    }
}
