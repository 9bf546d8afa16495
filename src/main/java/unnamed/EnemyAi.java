/*
 * Decides what one creature does next, once per think call, from its own state and position and
 * those of the units in Stage.rightUnits and Stage.leftUnits. When playMode is 0 it picks attacks
 * against right-side units. Any other playMode leads to movement choices against left-side units.
 * Kind-6 actors in movement mode run a staged hunt kept in step: pick a weighted action, walk
 * beside a target, attack, then walk back. In attack mode they reuse step for a selection cycle.
 * Results go out mainly through the actor's setState, startAttack, startSwing, startSpecial and
 * direction fields, and through static GameState selection fields.
 */
package unnamed;

public final class EnemyAi {

    public GameState game;
    public Creature actor;
    /**
     * Static, so every EnemyAi instance shares this pair. pickRandomAction writes a random left
     * unit's centerX and baseY here just before starting swing 1 or higher.
     */
    public static int huntX;
    public static int huntY;
    /**
     * Hunt stage for kind-6 movement: 0 chooses an action, 1 walks to goalX/goalY, 2 waits one
     * call after the attack starts, and 3 walks back to originX/originY. attemptEscape reuses 0
     * and 2.
     */
    public byte step;
    public int originX;
    public int originY;
    /**
     * Compared for exact equality with centerX and baseY, so the hunt's attack only fires when
     * both match.
     */
    public int goalX;
    public int goalY;
    /**
     * updateBehaviorWeights acts only while this is 0 and sets it to 1 when its special fires, so
     * the special fires at most once while the flag stays 1.
     */
    public byte actionDone;
    public byte variant;
    /**
     * Indexed as weights[variant][table][entry]. The constructor leaves it null, so it must be
     * assigned before a kind-6 actor in movement mode reaches pickRandomAction.
     */
    public byte[][][] weights;

    public EnemyAi(Creature enemy, GameState gs) {
        game = gs;
        actor = enemy;
        step = 0;
    }

    /**
     * Only states 0 and 1 lead to a decision; inactive actors and actors in state 9 are left
     * untouched.
     */
    public final void think() {
        if (!actor.active) {
            return;
        }
        if (actor.state != 9) {
            switch (actor.state) {
                case 0:
                case 1:
                    // A nonzero fifth effect slot forces state 0 and skips both decision paths for
                    // this call.
                    if (actor.effectActive != null && actor.effectActive[4] != 0) {
                        actor.setState((byte) 0);
                        return;
                    }
                    if (actor.playMode == 0) {
                        decideAttack();
                        return;
                    }

                    decideMovement();
                    break;
            }
        }
    }

    /**
     * Kinds 0, 3 and 4 look for a target once delay has run out. Kind 6 runs the selection cycle.
     * Every other kind, including 2, goes to state 0.
     */
    private void decideAttack() {
        switch (actor.kind) {
            case 0:
            case 3:
            case 4:
                if (actor.delay <= 0) {
                    chaseTarget();
                } else {
                    actor.setState((byte) 0);
                }
                return;
            case 2:
                actor.setState((byte) 0);
                return;
            case 6:
                attemptEscape();
                return;
            default:
                actor.setState((byte) 0);
                return;
        }
    }

