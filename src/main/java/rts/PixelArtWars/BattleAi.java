/*
 * Runs one unit's turn on a rows × cols grid whose cells hold 0 when empty or a unit's index plus
 * 1. act picks a behaviour from the unit's type. Most behaviours call a finder that scans the grid
 * for enemies, wounded allies, buff targets or free cells and returns a direction code or -1. They
 * then either call an action that hits, shoots, heals, buffs or spawns, or call moveUnit with a
 * forward or seek step. A base hit that drops the opposing hp to 0 clamps it and reports an end
 * result to the view. Every random draw comes from one shared generator, so the order of finder
 * and action calls matters, and lastTarget carries a unit from findEnemyLineDirection to bombard
 * within one turn.
 */
package rts.PixelArtWars;

import android.util.Log;

/**
 * Direction codes: 0 = column - 1, 1 = row + 1, 2 = column + 1, 3 = row - 1,
 * 5 = the opposing team's base.
 */
public class BattleAi {
    /**
     * Grid height. The constructor replaces the 20 here, and the value bounds every row scan and
     * the edge checks that offer the base code 5.
     */
    int rows = 20;
    /**
     * Grid width, likewise replaced by the constructor. Scans stop at column 0 and at cols - 1.
     */
    int cols = 20;
    /**
     * Unit table indexed by a grid cell's value minus 1. The same index keys moveCooldowns and is
     * what act receives.
     */
    GameUnit[] units;
    /**
     * Occupancy map indexed [row][column]. A value of 0 means empty and a positive value is a unit
     * index plus 1, which is why every lookup first tests for a value above 0 and then subtracts
     * 1.
     */
    int[][] grid;
    /**
     * Indexed by team (0 or 1); the opposing team is team == 0 ? 1 : 0. Team 0 advances toward
     * row + 1 and hits the base from the last row, team 1 toward row - 1 from row 0.
     */
    PlayerState[] teams;
    /**
     * The one generator behind every random choice here: picks among found directions, sideways
     * steps, fallback steps, scan start points, charge, spawn and deathblow rolls. Each call takes
     * values from it, so adding or moving a draw shifts all later decisions.
     */
    XorShiftRandom random = new XorShiftRandom();
    /**
     * Unit index written only by findEnemyLineDirection and read only by bombard. It keeps its
     * value between turns, so bombard depends on artilleryOrMove having run the line search first
     * in the same turn.
     */
    int lastTarget = 0;
    /**
     * Value written into moveCooldowns after each successful step. The constructor narrows its int
     * argument to a byte, so values above 127 wrap.
     */
    byte moveSpeed = 2;
    BattleView world;
    /**
     * Records indexed [team][type]. rogueAction adds to the target's stolenAmount here.
     */
    EconomyState[][] speciesStats;
    /**
     * Per-unit move cooldowns indexed like units. In this class only moveUnit writes them, and
     * only when the step succeeds.
     */
    byte moveCooldowns[];

    /**
     * Keeps references to the caller's arrays, not copies, as Java array assignment does. Grid
     * edits, unit field changes and cooldown writes made here are seen by whatever else holds
     * them, and their changes are seen on the next act call.
     */
    BattleAi(int rows, int cols, int moveSpeed, BattleView world, byte[] moveCooldowns, GameUnit[] units, int[][] grid, PlayerState[] teams, EconomyState[][] stats) {
        this.rows = rows;
        this.cols = cols;
        this.moveSpeed = (byte) moveSpeed;
        this.units = units;
        this.grid = grid;
        this.teams = teams;
        this.moveCooldowns = moveCooldowns;
        this.world = world;
        speciesStats = stats;
    }

