/*
 * Runs pickups that appear when objects are defeated. drop decides from the world, level and
 * object type whether a coin, gem, key or money item appears, and spawn places it in the first
 * free row of the shared static fallItems table. update takes each row through its phases: it
 * bounces in place, waits for the player to come near (money can also expire), slides to the
 * player's cell, flies as money toward a fixed HUD point, and is then collected. Coins, gems and
 * keys set their flags and switch GameState.phase to 7, while money adds to game.money. initialize
 * must run before any drop, since it allocates the table, loads the images and fills itemParams.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MoneyFall {
    public GameState game;
    /*
     * One row per item slot: [0] active, [1] type, [2] id, [3] value, [4] phase,
     * [5] lifetime, [6] x, [7] y, [8] bounce height, [9..12] bounds,
     * [13] sequence, [14] sequence frame, [15] bounce step, [16..17] fly speed,
     * [18..19] fly target.
     */
    public static int[][] fallItems;
    
    /**
     * Random-drop rules for object types 18 to 41, with row = type - 18: [0] chance out of 100,
     * [1] money id, [2..3] value range.
     */
    private static short[][] itemParams;
    
    /**
     * Fixed drops: [0] world, [1] level, [2] object type, [3] kind (0 coin, 1 gem, 2 key), [4]
     * which one, [5..6] money range given instead once it is owned or when a rare one fails its
     * roll. Only the first matching row counts.
     */
    private static int[][] dropTable = { 
        {0, 4, 34, 0, 0, 150, 150}, {1, 6, 31, 0, 1, 300, 300}, {2, 7, 29, 0, 2, 500, 500}, {3, 2, 32, 0, 3, 100, 100}, 
        {0, 2, 19, 1, 0, 50, 50}, {1, 3, 32, 1, 1, 200, 200}, {2, 4, 37, 1, 2, 100, 300}, {3, 5, 33, 1, 3, 800, 800}, 
        {1, 1, 40, 2, 0, 200, 200}, {2, 2, 38, 2, 1, 300, 300}, {3, 0, 30, 2, 2, 300, 300}, {3, 4, 29, 2, 3, 600, 600} 
    };
    
    /**
     * Height changes for the landing bounce, one per update. The running height goes 25, 40, 45,
     * 48 and then back down, and the changes sum to 0, so the item ends at height 0.
     */
    private byte[] bounceOffsets = {25, 15, 5, 3, 0, -3, -5, -15, -25, 3, 2, -5};
    /**
     * Money animation frame ids for each sequence; spawn always gives money sequence 2.
     */
    public byte[][] pathSequences = { 
        {0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 5, 6, 7}, {13, 14, 15, 16, 17, 18, 19, 20} 
    };
    
    /**
     * load leaves the last slot null; drawLayer fills it for each item with the highlight image
     * for that item's id.
     */
    public Image[] itemImages;
    public short[][] moneyMap;
    public short[][][] moneyFrames;
    public Image[] highlightImages;

    public MoneyFall(GameState game) {
        this.game = game;
    }

    /**
     * A fresh table clears every slot; load skips its work when the images are already present.
     */
    public final void initialize() {
        fallItems = new int[50][20];
        load(); 
        initDropTable();
    }

    /**
     * True when the table is not allocated or no slot is in use.
     */
    public static boolean isEmpty() {
        if (fallItems != null) {
            for (int i = 0; i < fallItems.length; i++) {
                if (fallItems[i][0] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void initDropTable() {
        itemParams = new short[][] { 
            {10, 2, 1, 1}, {10, 2, 1, 1}, {10, 2, 2, 2}, {10, 2, 5, 5}, {10, 2, 5, 5},
            {10, 1, 15, 15}, {10, 1, 20, 20}, {10, 2, 10, 10}, {10, 2, 5, 5}, {0, 2, 1, 1}, {0, 2, 1, 1},
            {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100},
            {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100},
            {100, 0, 100, 100}, {100, 0, 100, 100}, {100, 0, 100, 100}
        };
    }

    /**
     * Example: world 1, level 3, type 32 matches the row for gem 1, so when gemFlags[1] is already
     * 1 it drops money from the range 200 to 200 instead.
     */
    private static void tryDrop(byte type, int x, int y) {
        for (byte i = 0; i < dropTable.length; i = (byte) (i + 1)) {
            if (GameState.world == dropTable[i][0] && GameState.level == dropTable[i][1] && type == dropTable[i][2]) {
                switch (dropTable[i][3]) {
                    case 0:
                        if (GameState.coinFlags[dropTable[i][4]] == 1) {
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                        // Coin 3 is rare: it drops only when randomInt(100) is below 1, and money
                        // drops otherwise.
                        if (dropTable[i][4] == 3) {
                            if (CollisionUtil.randomInt(100) < 1) {
                                spawn((byte) 0, (byte) dropTable[i][4], 0, x, y);
                                return;
                            }
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                        spawn((byte) 0, (byte) dropTable[i][4], 0, x, y);
                        return;
                    case 1:
                        if (GameState.gemFlags[dropTable[i][4]] == 1) {
                            // Once owned, a gem in world 0 below level 3 gives nothing at all.
                            if (GameState.world == 0 && GameState.level < 3) {
                                return;
                            }
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                        if (dropTable[i][4] == 3) {
                            if (CollisionUtil.randomInt(100) < 1) {
                                spawn((byte) 1, (byte) dropTable[i][4], 0, x, y);
                                return;
                            }
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                        spawn((byte) 1, (byte) dropTable[i][4], 0, x, y);
                        return;
                    case 2:
                        if (GameState.keyFlags[dropTable[i][4]] == 1) {
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                        // The same rule in one test: keys other than 3 always drop, and key 3
                        // needs the 1-in-100 roll.
                        if (dropTable[i][4] != 3 || CollisionUtil.randomInt(100) < 1) {
                            spawn((byte) 2, (byte) dropTable[i][4], 0, x, y);
                            return;
                        } else {
                            spawn((byte) 3, (byte) 0, CollisionUtil.randomInt(dropTable[i][5], dropTable[i][6]), x, y);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
        // With no row for this world, level and type, the per-type random table decides.
        dropRandom(type, x, y);
    }

    public static void drop(byte type, int x, int y) {
        tryDrop(type, x, y);
    }

    /**
     * type must be 18 to 41 to index itemParams. Example: type 23 uses row 5 {10, 1, 15, 15}, so a
     * randomInt(100) below 10 spawns money id 1 from the range 15 to 15. World 0 below level 3
     * never drops here.
     */
    private static void dropRandom(byte type, int x, int y) {
        if (GameState.world == 0 && GameState.level < 3) {
            return;
        }
        int rand;
        if ((rand = CollisionUtil.randomInt(100)) < itemParams[type - 18][0]) {
            spawn((byte) 3, (byte) itemParams[type - 18][1], CollisionUtil.randomInt(itemParams[type - 18][2], itemParams[type - 18][3]), x, y);
        }
    }

    /**
     * Takes the first free slot; when all 50 are in use the drop is lost.
     */
    public static void spawn(byte type, byte id, int value, int x, int y) {
        for (int i = 0; i < fallItems.length; i++) {
            if (fallItems[i][0] == 0) {
                fallItems[i][0] = 1;
                fallItems[i][1] = type;
                fallItems[i][2] = id;
                fallItems[i][3] = value;
                fallItems[i][4] = 0;
                fallItems[i][5] = 100;
                fallItems[i][6] = x;
                // Keeps the item inside the horizontal range 96 to 491.
                if (fallItems[i][6] > 491) {
                    fallItems[i][6] = 491;
                } else if (fallItems[i][6] < 96) {
                    fallItems[i][6] = 96;
                }
                fallItems[i][7] = y;
                fallItems[i][8] = 0;
                fallItems[i][9] = 0;
                fallItems[i][10] = 0;
                fallItems[i][11] = 0;
                fallItems[i][12] = 0;
                
                // Only money uses an animation sequence; other kinds keep whatever [13] held
                // before.
                if (fallItems[i][1] == 3) {
                    fallItems[i][13] = 2;
                }
                
                // Starting at -1 lets the first update's increment reach frame 0 and bounce step
                // 0; drawLayer skips money until that update.
                fallItems[i][14] = -1;
                fallItems[i][15] = -1;
                fallItems[i][16] = 0;
                fallItems[i][17] = 0;
                fallItems[i][18] = 0;
                fallItems[i][19] = 0;
                return;
            }
        }
    }

    public final void update() {
        for (int i = 0; i < fallItems.length; i++) {
            if (fallItems[i][0] != 0) {
                // Money bounds come from the rectangle in row 1 of the current frame in
                // moneyFrames; other kinds use a fixed 32 by 41 box standing on (x, y).
                if (fallItems[i][1] == 3) {
                    fallItems[i][14]++;
                    if (fallItems[i][14] >= pathSequences[fallItems[i][13]].length) {
                        fallItems[i][14] = 0;
                    }
                    fallItems[i][9] = fallItems[i][6] + moneyFrames[pathSequences[fallItems[i][13]][fallItems[i][14]]][1][0];
                    fallItems[i][11] = fallItems[i][6] + moneyFrames[pathSequences[fallItems[i][13]][fallItems[i][14]]][1][2];
                    fallItems[i][10] = fallItems[i][7] + moneyFrames[pathSequences[fallItems[i][13]][fallItems[i][14]]][1][1];
                    fallItems[i][12] = fallItems[i][7] + moneyFrames[pathSequences[fallItems[i][13]][fallItems[i][14]]][1][3];
                } else {
                    fallItems[i][9] = fallItems[i][6] - 16;
                    fallItems[i][11] = fallItems[i][6] + 16;
                    fallItems[i][10] = fallItems[i][7] - 41;
                    fallItems[i][12] = fallItems[i][7];
                }
                
                // While GameState.phase is not 1, only the bounce runs and items in later phases
                // wait.
                if (fallItems[i][4] == 0 || GameState.phase == 1) {
                    switch (fallItems[i][4]) {
                        case 0:
                            
                            // Steps 0 to 11 apply the offsets, 12 to 16 hold height 0, and step 17
                            // (length + 5) moves on, so the bounce lasts 18 updates.
                            fallItems[i][15]++;
                            if (fallItems[i][15] < bounceOffsets.length) {
                                fallItems[i][8] += bounceOffsets[(fallItems[i][15])];
                            } else if (fallItems[i][15] == bounceOffsets.length + 5) {
                                fallItems[i][8] = 0;
                                fallItems[i][4] = 1;
                            } else {
                                fallItems[i][8] = 0;
                            }
                            break;

                        case 1:
                            
                            // Only money expires, after 100 updates in phase 1.
                            if (fallItems[i][1] == 3) {
                                fallItems[i][5]--;
                            }
                            if (fallItems[i][5] <= 0) {
                                fallItems[i][0] = 0;
                            } else if (isOverPlayer(i)) {
                                fallItems[i][4] = 2;
                            }
                            break;

                        case 2:
                            
                            // The target y is the bottom of the player's cell, 57 + 32 * (row +
                            // 1). Each axis moves at most 32 per update and is clamped so it never
                            // overshoots.
                            if (fallItems[i][7] > 57 + 32 * (GameState.playerCell[1] + 1)) {
                                fallItems[i][7] -= 32;
                                if (fallItems[i][7] < 57 + 32 * (GameState.playerCell[1] + 1)) {
                                    fallItems[i][7] = 57 + 32 * (GameState.playerCell[1] + 1);
                                }
                            } else if (fallItems[i][7] < 57 + 32 * (GameState.playerCell[1] + 1)) {
                                fallItems[i][7] += 32;
                                if (fallItems[i][7] > 57 + 32 * (GameState.playerCell[1] + 1)) {
                                    fallItems[i][7] = 57 + 32 * (GameState.playerCell[1] + 1);
                                }
                            }
                            
                            // The target x is the centre of the player's column, 144 + 32 * col +
                            // 16.
                            if (fallItems[i][6] > 144 + 32 * GameState.playerCell[0] + 16) {
                                fallItems[i][6] -= 32;
                                if (fallItems[i][6] < 144 + 32 * GameState.playerCell[0] + 16) {
                                    fallItems[i][6] = 144 + 32 * GameState.playerCell[0] + 16;
                                }
                            } else if (fallItems[i][6] < 144 + 32 * GameState.playerCell[0] + 16) {
                                fallItems[i][6] += 32;
                                if (fallItems[i][6] > 144 + 32 * GameState.playerCell[0] + 16) {
                                    fallItems[i][6] = 144 + 32 * GameState.playerCell[0] + 16;
                                }
                            }
                            
                            if (fallItems[i][7] == 57 + 32 * (GameState.playerCell[1] + 1) && fallItems[i][6] == 144 + 32 * GameState.playerCell[0] + 16) {
                                fallItems[i][4] = 3;
                                // The fly target is screen point (170, 22) turned into world
                                // coordinates with the camera offset. Speed on each axis is
                                // distance / 3 + 1, so a 100-pixel gap gives 34 and is closed on
                                // the third update.
                                fallItems[i][18] = 170 + Canvas.camera.x - Canvas.camera.screenX;
                                fallItems[i][19] = 22 + Canvas.camera.y - Canvas.camera.screenY;
                                fallItems[i][16] = (Math.abs(fallItems[i][6] - fallItems[i][18]) / 3) + 1;
                                fallItems[i][17] = (Math.abs(fallItems[i][7] - fallItems[i][19]) / 3) + 1;
                                
                                // Coins, gems and keys skip the flight and are collected on the
                                // next update.
                                if (fallItems[i][1] != 3) {
                                    fallItems[i][4] = 4;
                                }
                            }
                            break;

                        case 3:
                            
                            // y only moves up; the clamp works only when the HUD point lies above
                            // the item.
                            fallItems[i][7] -= fallItems[i][17];
                            if (fallItems[i][7] < fallItems[i][19]) {
                                fallItems[i][7] = fallItems[i][19];
                            }
                            
                            if (fallItems[i][6] < fallItems[i][18]) {
                                fallItems[i][6] += fallItems[i][16];
                                if (fallItems[i][6] > fallItems[i][18]) {
                                    fallItems[i][6] = fallItems[i][18];
                                }
                            } else if (fallItems[i][6] > fallItems[i][18]) {
                                fallItems[i][6] -= fallItems[i][16];
                                if (fallItems[i][6] < fallItems[i][18]) {
                                    fallItems[i][6] = fallItems[i][18];
                                }
                            }
                            
                            if (fallItems[i][6] == fallItems[i][18] && fallItems[i][7] == fallItems[i][19]) {
                                fallItems[i][4] = 4;
                            }
                            break;

                        case 4:
                            
                            // Frees the slot before handing out the pickup.
                            fallItems[i][0] = 0;
                            if (fallItems[i][1] == 0) {
                                
                                // Coins, gems and keys end this pass with return, so the remaining
                                // slots wait. With phase now 7, only their bounce runs until phase
                                // is 1 again.
                                GameState.phase = 7;
                                GameState.coinFlags[fallItems[i][2]] = 1;
                                game.coinsGiven[fallItems[i][2]] = 1;
                                game.hud.eventType = 0;
                                game.hud.eventIndex = (byte) fallItems[i][2];
                                return;

                            } else if (fallItems[i][1] == 1) {
                                
                                GameState.phase = 7;
                                GameState.gemFlags[fallItems[i][2]] = 1;
                                game.gemsGiven[fallItems[i][2]] = 1;
                                game.hud.eventType = 1;
                                game.hud.eventIndex = (byte) fallItems[i][2];
                                return;

                            } else if (fallItems[i][1] == 2) {
                                
                                GameState.phase = 7;
                                GameState.keyFlags[fallItems[i][2]] = 1;
                                game.keysGiven[fallItems[i][2]] = 1;
                                game.hud.eventType = 2;
                                game.hud.eventIndex = (byte) fallItems[i][2];
                                return;

                            } else {
                                
                                // Money refreshes the HUD and adds its value, then the loop goes
                                // on to the next slot.
                                game.refreshHud();
                                game.money += fallItems[i][3];
                            } 
                            break;
                    } 
                }
            } 
        } 
    }

    /**
     * Near means within 128 pixels horizontally (inclusive) and less than 96 vertically of the
     * same cell anchor that phase 2 moves toward.
     */
    private static boolean isOverPlayer(int index) {
        if (Math.abs(144 + 32 * GameState.playerCell[0] + 16 - fallItems[index][6]) <= 128
                && Math.abs(57 + 32 * (GameState.playerCell[1] + 1) - fallItems[index][7]) < 96) {
            return true;
        }
        return false;
    }

    /**
     * The shadow shrinks as the item bounces higher: radius is half the box width less height / 6,
     * so a 32-wide box at height 48 gives 16 - 8 = 8.
     */
    public static void draw() {
        for (int i = 0; i < fallItems.length; i++) {
            if (fallItems[i][0] != 0) {
                
                int radius = Math.abs(fallItems[i][11] - fallItems[i][9]) / 2 - (fallItems[i][8] / 6);
                
                // Skips shadows that lie fully left of the screen or start right of x 240.
                if (Canvas.camera.toScreenX(fallItems[i][6] - radius) + (radius * 2) >= 0
                        && Canvas.camera.toScreenX(fallItems[i][6] - radius) <= 240) {
                    Canvas.graphics.setColor(3348751);
                    // A 6-pixel-high ellipse centred on the item's ground y.
                    Canvas.graphics.fillArc(Canvas.camera.toScreenX(fallItems[i][6] - radius),
                            Canvas.camera.toScreenY(fallItems[i][7] - 3), radius * 2, 6, 0, 360);
                }
            }
        }
    }

    public final void drawLayer(byte layer) {
        if (fallItems != null) {
            for (int i = 0; i < fallItems.length; i++) {
                if (fallItems[i][0] != 0 && Stage.isLayerVisible((fallItems[i][7]), layer)) {
                    if (fallItems[i][1] == 3) {
                        // Money is drawn only after update has set a valid frame within its
                        // sequence.
                        if (fallItems[i][14] >= 0 && fallItems[i][14] < pathSequences[fallItems[i][13]].length) {
                            
                            // Places this id's highlight image in the spare last slot so the
                            // shared animation draws the right one.
                            itemImages[itemImages.length - 1] = highlightImages[fallItems[i][2]];
                            Canvas.drawAnimation(itemImages, moneyMap, moneyFrames, 
                                fallItems[i][6], fallItems[i][7] - fallItems[i][8], 
                                pathSequences[fallItems[i][13]][fallItems[i][14]], true, true, false);
                        }
                    } else {
                        // Other kinds are drawn by the HUD as a popup at the top-left of their 32
                        // by 41 box, lifted by the bounce height.
                        game.hud.showPopup((byte) fallItems[i][1], (byte) fallItems[i][2],
                                Canvas.camera.toScreenX(fallItems[i][6] - 16), Canvas.camera.toScreenY(fallItems[i][7] - (fallItems[i][8]) - 41));
                    }
                }
            }
        }
    }

    /**
     * Runs only while itemImages is null. 0.png and 1.png fill the first two slots, and 2.png to
     * 4.png become the highlight images for ids 0 to 2.
     */
    public final void load() {
        if (itemImages == null) {
            moneyMap = CollisionUtil.loadShortGrid(18, 5,
                    "/fallItem/money/0.mou");
            moneyFrames = CollisionUtil.loadFrameData(21, 4,
                    "/fallItem/money/0.fl",
                    "/fallItem/money/0.frm");
            itemImages = new Image[3];
            for (byte b = 0; b < itemImages.length; b = (byte) (b + 1)) {
                if (b == itemImages.length - 1) {
                    itemImages[b] = null;
                } else {
                    itemImages[b] = CollisionUtil.loadImage(new StringBuffer().append("/fallItem/money/").append(b)
                            .append(".png").toString());
                }
            } 
            highlightImages = new Image[3];
            for (byte b = 0; b < highlightImages.length; b = (byte) (b + 1)) {
                highlightImages[b] = CollisionUtil.loadImage(new StringBuffer().append("/fallItem/money/")
                        .append(b + 2).append(".png").toString());
            }
        }
    }

    /**
     * Also drops the static table and itemParams, so initialize must run again before drop, spawn
     * or update.
     */
    public final void unload() {
        fallItems = null;
        itemParams = null;
        if (itemImages != null) {
            byte b;
            for (b = 0; b < itemImages.length; b = (byte) (b + 1)) {
                itemImages[b] = null;
            }
            for (b = 0; b < highlightImages.length; b = (byte) (b + 1)) {
                highlightImages[b] = null;
            }
            highlightImages = null;
            itemImages = null;
            moneyMap = null;
            moneyFrames = null;
        }
        CollisionUtil.clear();
    }
}
