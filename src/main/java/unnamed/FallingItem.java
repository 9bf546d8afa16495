/*
 * Animates a short-lived effect sprite on top of Entity. load picks a frame table by type, start
 * places the object, launch chooses its animation and motion, and tick advances one frame per
 * call. Each frame entry gives a sprite frame id and, when it has three values, an x and y move,
 * with x mirrored by movingRight. loopMode does double duty: 0 adds no motion and ends the object
 * with its animation, 1 moves it in a straight line and loops, and 2 follows a parabolic arc in
 * pivotY and loops.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FallingItem extends Entity {
    /**
     * Indexed [animation][frame][value]; value 0 is the sprite frame id, and values 1 and 2, when
     * present, move the object.
     */
    public byte[][][] animFrames;
    /**
     * Current animation in animFrames; it hides the inherited animIndex, which instead receives
     * the sprite frame id to draw.
     */
    public byte animIndex;
    public boolean frozen;
    /**
     * Set to 1 by step when an arc of type 12, 13, 14 or 27 reaches the ground, so the next launch
     * plays animation 1 in place; launch then puts it back to 0.
     */
    public byte splashState;
    /**
     * Variant for types 17 and 33, read by launch and step.
     */
    public byte mode;
    public boolean dirty;
    public boolean landed;
    /**
     * Ticks left before an inactive object that has not landed turns itself active; at 0 it keeps
     * waiting.
     */
    public byte landTimer;
    public byte rewardId;
    private byte loopMode;
    public boolean movingRight;
    public int speedX;
    public int speedY;
    /**
     * x where the arc starts, placed behind centerX against the direction of travel.
     */
    public int targetX;
    public int startHeight;
    public int elapsed;
    public int frames;
    public int arcHeight;
    public int spinDir;
    /**
     * Position that type 17 in modes 2 and 3 compares with mid-screen to decide camera scrolling.
     */
    public int anchorX;
    public boolean pushing;
    /**
     * While pushing, a type 17 object stays active until this reaches 496, whatever its own
     * position.
     */
    public int edgeX;

    /**
     * Stores the shared image and frame tables on the Entity and then picks this type's animation
     * set, so type must be set before this call.
     */
    public final void load(Image[] imgs, short[][][] frames, short[][] fmap) {
        this.frameRects = fmap;
        this.animations = frames;
        this.images = imgs;
        loadFrames();
    }

    /**
     * Maps type to an animation set id; types 12, 13 and 14 share set 0, and a type not listed
     * keeps its previous animFrames.
     */
    private void loadFrames() {
        switch (type) {
            case 0:
                animFrames = Stage.loadAnimation((byte) 1);
                return;
            case 1:
                animFrames = Stage.loadAnimation((byte) 3);
                return;
            case 2:
                animFrames = Stage.loadAnimation((byte) 4);
                return;
            case 4:
                animFrames = Stage.loadAnimation((byte) 5);
                return;
            case 5:
                animFrames = Stage.loadAnimation((byte) 6);
                return;
            case 6:
                animFrames = Stage.loadAnimation((byte) 2);
                return;
            case 7:
                animFrames = Stage.loadAnimation((byte) 7);
                return;
            case 12:
            case 13:
            case 14:
                animFrames = Stage.loadAnimation((byte) 0);
                return;
            case 17:
                animFrames = Stage.loadAnimation((byte) 10);
                return;
            case 25:
                animFrames = Stage.loadAnimation((byte) 9);
                return;
            case 27:
                animFrames = Stage.loadAnimation((byte) 8);
                return;
            case 33:
                animFrames = Stage.loadAnimation((byte) 11);
                return;
        }
    }

    /**
     * height goes into pivotY; step also calls this to restart a grounded arc as a splash at its
     * landing point.
     */
    public final void start(int x, int y, int height, boolean dir) {
        this.centerX = x;
        this.baseY = y;
        this.pivotY = height;
        this.movingRight = dir;
        launch();
    }

    private void launch() {
        // Resets loop mode and speeds so that a type or mode that sets no motion below stays still
        // and plays once.
        setStep((byte) 0, 0, 0);
        switch (type) {
            case 0:
                setAnim((byte) 0);
                // Raises the start height a little before a straight flight of 15 per tick.
                pivotY += 10;
                setStep((byte) 1, 15, 0);
                break;
            case 1:
                setAnim((byte) 0);
                pivotY += 11;
                setStep((byte) 1, 15, 0);
                break;
            case 2:
                setAnim((byte) 0);
                pivotY += 11;
                setStep((byte) 1, 15, 0);
                break;
            case 4:
                setAnim((byte) 0);
                pivotY += 11;
                setStep((byte) 1, 15, 0);
                break;
            case 5:
                setAnim((byte) 0);
                pivotY += 11;
                setStep((byte) 1, 15, 0);
                break;
            case 6:
                setAnim((byte) 0);
                setStep((byte) 2, 0, 0);
                // The span is the current pathX less 10, and setArc adds the 20 back-offset; the
                // arc peaks 80 above a start height of 25 over 10 ticks.
                setArc(pathX - 10, 80, 10, 20, 25);
                break;
            case 7:
                setAnim((byte) 0);
                pivotY += 11;
                setStep((byte) 1, 15, 0);
                break;
            case 12:
            case 13:
            case 14:
            case 27:
                // The first launch flies an arc; after the ground hit, step relaunches with
                // splashState 1 and animation 1 plays once in place.
                if (splashState == 0) {
                    setAnim((byte) 0);
                    setStep((byte) 2, 0, 0);
                    setArc(pathX - 20, 100, 10, 20, 32);
                } else {
                    splashState = 0;
                    setAnim((byte) 1);
                    setStep((byte) 0, 0, 0);
                }
                break;
            case 17:
                if (mode == 0) {
                    setAnim((byte) 0);
                    setStep((byte) 1, 40, 0);
                    // The reward is granted at launch, once per start in modes 0, 2 and 3.
                    Canvas.giveReward(rewardId);
                } else if (mode == 1) {
                    setAnim((byte) 1);
                    setStep((byte) 0, 0, 0);
                } else if (mode == 2 || mode == 3) {
                    if (mode == 2 && spinDir < 0) {
                        setAnim((byte) 3);
                    } else {
                        setAnim((byte) 2);
                    }
                    setStep((byte) 1, 50, 0);
                    Canvas.giveReward(rewardId);
                }
                break;
            case 25:
                setAnim((byte) 0);
                setStep((byte) 0, 0, 0);
                break;
            case 33:
                if (mode == 1) {
                    setAnim((byte) 0);
                    setStep((byte) 0, 0, 0);
                } else if (mode == 2) {
                    setAnim((byte) 1);
                    setStep((byte) 1, 10, 0);
                }
                break;
        }
        dirty = false;
    }

    /**
     * Restarts an animation at frame 0 and shows its first sprite frame at once; both boxes are
     * refreshed so collision matches the new frame before the next tick.
     */
    private void setAnim(byte index) {
        frameIndex = 0;
        this.animIndex = index;
        super.animIndex = animFrames[Math.abs(animIndex)][frameIndex][0];
        updateBoxB();
        updateBoxA();
    }

    private void updateFall() {
        // Hidden phase: only the landTimer delay runs here, and landed keeps the object from
        // turning active again after it later goes inactive.
        if (!frozen && !active && !landed) {
            if (landTimer > 0) {
                landTimer--;
                if (landTimer <= 0) {
                    landTimer = 0;
                    active = true;
                    landed = true;
                }
            }
        } else if (!frozen && active) {
            if (frameIndex < animFrames[animIndex].length) {
                super.animIndex = animFrames[animIndex][frameIndex][0];
                if (animFrames[animIndex][frameIndex].length >= 3) {
                    if (movingRight) {
                        centerX += animFrames[animIndex][frameIndex][1];
                    } else {
                        centerX -= animFrames[animIndex][frameIndex][1];
                    }
                    baseY += animFrames[animIndex][frameIndex][2];
                }
                // Path motion from step adds to the frame's own move within the same tick.
                step();
                frameIndex++;
            } else if (loopMode == 0) {
                active = false;
            } else {
                setAnim(animIndex);
                updateFall();
            }
        }
    }

    private void setStep(byte loop, int dx, int dy) {
        this.loopMode = loop;
        this.speedX = dx;
        this.speedY = dy;
    }

    /**
     * Sets up the parabola that step case 2 follows: pathX becomes span + offset, x starts offset
     * pixels behind centerX, and rate is the number of ticks across the span.
     */
    private void setArc(int span, int peak, int rate, int offset, int startY) {
        if (movingRight) {
            targetX = centerX - offset;
        } else {
            targetX = centerX + offset;
        }
        this.startHeight = startY;
        this.elapsed = 0;
        this.frames = rate;
        this.pathX = span + offset;
        this.arcHeight = peak;
    }

    private void step() {
        int dx;
        switch (loopMode) {
            case 1:
                if (movingRight) {
                    centerX += speedX;
                } else {
                    centerX -= speedX;
                }
                baseY += speedY;
                if (type == 17 && (mode == 0 || mode == 2 || mode == 3)) {
                    if (mode == 0) {
                        // Scrolls the camera with the object once it passes mid-screen; modes 2
                        // and 3 watch anchorX instead of centerX.
                        if (Canvas.camera.toScreenX(centerX) >= Canvas.camera.width >> 1) {
                            Canvas.camera.move(speedX, 0);
                        }
                    } else if (Canvas.camera.toScreenX(anchorX) >= Canvas.camera.width >> 1) {
                        Canvas.camera.move(speedX, 0);
                    }
                }
                // A pushing type 17 skips the bounds check below and ends only when edgeX reaches
                // 496.
                if (type == 17 && pushing && (mode == 0 || mode == 2 || mode == 3)) {
                    if (edgeX < 496) {
                        return;
                    }
                    active = false;
                    break;
                }
                if (centerX < 0 || centerX > 496 || baseY < 0 || baseY > 320) {
                    active = false;
                }
                break;
            case 2:
                elapsed++;
                // Integer step per tick: with pathX 120 and frames 10, dx grows by 12 each tick.
                dx = elapsed * (pathX / frames);
                if (movingRight) {
                    centerX = targetX + dx;
                } else {
                    centerX = targetX - dx;
                }
                // Height above the start is 0 at dx 0 and at dx pathX, and arcHeight halfway
                // between. With pathX 120, arcHeight 80 and startHeight 25, dx 60 gives
                // 25+160-80=105, dx 120 gives 25, and dx 132 gives 25+352-387=-10, so the ground
                // is hit one step past the span.
                pivotY = startHeight + (4 * arcHeight * dx / pathX) - (4 * arcHeight * dx * dx / (pathX * pathX));
                // On the ground, splash types relaunch in place and others vanish; start also
                // resets loopMode, so the arc stops.
                if (pivotY <= 0) {
                    if (type == 12 || type == 27 || type == 13 || type == 14) {
                        splashState = 1;
                        start(centerX, baseY, pivotY, movingRight);
                    } else {
                        active = false;
                    }
                    pivotY = 0;
                }
                break;
            case 3:
                // Keeps the division below from using zero or a negative pathX.
                if (pathX <= 0) {
                    pathX = 1;
                }
                elapsed++;
                dx = elapsed * speedX;
                centerX += dx;
                pivotY += arcHeight * dx / pathX;
                if (centerX < 0 || centerX > 496 || baseY - pivotY < 0 || baseY > 320) {
                    active = false;
                }
                break;
        }
    }

    /**
     * Advances animation and motion, then refreshes the bounds only while the object is visible.
     */
    public final void tick() {
        updateFall();
        if (active) {
            updateBoxB();
            updateBoxA();
        }
    }

    public final void draw(Sprite camera) {
        if (active) {
            drawAll(camera);
        }
    }
}