    /**
     * Sweeping strike used by sweepOrMove. For directions 0 to 3 it turns the unit and asks the
     * view for three type-22 effects lying across the facing. Apart from the base hit, it changes
     * no hp itself.
     */
    private void advance(int index, int direction) {
        if (direction == 5) {
            // Direction 5 hits the opposing team's base for attack + powerBonus, so the bonus that
            // empowerAllies writes into powerBonus raises base damage.
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            // Facing is set toward the enemy base: team 0 faces row + 1 (1) and team 1 faces row -
            // 1 (3). The same line recurs in every base-hit branch below.
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            // The castle hp is clamped at 0 before the end result is set. The value passed is the
            // attacking team's number.
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
                return;
            }
            return;
        }
        this.units[index].stance = (byte) direction;
        // The first effect is on the unit's own cell, not the neighbour in the facing direction.
        // Only the two flank cells depend on the facing.
        this.world.spawnEffect(index, this.units[index].row, this.units[index].column, direction, 22);
        if (this.units[index].stance == 0 || this.units[index].stance == 2) {
            this.world.spawnEffect(index, this.units[index].row - 1, this.units[index].column, direction, 22);
            this.world.spawnEffect(index, this.units[index].row + 1, this.units[index].column, direction, 22);
        } else {
            this.world.spawnEffect(index, this.units[index].row, this.units[index].column - 1, direction, 22);
            this.world.spawnEffect(index, this.units[index].row, this.units[index].column + 1, direction, 22);
        }
        // Sets fadeTimer to 5, the same value as rangedAttack, bombard and shootSpread. quickShot
        // uses 2.
        this.units[index].fadeTimer = 5;
    }

    /**
     * Charged blow for chargeThenAttack. For directions 0 to 3 the neighbour cell must hold a
     * unit, because an empty cell would give an index of -1. This holds when the direction comes
     * from findAdjacentEnemyDirection on the same grid state.
     */
    private void strike(int index, int direction) {
        if (direction == 5) {
            // A charged blow on the base costs five times the normal amount; attack 4 with
            // powerBonus 2 takes 30.
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage((this.units[index].attack + this.units[index].powerBonus) * 5);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            // dz is the row offset and dx the column offset of the direction. For direction 1 at
            // (4, 7) the target cell is (5, 7).
            int dz = 0;
            int dx = 0;
            if (direction == 1) {
                dz = 1;
            } else if (direction == 3) {
                dz = -1;
            }
            if (direction == 0) {
                dx = -1;
            } else if (direction == 2) {
                dx = 1;
            }
            // Calls attackScaled here, where attackInDirection calls attackUnit for an ordinary
            // hit.
            this.units[index].attackScaled(this.units[this.grid[this.units[index].row + dz][this.units[index].column + dx] - 1]);
            this.units[index].stance = (byte) direction;
        }
    }

    /**
     * Asks the view to place a unit of the caller's own team and type in a neighbouring cell. Both
     * callers pass the result of findEmptyAdjacentDirection, which is 0 to 3 for a free in-bounds
     * cell. Any other code would leave both offsets at 0 and name the unit's own cell.
     */
    private void spawnUnit(int index, int direction) {
        int dz = 0;
        int dx = 0;
        Log.i("createSlime", "idChara");
        if (direction == 1) {
            dz = 1;
        } else if (direction == 3) {
            dz = -1;
        }
        if (direction == 0) {
            dx = -1;
        } else if (direction == 2) {
            dx = 1;
        }
        this.world.spawnUnit(this.units[index].row + dz, this.units[index].column + dx, this.units[index].team, this.units[index].type);
    }

    /**
     * Returns a one-cell step that closes the row gap or the column gap to a target. A coin flip
     * decides which gap is closed first. Example: from (2, 5) toward (6, 3), row-first gives 1 and
     * column-first gives 0. The fallback is returned only when the unit already stands on the
     * target cell.
     */
    private int directionToward(int index, int targetRow, int targetCol) {
        // The fallback is drawn before the coin flip, so every call advances the generator by two
        // draws whichever branch returns.
        int fallback = this.random.nextInt() & 3;
        if ((this.random.nextInt() & 1) == 0) {
            if (units[index].row < targetRow) {
                return 1;
            }
            if (units[index].row > targetRow) {
                return 3;
            }
            if (units[index].column < targetCol) {
                return 2;
            }
            if (units[index].column > targetCol) {
                return 0;
            }
        } else {
            if (units[index].column < targetCol) {
                return 2;
            }
            if (units[index].column > targetCol) {
                return 0;
            }
            if (units[index].row < targetRow) {
                return 1;
            }
            if (units[index].row > targetRow) {
                return 3;
            }
        }
        return fallback;
    }

    // Picks a random line of sight holding an enemy and remembers that enemy in lastTarget.
    private int findEnemyLineDirection(int unitIdx, int[][] grid) {
        // Each side's scan walks outward and stops only at the first enemy that is not type 7.
        // Allies, empty cells and type 7 units are passed over, so they never block the line. Each
        // side adds at most one entry, so count ends between 0 and 4.
        int count = 0;
        byte team = units[unitIdx].team;
        int row = units[unitIdx].row;
        int col = units[unitIdx].column;
        byte[] dirs = new byte[4];
        // Found unit index per entry, kept in step with dirs. A base entry never writes its slot,
        // so choosing the base sets lastTarget to 0.
        int[] targets = new int[4];

        for (int k = col; k > 0; --k) {
            int cell = grid[row][k - 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 0;
                targets[count] = cell - 1;
                ++count;
                break;
            }
        }

        // Team 0 in the last row gets the base code in place of a downward scan, which would find
        // nothing there. Team 1 in that row runs the scan over zero cells.
        if (row == this.rows - 1 && units[unitIdx].team == 0) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row; k < this.rows - 1; ++k) {
                int cell = grid[k + 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 1;
                    targets[count] = cell - 1;
                    ++count;
                    break;
                }
            }
        }

        for (int k = col; k < this.cols - 1; ++k) {
            int cell = grid[row][k + 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 2;
                targets[count] = cell - 1;
                ++count;
                break;
            }
        }

        // Mirror of the team 0 case: team 1 on row 0 gets the base code in place of the upward
        // scan.
        if (row == 0 && units[unitIdx].team == 1) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row; k > 0; --k) {
                int cell = grid[k - 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 3;
                    targets[count] = cell - 1;
                    ++count;
                    break;
                }
            }
        }

        int result = -1;
        if (count > 0) {
            // nextBounded(count) picks which found entry is used, and lastTarget is set from the
            // same pick so bombard aims at the chosen side's unit.
            int chosen = this.random.nextBounded(count);
            lastTarget = targets[chosen];
            result = dirs[chosen];
        }
        return result;
    }

    /**
     * Same four-sided search as findEnemyLineDirection, but each side stops after range cells and
     * no target is remembered. With range 10 from column 15, the left scan checks columns 14 down
     * to 5. The base code 5 is still offered at the forward edge whatever the range.
     */
    private int findEnemyInRange(int unitIdx, int[][] grid, int range) {
        byte team = units[unitIdx].team;
        int row = units[unitIdx].row;
        int col = units[unitIdx].column;
        byte[] dirs = new byte[4];
        int count = 0;

        // steps counts the cells checked on this side. Either the grid edge or the range limit
        // ends the loop.
        for (int k = col, steps = 0; k > 0 && steps < range; --k, ++steps) {
            int cell = grid[row][k - 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 0;
                ++count;
                break;
            }
        }

        if (row == this.rows - 1 && units[unitIdx].team == 0) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row, steps = 0; k < this.rows - 1 && steps < range; ++k, ++steps) {
                int cell = grid[k + 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 1;
                    ++count;
                    break;
                }
            }
        }

        for (int k = col, steps = 0; k < this.cols - 1 && steps < range; ++k, ++steps) {
            int cell = grid[row][k + 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 2;
                ++count;
                break;
            }
        }

        if (row == 0 && units[unitIdx].team == 1) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row, steps = 0; k > 0 && steps < range; --k, ++steps) {
                int cell = grid[k - 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 3;
                    ++count;
                    break;
                }
            }
        }

        // Returns -1 when no side holds an enemy and the unit is not on its forward edge.
        return count > 0 ? (int) dirs[this.random.nextBounded(count)] : -1;
    }

    /**
     * Picks a forward step: row + 1 for team 0, row - 1 for team 1. When the cell ahead is off the
     * grid or not 0, one random bit turns the unit sideways to 0 or 2. Example: team 1 on row 0
     * gets ahead = -1 and turns sideways. The sideways cell is not checked here, and moveUnit does
     * not move the unit when that cell is blocked.
     */
    private int chooseStepDirection(GameUnit[] units, int index) {
        int direction = 1;
        int ahead = units[index].row + (units[index].team == 0 ? 1 : -1);
        // The bounds tests come first so that grid is never indexed with an ahead of -1 or rows.
        if (ahead < 0 || ahead >= rows || this.grid[ahead][units[index].column] != 0) {
            direction = this.random.nextBits(1) == 0 ? 0 : 2;
        } else if (units[index].team != 0) {
            direction = 3;
        }
        return direction;
    }

    /**
     * Plain melee turn. It hits an adjacent enemy, or the base when on the forward edge, and plays
     * a sound. Otherwise it takes a forward step.
     */
    private void attackOrMove(int unitIdx) {
        int atkDir = findAdjacentEnemyDirection(unitIdx);
        if (atkDir >= 0) {
            attackInDirection(unitIdx, atkDir);
            this.world.playSoundEffect(6);
        } else {
            int moveDir = chooseStepDirection(this.units, unitIdx);
            moveUnit(unitIdx, moveDir);
        }
    }

    /**
     * Lists neighbours holding a same-team, non-type-7 unit below four fifths of its maxHp, using
     * integer math. maxHp 50 gives 40, so hp 39 qualifies and hp 40 does not. Returns one listed
     * direction, or -1. It never returns 5.
     */
    private int findAdjacentWoundedAlly(int unitIdx, int[][] grid) {
        int count = 0;
        byte team = this.units[unitIdx].team;
        int row = this.units[unitIdx].row;
        int col = this.units[unitIdx].column;
        byte[] dirs = new byte[4];
        // In each condition the bounds test runs before the grid read, so the index never leaves
        // the array.
        if (col - 1 >= 0 && grid[row][col - 1] > 0 && this.units[grid[row][col - 1] - 1].team == team
                && this.units[grid[row][col - 1] - 1].type != 7
                && this.units[grid[row][col - 1] - 1].hp < this.units[grid[row][col - 1] - 1].maxHp * 4 / 5) {
            dirs[0] = 0;
            count = 1;
        }
        if (row + 1 < rows && grid[row + 1][col] > 0 && this.units[grid[row + 1][col] - 1].team == team
                && this.units[grid[row + 1][col] - 1].type != 7
                && this.units[grid[row + 1][col] - 1].hp < this.units[grid[row + 1][col] - 1].maxHp * 4 / 5) {
            dirs[count] = 1;
            count++;
        }
        if (col + 1 < this.cols && grid[row][col + 1] > 0 && this.units[grid[row][col + 1] - 1].team == team
                && this.units[grid[row][col + 1] - 1].type != 7
                && this.units[grid[row][col + 1] - 1].hp < this.units[grid[row][col + 1] - 1].maxHp * 4 / 5) {
            dirs[count] = 2;
            count++;
        }
        if (row - 1 >= 0 && grid[row - 1][col] > 0 && this.units[grid[row - 1][col] - 1].team == team
                && this.units[grid[row - 1][col] - 1].type != 7
                && this.units[grid[row - 1][col] - 1].hp < this.units[grid[row - 1][col] - 1].maxHp * 4 / 5) {
            dirs[count] = 3;
            count++;
        }
        return count > 0 ? (int) dirs[this.random.nextBounded(count)] : -1;
    }

    /**
     * Ranged turn: any enemy within 10 cells in a straight line, or the base from the forward
     * edge, draws a shot. Otherwise the unit steps forward.
     */
    private void shootOrMove(int index) {
        int direction = findEnemyInRange(index, this.grid, 10);
        if (direction >= 0) {
            rangedAttack(index, direction);
            this.world.playSoundEffect(0);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Healer turn: treat an adjacent ally below four fifths health, otherwise step toward the
     * nearest such ally anywhere on the grid. When no ally qualifies, the step is a random
     * nextBits(2) code.
     */
    private void healOrSeek(int index, int unitCount) {
        int direction = findAdjacentWoundedAlly(index, this.grid);
        if (direction >= 0) {
            treatInjuredAlly(index, direction);
            this.world.playSoundEffect(1);
        } else {
            moveUnit(index, stepTowardWounded(index, unitCount));
        }
    }

    /**
     * Line search for same-team, non-type-7 allies below two thirds of maxHp. maxHp 30 gives 20,
     * so hp 19 qualifies. Like the enemy scans, it looks past other units. At the forward edge it
     * lists the base code 5 in place of the forward scan, so healShotOrSeek can choose 5, and
     * rangedAttack then damages the opposing base.
     */
    private int findWoundedAllyDirection(int unitIdx, int[][] grid) {
        int healCount = 0;
        byte unitTeam = units[unitIdx].team;
        int row = units[unitIdx].row;
        int col = units[unitIdx].column;
        byte[] healDirs = new byte[4];

        for (int k = col; k > 0; --k) {
            if (grid[row][k - 1] > 0 && units[grid[row][k - 1] - 1].team == unitTeam && units[grid[row][k - 1] - 1].hp < units[grid[row][k - 1] - 1].maxHp * 2 / 3 && units[grid[row][k - 1] - 1].type != 7) {
                healDirs[healCount] = 0;
                ++healCount;
                break;
            }
        }

        if (row == this.rows - 1 && units[unitIdx].team == 0) {
            healDirs[healCount] = 5;
            ++healCount;
        } else {
            for (int k = row; k < this.rows - 1; ++k) {
                if (grid[k + 1][col] > 0 && units[grid[k + 1][col] - 1].team == unitTeam && units[grid[k + 1][col] - 1].hp < units[grid[k + 1][col] - 1].maxHp * 2 / 3 && units[grid[k + 1][col] - 1].type != 7) {
                    healDirs[healCount] = 1;
                    ++healCount;
                    break;
                }
            }
        }

        for (int k = col; k < this.cols - 1; ++k) {
            if (grid[row][k + 1] > 0 && units[grid[row][k + 1] - 1].team == unitTeam && units[grid[row][k + 1] - 1].hp < units[grid[row][k + 1] - 1].maxHp * 2 / 3 && units[grid[row][k + 1] - 1].type != 7) {
                healDirs[healCount] = 2;
                ++healCount;
                break;
            }
        }

        if (row == 0 && units[unitIdx].team == 1) {
            healDirs[healCount] = 5;
            ++healCount;
        } else {
            for (int k = row; k > 0; --k) {
                if (grid[k - 1][col] > 0 && units[grid[k - 1][col] - 1].team == unitTeam && units[grid[k - 1][col] - 1].hp < units[grid[k - 1][col] - 1].maxHp * 2 / 3 && units[grid[k - 1][col] - 1].type != 7) {
                    healDirs[healCount] = 3;
                    ++healCount;
                    break;
                }
            }
        }

        int healResult = -1;
        if (healCount > 0) {
            healResult = healDirs[this.random.nextBounded(healCount)];
        }

        return healResult;
    }

    /**
     * Spawner melee turn. Only when nextBits(4) returns 0 does it try to spawn a copy into a free
     * neighbour. Otherwise, or when no neighbour is free, it fights or steps as attackOrMove does,
     * but plays no sound.
     */
    private void spawnOrFight(int index) {
        if (this.random.nextBits(4) > 0) {
            int direction = findAdjacentEnemyDirection(index);
            if (direction >= 0) {
                attackInDirection(index, direction);
            } else {
                moveUnit(index, chooseStepDirection(this.units, index));
            }
        } else {
            // findEmptyAdjacentDirection returns 0 to 3 only for cells holding 0, so spawnUnit
            // always receives a free in-bounds neighbour.
            int freeDir = findEmptyAdjacentDirection(index);
            if (freeDir >= 0) {
                spawnUnit(index, freeDir);
            } else {
                int direction = findAdjacentEnemyDirection(index);
                if (direction >= 0) {
                    attackInDirection(index, direction);
                } else {
                    moveUnit(index, chooseStepDirection(this.units, index));
                }
            }
        }
    }

    /**
     * Power buffer turn: cast when some ally in the 3×3 block can take the buff, otherwise walk
     * toward the nearest ally that can.
     */
    private void powerBuffOrSeek(int index, int unitCount) {
        if (checkPowerBuffTarget(index, this.grid) >= 0) {
            empowerAllies(index);
            this.world.playSoundEffect(4);
        } else {
            moveUnit(index, stepTowardPowerTarget(index, unitCount));
        }
    }

    /**
     * Scans the 3×3 block around the caster, its own cell included, for a same-team unit with
     * powerBuffTime of 0 or less that is not type 26. act calls this only for type 26, so the
     * caster never matches itself. Returns 1 on the first match, else -1; the value is a flag, not
     * a direction.
     */
    private int checkPowerBuffTarget(int index, int[][] grid) {
        byte team = units[index].team;
        int row = units[index].row;
        int col = units[index].column;
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                if (row + dr >= 0 && row + dr < rows && col + dc >= 0 && col + dc < this.cols && grid[row + dr][col + dc] > 0
                        && units[grid[row + dr][col + dc] - 1].team == team && units[grid[row + dr][col + dc] - 1].powerBuffTime <= 0
                        && units[grid[row + dr][col + dc] - 1].type != 26) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Ranged spawner: shaped like spawnOrFight, but the fight branch shoots at range 10. Only the
     * first shooting branch plays a sound.
     */
    private void spawnOrShoot(int index) {
        if (this.random.nextBits(4) > 0) {
            int direction = findEnemyInRange(index, this.grid, 10);
            if (direction >= 0) {
                rangedAttack(index, direction);
                this.world.playSoundEffect(6);
            } else {
                moveUnit(index, chooseStepDirection(this.units, index));
            }
        } else {
            int freeDir = findEmptyAdjacentDirection(index);
            if (freeDir >= 0) {
                spawnUnit(index, freeDir);
            } else {
                int direction = findEnemyInRange(index, this.grid, 10);
                if (direction >= 0) {
                    rangedAttack(index, direction);
                } else {
                    moveUnit(index, chooseStepDirection(this.units, index));
                }
            }
        }
    }

    /**
     * Guard buffer turn for type 27, shaped like powerBuffOrSeek but keyed on guardBuffTime.
     */
    private void guardBuffOrSeek(int index, int unitCount) {
        if (checkGuardBuffTarget(index, this.grid) >= 0) {
            buffAllyAura(index);
            this.world.playSoundEffect(4);
        } else {
            moveUnit(index, stepTowardGuardTarget(index, unitCount));
        }
    }

    /**
     * Flag test shaped like checkPowerBuffTarget, using guardBuffTime and excluding type 27. That
     * excludes the caster when act calls it.
     */
    private int checkGuardBuffTarget(int index, int[][] grid) {
        byte team = units[index].team;
        int row = units[index].row;
        int col = units[index].column;
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                if (row + dr >= 0 && row + dr < rows && col + dc >= 0 && col + dc < this.cols && grid[row + dr][col + dc] > 0
                        && units[grid[row + dr][col + dc] - 1].team == team && units[grid[row + dr][col + dc] - 1].guardBuffTime <= 0
                        && units[grid[row + dr][col + dc] - 1].type != 27) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Melee turn whose hit also calls the view's damageTeam for the opposing team; see
     * attackAndTally.
     */
    private void drainOrMove(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            attackAndTally(index, direction);
            this.world.playSoundEffect(6);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Support buffer turn for type 28, keyed on supportBuffTime.
     */
    private void supportBuffOrSeek(int index, int unitCount) {
        if (checkSupportBuffTarget(index, this.grid) >= 0) {
            rallyAura(index);
            this.world.playSoundEffect(4);
        } else {
            moveUnit(index, stepTowardSupportTarget(index, unitCount));
        }
    }

    /**
     * Flag test shaped like checkPowerBuffTarget, using supportBuffTime and excluding type 28.
     */
    private int checkSupportBuffTarget(int index, int[][] grid) {
        byte team = units[index].team;
        int row = units[index].row;
        int col = units[index].column;
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                if (row + dr >= 0 && row + dr < rows && col + dc >= 0 && col + dc < this.cols && grid[row + dr][col + dc] > 0
                        && units[grid[row + dr][col + dc] - 1].team == team && units[grid[row + dr][col + dc] - 1].supportBuffTime <= 0
                        && units[grid[row + dr][col + dc] - 1].type != 28) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Artillery turn. The line search must run before bombard in the same call, because it sets
     * the lastTarget that bombard reads for its extra shot.
     */
    private void artilleryOrMove(int index) {
        int direction = findEnemyLineDirection(index, this.grid);
        if (direction >= 0) {
            bombard(index, direction);
            this.world.playSoundEffect(5);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Heal-shot turn: for directions 0 to 3 it fires a projectile toward the found ally, and the
     * view's fireProjectile decides the effect. A found direction of 5 damages the opposing base
     * instead.
     */
    private void healShotOrSeek(int index, int unitCount) {
        int direction = findWoundedAllyDirection(index, this.grid);
        if (direction >= 0) {
            rangedAttack(index, direction);
            this.world.playSoundEffect(1);
        } else {
            moveUnit(index, stepTowardWounded(index, unitCount));
        }
    }

    /**
     * Direction toward the nearest ally that can take the power buff. When none exists, it returns
     * a random nextBits(2) code, which moveUnit reads as a step.
     */
    private int stepTowardPowerTarget(int index, int unitCount) {
        int target = findNearestPowerTarget(index, unitCount);
        return target >= 0 ? directionToward(index, units[target].row, units[target].column) : this.random.nextBits(2);
    }

    /**
     * Short-range form of findEnemyInRange with a fixed reach of 3 cells per side. doubleStrike
     * uses it.
     */
    private int findNearEnemyDirection(int unitIdx, int[][] grid) {
        byte team = units[unitIdx].team;
        int row = units[unitIdx].row;
        int col = units[unitIdx].column;
        byte[] dirs = new byte[4];
        int count = 0;

        for (int k = col, steps = 0; k > 0 && steps < 3; --k, ++steps) {
            int cell = grid[row][k - 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 0;
                ++count;
                break;
            }
        }

        if (row == this.rows - 1 && units[unitIdx].team == 0) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row, steps = 0; k < this.rows - 1 && steps < 3; ++k, ++steps) {
                int cell = grid[k + 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 1;
                    ++count;
                    break;
                }
            }
        }

        for (int k = col, steps = 0; k < this.cols - 1 && steps < 3; ++k, ++steps) {
            int cell = grid[row][k + 1];
            if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                dirs[count] = 2;
                ++count;
                break;
            }
        }

        if (row == 0 && units[unitIdx].team == 1) {
            dirs[count] = 5;
            ++count;
        } else {
            for (int k = row, steps = 0; k > 0 && steps < 3; --k, ++steps) {
                int cell = grid[k - 1][col];
                if (cell > 0 && units[cell - 1].team != team && units[cell - 1].type != 7) {
                    dirs[count] = 3;
                    ++count;
                    break;
                }
            }
        }

        return count > 0 ? (int) dirs[this.random.nextBounded(count)] : -1;
    }

    /**
     * Melee turn through drainStrike, which also calls healHalf on the attacker.
     */
    private void drainAttackOrMove(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            drainStrike(index, direction);
            this.world.playSoundEffect(6);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Seek step for both healer types. findNearestWounded uses the four-fifths threshold, looser
     * than the two-thirds line search of healShotOrSeek. With maxHp 30 and hp 22, a heal-shot unit
     * walks toward that ally but cannot yet shoot it.
     */
    private int stepTowardWounded(int index, int unitCount) {
        int target = findNearestWounded(index, unitCount);
        return target >= 0 ? directionToward(index, units[target].row, units[target].column) : this.random.nextBits(2);
    }

    /**
     * Melee turn through executeAttack, which on some rolls deals a fixed 99999 in place of a
     * normal hit.
     */
    private void deathblowOrMove(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            executeAttack(index, direction);
            this.world.playSoundEffect(6);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    private int stepTowardGuardTarget(int index, int unitCount) {
        int target = findNearestGuardTarget(index, unitCount);
        return target >= 0 ? directionToward(index, units[target].row, units[target].column) : this.random.nextBits(2);
    }

    /**
     * Attacks, then runs the adjacency search again so the second hit sees the grid after the
     * first. The second pick is random again: another side, the same side or the base, and it is
     * skipped if nothing is adjacent. Only one sound plays.
     */
    private void doubleAttackOrMove(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            attackInDirection(index, direction);
            this.world.playSoundEffect(6);
            int secondDirection = findAdjacentEnemyDirection(index);
            if (secondDirection >= 0) {
                attackInDirection(index, secondDirection);
            }
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    private int stepTowardSupportTarget(int index, int unitCount) {
        int target = findNearestSupportTarget(index, unitCount);
        return target >= 0 ? directionToward(index, units[target].row, units[target].column) : this.random.nextBits(2);
    }

    /**
     * Melee turn through rogueAction, which adds to stolenAmount before the hit.
     */
    private void robOrMove(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            rogueAction(index, direction);
            this.world.playSoundEffect(6);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    // Nearest active ally that can still take the power buff; the scan starts at a random unit.
    private int findNearestPowerTarget(int index, int unitCount) {
        // bestDistance starts at rows + cols, above the largest Manhattan distance on the grid,
        // (rows - 1) + (cols - 1), so the first eligible ally is always accepted.
        int best = -1;
        int bestDistance = cols + rows;
        // The scan runs from start to unitCount - 1, then from 0 to start - 1, so every unit below
        // unitCount is checked once. Because the test is >=, a tie goes to the unit checked later,
        // and the random start varies which tied ally wins.
        int start = this.random.nextBounded(unitCount);
        for (int k = start; k < unitCount; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].powerBuffTime <= 0 && units[k].type != 26) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        for (int k = 0; k < start; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].powerBuffTime <= 0 && units[k].type != 26) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        return best;
    }

    /**
     * Spread shooter: an enemy within 10 cells draws a three-projectile volley through
     * shootSpread.
     */
    private void spreadShotOrMove(int index) {
        int direction = findEnemyInRange(index, this.grid, 10);
        if (direction >= 0) {
            shootSpread(index, direction);
            this.world.playSoundEffect(0);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Same wrap-around nearest search as findNearestPowerTarget, filtered on guardBuffTime and
     * excluding type 27.
     */
    private int findNearestGuardTarget(int index, int unitCount) {
        int best = -1;
        int bestDistance = cols + rows;
        int start = this.random.nextBounded(unitCount);
        for (int k = start; k < unitCount; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].guardBuffTime <= 0 && units[k].type != 27) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        for (int k = 0; k < start; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].guardBuffTime <= 0 && units[k].type != 27) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        return best;
    }

    /**
     * Type 25 turn: a target within 10 cells triggers advance, which lays effects across the
     * facing in place of firing a projectile.
     */
    private void sweepOrMove(int index) {
        int direction = findEnemyInRange(index, this.grid, 10);
        if (direction >= 0) {
            advance(index, direction);
            this.world.playSoundEffect(0);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Same wrap-around nearest search, filtered on supportBuffTime and excluding type 28.
     */
    private int findNearestSupportTarget(int index, int unitCount) {
        int best = -1;
        int bestDistance = cols + rows;
        int start = this.random.nextBounded(unitCount);
        for (int k = start; k < unitCount; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].supportBuffTime <= 0 && units[k].type != 28) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        for (int k = 0; k < start; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].supportBuffTime <= 0 && units[k].type != 28) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        return best;
    }

    // A charged unit lands a heavy strike; otherwise it may stop to charge.
    private void chargeThenAttack(int index) {
        int direction = findAdjacentEnemyDirection(index);
        if (direction >= 0) {
            // The charge is spent on one strike and then reset. An ordinary attack while uncharged
            // leaves chargeState as it is.
            if (units[index].chargeState == 1) {
                strike(index, direction);
                this.world.playSoundEffect(6);
                units[index].chargeState = 0;
            } else {
                attackInDirection(index, direction);
            }
        } else if (units[index].chargeState != 1) {
            if (this.random.nextBounded(3) <= 0) {
                units[index].chargeState = 1;
            } else {
                moveUnit(index, chooseStepDirection(this.units, index));
            }
        }
    }

    /**
     * Nearest living same-team ally below four fifths of maxHp. It uses the same random start and
     * tie rule as findNearestPowerTarget, and only units below unitCount are considered.
     */
    private int findNearestWounded(int index, int unitCount) {
        int best = -1;
        int bestDistance = cols + rows;
        int start = this.random.nextBounded(unitCount);
        for (int k = start; k < unitCount; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].hp < units[k].maxHp * 4 / 5) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        for (int k = 0; k < start; k++) {
            if (k != index && units[k].team == units[index].team && units[k].alive && units[k].hp < units[k].maxHp * 4 / 5) {
                int dist = distance(k, index);
                if (bestDistance >= dist) {
                    best = k;
                    bestDistance = dist;
                }
            }
        }
        return best;
    }

    /**
     * Two quickShots in the same direction at any enemy within 3 cells. For the base code both
     * land, so the base takes attack + powerBonus twice.
     */
    private void doubleStrike(int index) {
        int direction = findNearEnemyDirection(index, this.grid);
        if (direction >= 0) {
            quickShot(index, direction);
            quickShot(index, direction);
            this.world.playSoundEffect(8);
        } else {
            moveUnit(index, chooseStepDirection(this.units, index));
        }
    }

    /**
     * Lists adjacent enemies that are not type 7, plus the base code when the unit is on its
     * forward edge. Team 0 gets 5 only when row + 1 is off the grid, and team 1 only when row - 1
     * is. Example: an enemy to the left of a team 0 unit in the last row gives 0 or 5.
     */
    private int findAdjacentEnemyDirection(int unitIdx) {
        int count = 0;
        byte team = this.units[unitIdx].team;
        int row = this.units[unitIdx].row;
        int col = this.units[unitIdx].column;
        byte[] enemyDirs = new byte[4];

        if (col - 1 >= 0 && this.grid[row][col - 1] > 0 && this.units[this.grid[row][col - 1] - 1].team != team
                && this.units[this.grid[row][col - 1] - 1].type != 7) {
            enemyDirs[0] = 0;
            count = 1;
        }
        if (row + 1 < rows) {
            if (this.grid[row + 1][col] > 0 && this.units[this.grid[row + 1][col] - 1].team != team
                    && this.units[this.grid[row + 1][col] - 1].type != 7) {
                enemyDirs[count] = 1;
                count++;
            }
        } else if (this.units[unitIdx].team == 0) {
            enemyDirs[count] = 5;
            count++;
        }
        if (col + 1 < this.cols && this.grid[row][col + 1] > 0 && this.units[this.grid[row][col + 1] - 1].team != team
                && this.units[this.grid[row][col + 1] - 1].type != 7) {
            enemyDirs[count] = 2;
            count++;
        }
        if (row - 1 >= 0) {
            if (this.grid[row - 1][col] > 0 && this.units[this.grid[row - 1][col] - 1].team != team
                    && this.units[this.grid[row - 1][col] - 1].type != 7) {
                enemyDirs[count] = 3;
                count++;
            }
        } else if (this.units[unitIdx].team == 1) {
            enemyDirs[count] = 5;
            count++;
        }

        int enemyResult = -1;
        if (count > 0) {
            enemyResult = enemyDirs[this.random.nextBounded(count)];
        }

        return enemyResult;
    }

    /**
     * Manhattan distance in cells. For (2, 3) and (5, 1) it is 3 + 2 = 5.
     */
    private int distance(int first, int second) {
        return Math.abs(units[first].row - units[second].row) + Math.abs(units[first].column - units[second].column);
    }

    /**
     * Random free neighbour for spawning. Only cells holding exactly 0 count, and 5 is never
     * returned.
     */
    private int findEmptyAdjacentDirection(int index) {
        int count = 0;
        int row = units[index].row;
        int col = units[index].column;
        byte[] dirs = new byte[4];
        if (col - 1 >= 0 && this.grid[row][col - 1] == 0) {
            dirs[0] = 0;
            count = 1;
        }
        if (row + 1 < rows && this.grid[row + 1][col] == 0) {
            dirs[count] = 1;
            count++;
        }
        if (col + 1 < cols && this.grid[row][col + 1] == 0) {
            dirs[count] = 2;
            count++;
        }
        if (row - 1 >= 0 && this.grid[row - 1][col] == 0) {
            dirs[count] = 3;
            count++;
        }
        return count > 0 ? (int) dirs[this.random.nextBounded(count)] : -1;
    }

    /**
     * Steps one cell. Codes 0 to 2 are read as the class comment gives, and any other code, 3 or a
     * random one, moves to row - 1. The facing changes even when the step does not happen.
     */
    private void moveUnit(int index, int direction) {
        units[index].stance = (byte) direction;
        int row;
        int col;
        if (direction == 0) {
            row = units[index].row;
            col = units[index].column - 1;
        } else if (direction == 1) {
            row = units[index].row + 1;
            col = units[index].column;
        } else if (direction == 2) {
            row = units[index].row;
            col = units[index].column + 1;
        } else {
            row = units[index].row - 1;
            col = units[index].column;
        }
        // The bounds are checked before the grid read. A blocked or off-grid step leaves the
        // position and the cooldown unchanged.
        if (row >= 0 && row < rows && col >= 0 && col < cols && grid[row][col] <= 0) {
            grid[row][col] = grid[units[index].row][units[index].column];
            moveCooldowns[index] = moveSpeed;
            units[index].row = row;
            units[index].column = col;
        }
    }

    /**
     * Buffs every matching ally in the 3×3 block in one call, not just the one that
     * checkPowerBuffTarget found.
     */
    private void empowerAllies(int index) {
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int row = units[index].row + dr;
                int col = units[index].column + dc;
                if (row >= 0 && row < rows && col >= 0 && col < cols
                        && grid[row][col] > 0 && units[grid[row][col] - 1].team == units[index].team
                        && units[grid[row][col] - 1].powerBuffTime <= 0
                        && units[grid[row][col] - 1].type != 26) {
                    // A powerBuffTime above 0 blocks re-buffing until it drops to 0 or below.
                    // powerBonus takes the caster's attack, and the base-hit paths add it to the
                    // ally's attack.
                    units[grid[row][col] - 1].powerBuffTime = 10;
                    units[grid[row][col] - 1].powerBonus = units[index].attack;
                }
            }
        }
    }

    /**
     * Ordinary melee hit behind most melee turns. For directions 0 to 3 the target cell must hold
     * a unit, which holds when the direction comes from findAdjacentEnemyDirection on the same
     * grid state.
     */
    private void attackInDirection(int unitIdx, int direction) {
        if (direction == 5) {
            this.teams[this.units[unitIdx].team == 0 ? 1 : 0].takeDamage(this.units[unitIdx].attack + this.units[unitIdx].powerBonus);
            this.units[unitIdx].stance = (byte) (this.units[unitIdx].team == 0 ? 1 : 3);
            if (this.teams[this.units[unitIdx].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[unitIdx].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[unitIdx].team != 0 ? 1 : 0);
            }
        } else {
            int dz = 0;
            int dx = 0;
            if (direction == 1) {
                dz = 1;
            } else if (direction == 3) {
                dz = -1;
            }
            if (direction == 0) {
                dx = -1;
            } else if (direction == 2) {
                dx = 1;
            }

            // For direction 3 at (6, 2) the target is units[grid[5][2] - 1].
            this.units[unitIdx].attackUnit(this.units[this.grid[this.units[unitIdx].row + dz][this.units[unitIdx].column + dx] - 1]);
            this.units[unitIdx].stance = (byte) direction;
        }
    }

    /**
     * Guard aura over the 3×3 block. Each matching ally gets guardBuffTime 10 and a
     * guardBuffAmount equal to the caster's attack, so attack 12 gives 12.
     */
    private void buffAllyAura(int index) {
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int row = units[index].row + dr;
                int col = units[index].column + dc;
                if (row >= 0 && row < rows && col >= 0 && col < cols
                        && grid[row][col] > 0 && units[grid[row][col] - 1].team == units[index].team
                        && units[grid[row][col] - 1].guardBuffTime <= 0
                        && units[grid[row][col] - 1].type != 27) {
                    units[grid[row][col] - 1].guardBuffTime = 10;
                    units[grid[row][col] - 1].guardBuffAmount = units[index].attack;
                }
            }
        }
    }

    /**
     * Shot used by the ranged, heal-shot and spawner-shooter turns. For directions 0 to 3 it only
     * asks the view to launch a projectile from this unit and reads no target cell, so the found
     * unit need not be adjacent.
     */
    private void rangedAttack(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            this.world.fireProjectile(index, direction);
            this.units[index].stance = (byte) direction;
            this.units[index].fadeTimer = 5;
        }
    }

    /**
     * Support aura shaped like buffAllyAura, but supportBuffAmount is half the caster's attack,
     * rounded down by the shift: attack 9 gives 4.
     */
    private void rallyAura(int index) {
        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int row = units[index].row + dr;
                int col = units[index].column + dc;
                if (row >= 0 && row < rows && col >= 0 && col < cols
                        && grid[row][col] > 0 && units[grid[row][col] - 1].team == units[index].team
                        && units[grid[row][col] - 1].supportBuffTime <= 0
                        && units[grid[row][col] - 1].type != 28) {
                    units[grid[row][col] - 1].supportBuffTime = 10;
                    units[grid[row][col] - 1].supportBuffAmount = units[index].attack >> 1;
                }
            }
        }
    }

    /**
     * Lighter shot for doubleStrike: the same projectile call as rangedAttack, with a fadeTimer of
     * 2.
     */
    private void quickShot(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            this.world.fireProjectile(index, direction);
            this.units[index].stance = (byte) direction;
            this.units[index].fadeTimer = 2;
        }
    }

    // Also fires from the own base edge at the column of the remembered target.
    private void bombard(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            // The start row is 0 for team 0 and rows - 1 for team 1, and the travel direction is 1
            // or 3 toward the enemy side. The column comes from lastTarget, so it must be fresh
            // from this turn's line search.
            this.world.fireProjectileAt(index, this.units[index].team != 0 ? rows - 1 : 0, this.units[lastTarget].column, this.units[index].team != 0 ? 3 : 1);
            this.world.fireProjectile(index, direction);
            this.units[index].stance = (byte) direction;
            this.units[index].fadeTimer = 5;
        }
    }

    /**
     * Heals the neighbour in direction 0 to 3 by nested conditional offsets: direction 2 at (4, 4)
     * gives (4, 5). The heal is skipped when the cell is empty, but the facing still turns.
     */
    private void treatInjuredAlly(int index, int direction) {
        int row = (direction == 1 ? 1 : direction == 3 ? -1 : 0) + this.units[index].row;
        int col = this.units[index].column + (direction != 0 ? direction == 2 ? 1 : 0 : -1);
        // The grid value minus 1 is 0 or more only for an occupied cell.
        if (this.grid[row][col] - 1 >= 0) {
            this.units[index].healAlly(this.units[this.grid[row][col] - 1]);
        }
        this.units[index].stance = (byte) direction;
    }

    /**
     * Normal hit followed by a damageTeam call for the opposing team with attack shifted right by
     * 2: attack 10 passes 2, attack 3 passes 0. The second call runs even when the hit went to the
     * base.
     */
    private void attackAndTally(int index, int direction) {
        attackInDirection(index, direction);
        this.world.damageTeam(this.units[index].team == 0 ? 1 : 0, this.units[index].attack >> 2);
    }

    /**
     * Drain hit: after attackUnit on the neighbour, healHalf is called with the attacker as its
     * own argument.
     */
    private void drainStrike(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            int row = (direction == 1 ? 1 : direction == 3 ? -1 : 0) + this.units[index].row;
            int col = this.units[index].column + (direction != 0 ? direction == 2 ? 1 : 0 : -1);
            // The neighbour must be occupied, which findAdjacentEnemyDirection ensures for
            // directions 0 to 3.
            this.units[index].attackUnit(this.units[this.grid[row][col] - 1]);
            this.units[index].healHalf(this.units[index]);
            this.units[index].stance = (byte) direction;
        }
    }

    /**
     * Deathblow: for directions 0 to 3, when nextBits(5) returns 0 the neighbour takes 99999
     * through its own takeDamage and no attackUnit follows. The facing is updated only on the
     * ordinary hit.
     */
    private void executeAttack(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            int row = (direction == 1 ? 1 : direction == 3 ? -1 : 0) + this.units[index].row;
            int col = this.units[index].column + (direction != 0 ? direction == 2 ? 1 : 0 : -1);
            if (this.random.nextBits(5) == 0) {
                // instant kill
                this.units[this.grid[row][col] - 1].takeDamage(99999);
            } else {
                this.units[index].attackUnit(this.units[this.grid[row][col] - 1]);
                this.units[index].stance = (byte) direction;
            }
        }
    }

    /**
     * Robbery hit: before attacking, adds attack >> 4 to the stolenAmount of the target's team and
     * type in speciesStats. Attack 40 adds 2, and any attack below 16 adds 0.
     */
    private void rogueAction(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            int row = (direction == 1 ? 1 : direction == 3 ? -1 : 0) + this.units[index].row;
            int col = this.units[index].column + (direction != 0 ? direction == 2 ? 1 : 0 : -1);
            // Logs the target's team and type on every robbery hit.
            Log.i("CharacterAction:rogueAction",
                    "ca[whatObjectDoesExist[x][y] - 1].teamNum = " + (int) this.units[this.grid[row][col] - 1].team
                    + ",ca[whatObjectDoesExist[x][y] - 1].speacies = " + (int) this.units[this.grid[row][col] - 1].type);
            this.speciesStats[this.units[this.grid[row][col] - 1].team][this.units[this.grid[row][col] - 1].type].stolenAmount += this.units[index].attack >> 4;
            this.units[index].attackUnit(this.units[this.grid[row][col] - 1]);
            this.units[index].stance = (byte) direction;
        }
    }

    /**
     * Three-projectile volley: one from the unit plus two launched from the side cells across the
     * facing.
     */
    private void shootSpread(int index, int direction) {
        if (direction == 5) {
            this.teams[this.units[index].team == 0 ? 1 : 0].takeDamage(this.units[index].attack + this.units[index].powerBonus);
            this.units[index].stance = (byte) (this.units[index].team == 0 ? 1 : 3);
            if (this.teams[this.units[index].team == 0 ? 1 : 0].hp <= 0) {
                this.teams[this.units[index].team == 0 ? 1 : 0].hp = 0;
                this.world.setEndResult(this.units[index].team != 0 ? 1 : 0);
            }
        } else {
            // The stance is set before the facing test below, so that test reads the new
            // direction.
            this.units[index].stance = (byte) direction;
            this.world.fireProjectile(index, direction);
            // Facing 1 or 3 places the extra shots left and right; facing 0 or 2 places them above
            // and below.
            if (this.units[index].stance != 0 && this.units[index].stance != 2) {
                this.world.fireProjectileAt(index, this.units[index].row, this.units[index].column - 1, direction);
                this.world.fireProjectileAt(index, this.units[index].row, this.units[index].column + 1, direction);
            } else {
                this.world.fireProjectileAt(index, this.units[index].row - 1, this.units[index].column, direction);
                this.world.fireProjectileAt(index, this.units[index].row + 1, this.units[index].column, direction);
            }
            this.units[index].fadeTimer = 5;
        }
    }

    /**
     * Runs one turn for the unit at index. unitCount limits which units the nearest-ally searches
     * of types 2, 14, 26, 27 and 28 consider. Types without a case of their own, and many that
     * have one, get the plain attackOrMove turn.
     */
    public void act(int index, int unitCount) {
        switch (units[index].type) {
            case 0:
                attackOrMove(index);
                break;
            case 1:
                shootOrMove(index);
                break;
            case 2:
                healOrSeek(index, unitCount);
                break;
            case 3:
                spawnOrFight(index);
                break;
            case 4:
                drainOrMove(index);
                break;
            case 5:
                attackOrMove(index);
                break;
            case 6:
                attackOrMove(index);
                break;
            case 7:
                attackOrMove(index);
                break;
            case 8:
                artilleryOrMove(index);
                break;
            case 9:
                spawnOrShoot(index);
                break;
            case 10:
                drainAttackOrMove(index);
                break;
            case 11:
                deathblowOrMove(index);
                break;
            case 12:
                doubleAttackOrMove(index);
                break;
            case 13:
                doubleAttackOrMove(index);
                break;
            case 14:
                healShotOrSeek(index, unitCount);
                break;
            case 15:
                shootOrMove(index);
                break;
            case 16:
                attackOrMove(index);
                break;
            case 17:
                shootOrMove(index);
                break;
            case 18:
                attackOrMove(index);
                break;
            case 19:
                robOrMove(index);
                break;
            case 20:
                spreadShotOrMove(index);
                break;
            case 21:
                attackOrMove(index);
                break;
            case 22:
                shootOrMove(index);
                break;
            case 23:
                attackOrMove(index);
                break;
            case 24:
                spreadShotOrMove(index);
                break;
            case 25:
                sweepOrMove(index);
                break;
            case 26:
                powerBuffOrSeek(index, unitCount);
                break;
            case 27:
                guardBuffOrSeek(index, unitCount);
                break;
            case 28:
                supportBuffOrSeek(index, unitCount);
                break;
            case 29:
                // Type 29 calls castleHeal for its own team twice on every turn, before its melee
                // turn and whatever that turn does.
                this.world.castleHeal(units[index].team);
                this.world.castleHeal(units[index].team);
                attackOrMove(index);
                break;
            case 30:
                chargeThenAttack(index);
                break;
            case 31:
                attackOrMove(index);
                break;
            case 32:
                shootOrMove(index);
                break;
            case 33:
                doubleStrike(index);
                break;
            case 34:
                attackOrMove(index);
                break;
            case 35:
                shootOrMove(index);
                break;
            default:
                attackOrMove(index);
                break;
        }
    }
}