    /**
     * Collects live right-side units that are not kind 5. Kind-4 actors accept a unit whose box
     * overlaps theirs and whose baseY is 0 to 31 less than the actor's. Other kinds need the unit
     * to their right, accepted by game.canTarget for both layers, with the gap from the actor's
     * right edge to the unit's left edge within minRange..maxRange.
     */
    private void chaseTarget() {
        byte[] targets = new byte[0];
        for (byte i = 0; i < Stage.rightUnits.length; i++) {
            if (Stage.rightUnits[i] != null && Stage.rightUnits[i].active && Stage.rightUnits[i].state != 9 && Stage.rightUnits[i].kind != 5) {
                if (actor.kind == 4) {
                    if (Stage.rightUnits[i].kind == 5) {
                        continue;
                    }
                    if (actor.enabled && Stage.rightUnits[i].boxBActive && actor.baseY - Stage.rightUnits[i].baseY >= 0 && actor.baseY - Stage.rightUnits[i].baseY < 32 && CollisionUtil.intersects(Stage.rightUnits[i].boxBX1, Stage.rightUnits[i].boxBY1, Stage.rightUnits[i].boxBX2, Stage.rightUnits[i].boxBY2, actor.boxBX1, actor.boxBY1, actor.boxBX2, actor.boxBY2)) {
                        targets = CollisionUtil.append(i, targets);
                    }
                } else if (actor.enabled && Stage.rightUnits[i].boxBActive && actor.centerX < Stage.rightUnits[i].centerX && game.canTarget(Stage.rightUnits[i], Stage.rightUnits[i].layer, actor.layer)) {
                    // Example: actor boxBX2 100 and unit boxBX1 130 give dist 30.
                    int dist = Math.abs(actor.boxBX2 - Stage.rightUnits[i].boxBX1);
                    if (dist >= actor.minRange && dist <= actor.maxRange) {
                        targets = CollisionUtil.append(i, targets);
                    }
                }
            }
        }
        if (targets.length >= 1) {
            // A single adjacent-swap pass guarantees only the last slot, which ends up holding the
            // smallest boxBX1. Example: [120, 90, 150] becomes [120, 150, 90], so unit 90 is
            // attacked.
            for (byte i = 0; i < targets.length - 1; i++) {
                if (Stage.rightUnits[targets[i]].boxBX1 < Stage.rightUnits[targets[i + 1]].boxBX1) {
                    byte tmp = targets[i];
                    targets[i] = targets[i + 1];
                    targets[i + 1] = tmp;
                }
            }
            // The arguments are the gap between centres and the gap between pivot-adjusted heights
            // (baseY - pivotY). Example: target 120 - 20 = 100 and actor 110 - 30 = 80 give a
            // vertical gap of 20.
            actor.startAttack((byte) 0, Math.abs(Stage.rightUnits[targets[targets.length - 1]].centerX - actor.centerX), Math.abs(Stage.rightUnits[targets[targets.length - 1]].baseY - Stage.rightUnits[targets[targets.length - 1]].pivotY - (actor.baseY - actor.pivotY)));
        } else {
            actor.setState((byte) 0);
        }
    }

    /**
     * Step 2, set by a successful findPrey, is cleared on the next call without acting, so
     * selections happen at most every other call.
     */
    private void attemptEscape() {
        switch (step) {
            case 0:
                findPrey();
                return;
            case 2:
                step = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Needs the first skill cooldown at 0 or less, otherwise the actor goes to state 0. It takes
     * the right unit with the smallest boxBX1 among those to the actor's right, with boxBX1 under
     * 171 and not kind 5. It then sets GameState.playerCell to (0, that unit's lane) and applies
     * selection 0. With no such unit, step stays 0.
     */
    private void findPrey() {
        if (GameState.skillCooldowns[0] <= 0) {
            byte[] targets = new byte[0];
            for (byte i = 0; i < Stage.rightUnits.length; i++) {
                if (Stage.rightUnits[i] == null || Stage.rightUnits[i].kind == 5 || !Stage.rightUnits[i].active || Stage.rightUnits[i].state == 9 || actor.centerX >= Stage.rightUnits[i].centerX || Stage.rightUnits[i].boxBX1 >= 171) {
                    continue;
                }
                targets = CollisionUtil.append(i, targets);
            }
            if (targets.length > 0) {
                for (byte i = 0; i < targets.length - 1; i++) {
                    if (Stage.rightUnits[targets[i]].boxBX1 < Stage.rightUnits[targets[i + 1]].boxBX1) {
                        byte tmp = targets[i];
                        targets[i] = targets[i + 1];
                        targets[i + 1] = tmp;
                    }
                }
                // Find the 32-pixel lane below y = 57 that holds the chosen target
                byte index = 0;
                // Lane j takes baseY above 57 + 32j up to 57 + 32(j+1). For example, baseY 100
                // fails lane 0 (58..89) and matches lane 1 (90..121). If no lane matches, index
                // stays 0.
                for (byte j = 0; j < GameState.cellGrid[0].length; j++) {
                    if (Stage.rightUnits[targets[targets.length - 1]].baseY > 57 + j * 32 && Stage.rightUnits[targets[targets.length - 1]].baseY <= 57 + (j + 1) * 32) {
                        index = j;
                        break;
                    }
                }
                GameState.playerCell[0] = 0;
                GameState.playerCell[1] = index;
                GameState.selection = 0;
                game.applySelection(GameState.selection);
                step = 2;
            }
        } else {
            actor.setState((byte) 0);
        }
    }

    /**
     * In game mode 0, phase 2, kind 6 keeps moving, and once escapeState is nonzero it heads in
     * direction 3. Past boxBX1 496 it is removed: hp and shield are zeroed, it becomes inactive
     * with state 9, and escapeState becomes 2. Every other kind stands until escapeState is 2.
     */
    private void decideMovement() {
        if (GameState.gameMode == 0 && GameState.phase == 2) {
            if (actor.kind == 6) {
                if (GameState.escapeState == 0) {
                    actor.setState((byte) 1);
                } else {
                    actor.setState((byte) 1);
                    actor.direction = 3;
                    if (actor.boxBX1 > 496) {
                        actor.hp = 0;
                        actor.shield = 0;
                        actor.active = false;
                        actor.state = 9;
                        GameState.escapeState = 2;
                    }
                }
                return;
            } else if (GameState.escapeState != 2) {
                actor.setState((byte) 0);
                return;
            }
        }
        // Per-kind decisions happen only left of boxBX1 448. A kind-6 actor whose right edge is
        // past 496 just keeps moving, as does a boosted type-21 actor past 496.
        if (actor.kind != 6 || actor.boxBX2 <= 496) {
            if (actor.type == 21 && actor.boosted && actor.boxBX2 > 496) {
                actor.setState((byte) 1);
                return;
            }
            if (actor.boxBX1 < 448) {
                switch (actor.kind) {
                    case 0:
                    case 1:
                        // A boosted type-21 actor back inside 448 is reset in one step: it stops,
                        // stays active, its boost is cleared and its waypoint goes back to 0.
                        if (actor.type == 21 && actor.boosted && actor.boxBX1 <= 448) {
                            actor.setState((byte) 0);
                            actor.active = true;
                            actor.returning = false;
                            actor.descending = true;
                            actor.waypoint = 0;
                            actor.boosted = false;
                            return;
                        }
                        chooseTarget();
                        return;
                    case 5:
                        actor.setState((byte) 1);
                        return;
                    case 3:
                        // Type 28 leaves the switch and reaches the state-1 fallback below, so it
                        // never targets.
                        if (actor.type == 28) {
                            break;
                        }
                        // Other kind-3 actors search only at boxBX1 400 or less while cooldown is
                        // positive; otherwise they keep moving.
                        if (actor.boxBX1 <= 400) {
                            if (actor.cooldown > 0) {
                                chooseTarget();
                            } else {
                                actor.setState((byte) 1);
                            }
                        } else {
                            actor.setState((byte) 1);
                        }
                        return;
                    case 6:
                        updateState();
                        return;
                    default:
                        actor.setState((byte) 1);
                        return;
                }
            }
            actor.setState((byte) 1);
        } else {
            actor.setState((byte) 1);
        }
    }

    /**
     * Accepts live left units to the actor's left whose baseY is 0 to 31 more than the actor's.
     * The gap from the actor's left edge to the unit's right edge must be within
     * minRange..maxRange. When minRange is 0, overlapping boxes (with pivotY subtracted from their
     * y values) also count. Type 27 skips type-17 units. With no candidate, the actor keeps
     * moving.
     */
    private void chooseTarget() {
        byte[] targets = new byte[0];
        for (byte i = 0; i < Stage.leftUnits.length; i++) {
            if (Stage.leftUnits[i] != null && Stage.leftUnits[i].active && Stage.leftUnits[i].state != 9) {
                if (actor.enabled && Stage.leftUnits[i].boxBActive && actor.centerX > Stage.leftUnits[i].centerX && Stage.leftUnits[i].baseY - actor.baseY >= 0 && Stage.leftUnits[i].baseY - actor.baseY < 32) {
                    int dist = Math.abs(actor.boxBX1 - Stage.leftUnits[i].boxBX2);
                    if (dist >= actor.minRange && dist <= actor.maxRange) {
                        if (actor.type != 27) {
                            targets = CollisionUtil.append(i, targets);
                        } else if (Stage.leftUnits[i].type != 17) {
                            targets = CollisionUtil.append(i, targets);
                        }
                    } else if (actor.minRange == 0 && CollisionUtil.intersects(actor.boxBX1, actor.boxBY1 - actor.pivotY, actor.boxBX2, actor.boxBY2 - actor.pivotY, Stage.leftUnits[i].boxBX1, Stage.leftUnits[i].boxBY1 - Stage.leftUnits[i].pivotY, Stage.leftUnits[i].boxBX2, Stage.leftUnits[i].boxBY2 - Stage.leftUnits[i].pivotY)) {
                        if (actor.type != 27) {
                            targets = CollisionUtil.append(i, targets);
                        } else if (Stage.leftUnits[i].type != 17) {
                            targets = CollisionUtil.append(i, targets);
                        }
                    }
                }
            }
        }
        if (targets.length >= 1) {
            // After the single swap pass, type 27 has the smallest boxBX2 last and so attacks the
            // farthest-left unit. Other types have the largest boxBX2 last.
            if (actor.type == 27) {
                for (byte i = 0; i < targets.length - 1; i++) {
                    if (Stage.leftUnits[targets[i]].boxBX2 < Stage.leftUnits[targets[i + 1]].boxBX2) {
                        byte tmp = targets[i];
                        targets[i] = targets[i + 1];
                        targets[i + 1] = tmp;
                    }
                }
            } else {
                for (byte i = 0; i < targets.length - 1; i++) {
                    if (Stage.leftUnits[targets[i]].boxBX2 > Stage.leftUnits[targets[i + 1]].boxBX2) {
                        byte tmp = targets[i];
                        targets[i] = targets[i + 1];
                        targets[i + 1] = tmp;
                    }
                }
            }
            // Type 21 uses its special while values[0] is 0 or less. The range is 0 for type-10
            // targets, and otherwise the centre gap plus 16, so a gap of 40 gives 56.
            if (actor.type == 21) {
                if (actor.values[0] <= 0) {
                    if (Stage.leftUnits[targets[targets.length - 1]].type == 10) {
                        actor.startSpecial(0, 90);
                    } else {
                        actor.startSpecial(Math.abs(Stage.leftUnits[targets[targets.length - 1]].centerX - actor.centerX) + 16, 90);
                    }
                } else if (actor.delay <= 0) {
                    actor.startAttack((byte) 0, Math.abs(Stage.leftUnits[targets[targets.length - 1]].centerX - actor.centerX), Math.abs(Stage.leftUnits[targets[targets.length - 1]].baseY - Stage.leftUnits[targets[targets.length - 1]].pivotY - (actor.baseY - actor.pivotY)));
                } else {
                    actor.setState((byte) 0);
                }
            } else if (actor.delay > 0) {
                actor.setState((byte) 0);
            } else {
                actor.startAttack((byte) 0, Math.abs(Stage.leftUnits[targets[targets.length - 1]].centerX - actor.centerX), Math.abs(Stage.leftUnits[targets[targets.length - 1]].baseY - Stage.leftUnits[targets[targets.length - 1]].pivotY - (actor.baseY - actor.pivotY)));
            }
        } else {
            actor.setState((byte) 1);
        }
    }

    /**
     * At step 0 it first moves on if no left unit remains to the actor's left, then lets
     * updateBehaviorWeights act. If that fires, actionDone changes and the call ends, so
     * pickRandomAction cannot replace the swing in the same call.
     */
    private void updateState() {
        if (step == 0) {
            byte[] targets;
            if ((targets = collectTargets()).length <= 0) {
                actor.setState((byte) 1);
                return;
            }
            byte preStep = actionDone;
            updateBehaviorWeights();
            if (preStep != actionDone) {
                return;
            }
        }
        switch (step) {
            case 0:
                pickRandomAction();
                return;
            case 1:
                moveToHuntPoint();
                return;
            case 2:
                // Step 2 lasts one call; the next call starts the walk back.
                step = 3;
                return;
            case 3:
                returnFromHunt();
            default:
                break;
        }
    }

    // Table 0 picks moving (1) or acting; table 1 holds weight/direction pairs; table 2 weighs the actions.
    private void pickRandomAction() {
        // Rolls are compared with running totals. sum is a byte, so a table's weights must add up
        // to 127 or less. With table 0 = {40, 60}, roll 25 gives choice 1 (move) and roll 70 gives
        // choice 2. A roll that no total exceeds leaves choice 0, which also acts.
        int roll = CollisionUtil.randomInt(100);
        byte choice = 0;
        byte sum = 0;
        for (byte i = 0; i < weights[variant][0].length; i++) {
            sum += weights[variant][0][i];
            if (roll < sum) {
                choice = (byte) (i + 1);
                break;
            }
        }
        if (choice == 1) {
            roll = CollisionUtil.randomInt(100);
            sum = 0;
            // Even slots hold weights and the following odd slot holds the direction. If no weight
            // covers the roll, the actor stands.
            for (byte i = 0; i < weights[variant][1].length; i += 2) {
                sum += weights[variant][1][i];
                if (roll < sum) {
                    actor.setState((byte) 1);
                    actor.direction = weights[variant][1][i + 1];
                    return;
                }
            }
            actor.setState((byte) 0);
        } else {
            roll = CollisionUtil.randomInt(100);
            sum = 0;
            for (byte i = 0; i < weights[variant][2].length; i++) {
                sum += weights[variant][2][i];
                if (roll < sum) {
                    if (i == 0) {
                        if (actor.delay <= 0) {
                            startHunt();
                        } else {
                            actor.setState((byte) 0);
                        }
                        return;
                    }
                    // Action 1 is swing 0, gated by values[0]; type 32 also needs centerX above
                    // 336.
                    if (i == 1) {
                        if (actor.values[i - 1] <= 0) {
                            if (actor.type == 32) {
                                if (actor.centerX > 336) {
                                    actor.startSwing((byte) (i - 1));
                                } else {
                                    actor.setState((byte) 0);
                                }
                            } else {
                                actor.startSwing((byte) (i - 1));
                            }
                        } else {
                            actor.setState((byte) 0);
                        }
                        return;
                    }
                    // Actions 2 and up use swing i - 1, gated by values[i - 1]. They first store a
                    // random left unit left of the actor in huntX/huntY, skipping type-17 units in
                    // state 1.
                    if (actor.values[i - 1] <= 0) {
                        byte[] targets = new byte[0];
                        for (byte j = 0; j < Stage.leftUnits.length; j++) {
                            if (Stage.leftUnits[j] != null && Stage.leftUnits[j].active && Stage.leftUnits[j].state != 9 && Stage.leftUnits[j].centerX < actor.centerX && (Stage.leftUnits[j].type != 17 || Stage.leftUnits[j].state != 1)) {
                                targets = CollisionUtil.append(j, targets);
                            }
                        }
                        if (targets.length <= 0) {
                            actor.setState((byte) 0);
                            return;
                        }
                        byte pick = (byte) CollisionUtil.randomInt(targets.length);
                        huntX = Stage.leftUnits[targets[pick]].centerX;
                        huntY = Stage.leftUnits[targets[pick]].baseY;
                        actor.startSwing((byte) (i - 1));
                        return;
                    }
                    actor.setState((byte) 0);
                    return;
                }
            }
            actor.setState((byte) 0);
        }
    }

    /**
     * Checks only liveness and side, with no lane or range, so any live unit left of the actor
     * counts.
     */
    private byte[] collectTargets() {
        byte[] targets = new byte[0];
        for (byte i = 0; i < Stage.leftUnits.length; i++) {
            if (Stage.leftUnits[i] != null && Stage.leftUnits[i].active && Stage.leftUnits[i].state != 9 && actor.enabled && Stage.leftUnits[i].boxBActive && actor.centerX > Stage.leftUnits[i].centerX) {
                targets = CollisionUtil.append(i, targets);
            }
        }
        return targets;
    }

    /**
     * Targets the candidate with the largest boxBX2 and records the current spot as the origin.
     * The goal puts the actor's left edge on that unit's right edge, at the unit's baseY. Example:
     * boxBX2 200 with actor centerX 260 and boxBX1 244 gives goalX 200 + 16 = 216.
     */
    private void startHunt() {
        byte[] targets;
        if ((targets = collectTargets()).length >= 1) {
            int target = 0;
            for (byte i = 0; i < targets.length - 1; i++) {
                if (Stage.leftUnits[targets[i]].boxBX2 > Stage.leftUnits[targets[i + 1]].boxBX2) {
                    byte tmp = targets[i];
                    targets[i] = targets[i + 1];
                    targets[i + 1] = tmp;
                }
            }
            originX = actor.centerX;
            originY = actor.baseY;
            goalX = Stage.leftUnits[targets[targets.length - 1]].boxBX2 + actor.centerX - actor.boxBX1;
            goalY = Stage.leftUnits[targets[targets.length - 1]].baseY;
            actor.setState((byte) 0);
            step = 1;
        } else {
            actor.setState((byte) 1);
        }
    }

    /**
     * isTargetInRange may attack first. Otherwise the actor attacks when exactly at the goal, or
     * moves on one axis at a time, matching baseY (directions 0, 1) before centerX (2, 3). If
     * delay is still running at the goal, it stands and step stays 1.
     */
    private void moveToHuntPoint() {
        if (!isTargetInRange()) {
            if (Math.abs(actor.centerX - goalX) == 0 && Math.abs(actor.baseY - goalY) == 0) {
                if (actor.delay <= 0) {
                    actor.startAttack((byte) 0, 0, 0);
                    step = 2;
                } else {
                    actor.setState((byte) 0);
                }
                return;
            }
            if (actor.baseY > goalY) {
                actor.setState((byte) 1);
                actor.direction = 0;
            } else if (actor.baseY < goalY) {
                actor.setState((byte) 1);
                actor.direction = 1;
            } else if (actor.centerX > goalX) {
                actor.setState((byte) 1);
                actor.direction = 2;
            } else {
                actor.setState((byte) 1);
                actor.direction = 3;
            }
        }
    }

    /**
     * Uses the same lane and range test as chooseTarget, but attacks with zero distances at the
     * first qualifying unit. A unit in range while delay is positive is passed over, so the walk
     * continues.
     */
    private boolean isTargetInRange() {
        for (byte i = 0; i < Stage.leftUnits.length; i++) {
            if (Stage.leftUnits[i] != null && Stage.leftUnits[i].active && Stage.leftUnits[i].state != 9 && actor.enabled && Stage.leftUnits[i].boxBActive && actor.centerX > Stage.leftUnits[i].centerX && Stage.leftUnits[i].baseY - actor.baseY >= 0 && Stage.leftUnits[i].baseY - actor.baseY < 32) {
                int dist = Math.abs(actor.boxBX1 - Stage.leftUnits[i].boxBX2);
                if (dist >= actor.minRange && dist <= actor.maxRange) {
                    if (actor.delay <= 0) {
                        actor.startAttack((byte) 0, 0, 0);
                        step = 2;
                        return true;
                    }
                } else if (actor.minRange == 0 && CollisionUtil.intersects(actor.boxBX1, actor.boxBY1 - actor.pivotY, actor.boxBX2, actor.boxBY2 - actor.pivotY, Stage.leftUnits[i].boxBX1, Stage.leftUnits[i].boxBY1 - Stage.leftUnits[i].pivotY, Stage.leftUnits[i].boxBX2, Stage.leftUnits[i].boxBY2 - Stage.leftUnits[i].pivotY) && actor.delay <= 0) {
                    actor.startAttack((byte) 0, 0, 0);
                    step = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches baseY first. After that, being right of originX ends the return at once (stand,
     * direction 2, step 0); only being left of it makes the actor walk in direction 3.
     */
    private void returnFromHunt() {
        if (Math.abs(actor.centerX - originX) == 0 && Math.abs(actor.baseY - originY) == 0) {
            actor.setState((byte) 0);
            actor.direction = 2;
            step = 0;
            return;
        }
        if (actor.baseY > originY) {
            actor.setState((byte) 1);
            actor.direction = 0;
            return;
        }
        if (actor.baseY < originY) {
            actor.setState((byte) 1);
            actor.direction = 1;
            return;
        }
        if (actor.centerX > originX) {
            actor.setState((byte) 0);
            actor.direction = 2;
            step = 0;
            return;
        }
        actor.setState((byte) 1);
        actor.direction = 3;
    }

    /**
     * Types 29, 30 and 33 fire swing 0 when values[0] is 0 or less and hp is at most maxHp / 3
     * (maxHp 100 gives 33). Type 31 fires when shield is 0 or less. Type 32 fires at half of
     * maxHp, and only with centerX above 336. Variant 1 then gets 30/70 in table 0, and type 33
     * with variant 0 gets 40/60.
     */
    private void updateBehaviorWeights() {
        if (actionDone == 0) {
            switch (actor.type) {
                case 29:
                    if (actor.values[0] <= 0 && actor.hp <= actor.maxHp / 3) {
                        actor.startSwing((byte) 0);
                        actionDone = 1;
                        if (variant == 1) {
                            weights[variant][0][0] = 30;
                            weights[variant][0][1] = 70;
                        }
                    }
                    break;
                case 30:
                    if (actor.values[0] <= 0 && actor.hp <= actor.maxHp / 3) {
                        actor.startSwing((byte) 0);
                        actionDone = 1;
                        if (variant == 1) {
                            weights[variant][0][0] = 30;
                            weights[variant][0][1] = 70;
                        }
                    }
                    break;
                case 31:
                    if (actor.values[0] <= 0 && actor.shield <= 0) {
                        actor.startSwing((byte) 0);
                        actionDone = 1;
                        if (variant == 1) {
                            weights[variant][0][0] = 30;
                            weights[variant][0][1] = 70;
                        }
                    }
                    break;
                case 32:
                    if (actor.values[0] <= 0 && actor.hp <= actor.maxHp / 2 && actor.centerX > 336) {
                        actor.startSwing((byte) 0);
                        actionDone = 1;
                        if (variant == 1) {
                            weights[variant][0][0] = 30;
                            weights[variant][0][1] = 70;
                        }
                    }
                    break;
                case 33:
                    if (actor.values[0] <= 0 && actor.hp <= actor.maxHp / 3) {
                        actor.startSwing((byte) 0);
                        if (variant == 0) {
                            weights[variant][0][0] = 40;
                            weights[variant][0][1] = 60;
                        } else if (variant == 1) {
                            weights[variant][0][0] = 30;
                            weights[variant][0][1] = 70;
                        }
                        actionDone = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
