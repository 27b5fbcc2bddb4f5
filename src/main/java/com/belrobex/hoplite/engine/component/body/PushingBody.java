/*
 * Pushes an entity straight away from a source tile, one tile per unit of power, shoving any
 * occupant that has a body ahead of it. move calls tryPush once per step. tryPush recurses into
 * the occupant's body and, when a shoved body is blocked, into canPushAround. A multi-step push
 * assigns tiles under chaining and tweens once at the end. Each finished tween runs finishMove,
 * which may make the owner fall through checkGround.
 */
package com.belrobex.hoplite.engine.component.body;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.EntityCallback;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class PushingBody extends FlyingBody {
    // Set during a push of more than one step: tiles are assigned directly and tweened once at the end.
    boolean chaining = false;

    /**
     * When true, tryPush keeps pushing even while the owner stands on a non-enterable tile.
     */
    boolean lavaSafe = false;

    private PushingBody() {}

    /**
     * Only a Prop pushed in FleeceMode adds one to the crush-kill achievement.
     */
    private void recordKill(Entity target) {
        if (target instanceof Prop && World.get().mode instanceof FleeceMode)
            FleeceMode.crushKillsAchievement.addProgress(1);
    }

    // Tries to push the owner into one of the two tiles beside `dir`.
    private boolean canPushAround(int dir) {
        // With six hex directions, (dir+5)%6 and (dir+1)%6 are the two directions beside dir; for
        // dir 0 these are 5 and 1.
        Tile check1 = owner.getOrigin().getNeighbor((dir + 5) % 6),
                check2 = owner.getOrigin().getNeighbor((dir + 1) % 6);
        boolean valid1 = check1 != null && check1.isPassable(),
                valid2 = check2 != null && check2.isPassable();
        if (!valid1 && !valid2) {
            return false;
        } else if (valid1 && !valid2) {
            return pushToward(check1);
        } else if (!valid1 && valid2) {
            return pushToward(check2);
        } else {
            // When both sides are open, a random side is tried first, and the other side is tried
            // if that fails.
            if (MathUtils.randomBoolean())
                return pushToward(check1) || pushToward(check2);
            else
                return pushToward(check2) || pushToward(check1);
        }
    }

    /**
     * Start pushing the owner into `t`.
     * @return whether the push could happen
     */
    private boolean pushToward(Tile t) {
        boolean result;
        if (chaining)
            result = owner.assignTile(t);
        else {
            result = owner.tweenTo(t, Movement.MoveType.LINEAR, new EntityCallback() {
                @Override
                public void onComplete(Entity owner) {
                    finishMove();
                }
            });
        }

        owner.forceMindIdle();

        return result;
    }

    private void finishMove() {
        checkGround();

        // If the owner died during the push and still stands on an enterable tile, that tile
        // receives RAW damage.
        if (owner.isDead() && owner.getOrigin().isEnterable())
            owner.getOrigin().applyAi(DamageType.RAW);
    }


    /**
     * Pushes the owner power steps directly away from pushFrom. Every step is tried, even after
     * an earlier one fails.
     */
    @Override
    public void move(Tile pushFrom, int power) {
        //Assigns a tile to the owner, pushing them the appropriate direction.

        int dir = pushFrom.getDirectionTo(owner.getOrigin());

        Tile lastValidTile = owner.getOrigin(), startTile = lastValidTile;

        if (power > 1)
            chaining = true;
        for (int r = 0; r < power; r++) {
            // moving is true on every step but the last and false once move returns, which
            // checkGround needs before it lets the owner fall.
            if (r < power - 1)
                moving = true;
            else
                moving = false;

            // A failed step does not end the loop, and lastValidTile only moves forward on a
            // success.
            if (tryPush(dir, false)) {
                lastValidTile = owner.getOrigin();
            }
        }

        if (chaining) {
            // With no net movement no tween starts, so neither finishMove nor its ground check
            // runs.
            if (!startTile.sameCoords(lastValidTile)) {
                owner.startTween(startTile, lastValidTile, Movement.MoveType.LINEAR, new EntityCallback() {
                    @Override
                    public void onComplete(Entity owner) {
                        finishMove();
                    }
                });
            }
            // Cleared so that later single-step pushes tween each move again.
            chaining = false;
        }
    }

    @Override
    protected boolean tryPush(int dir, boolean shoved) {
        // Standing on a non-enterable tile ends the push; only a shoved body, one moved by another
        // push, falls here.
        if (!lavaSafe && !owner.getOrigin().isEnterable()) {
            if (shoved) {
                fall();
                Log2.log("Entity", owner + " combo knocked into magma");
            }

            return false;
        }
        else {
            owner.forceMindIdle();

            Tile target = owner.getOrigin().getNeighbor(dir);

            if (target != null && target.isPassable()) {
                Entity occupant = target.getEntity();
                if (occupant != null && occupant.body != null) {
                    occupant.forceMindIdle();
                    occupant.beginAction(owner.getAttacker(), false);
                    FlyingBody body2 = occupant.body;
                    GameMode mode = World.get().mode;
                    if (mode instanceof FleeceMode)
                        ((FleeceMode) mode).comboArmed = true;

                    // A shoved owner first tries to step around the occupant; only if both sides
                    // fail does it push the occupant and retry.
                    if (shoved) {
                        if (!canPushAround(dir)) {
                            body2.tryPush(dir, true);
                            tryPush(dir, false);
                        }
                    }
                    else {
                        // An unshoved owner pushes the occupant onward and retries its own step;
                        // if the occupant cannot move, as with a StaticBody, it is killed by the
                        // owner's attacker and the step is retried.
                        if (body2.tryPush(dir, true)) {
                            tryPush(dir, false);
                        } else {
                            Log2.log("Entity", body2 + " was crushed by " + this);
                            occupant.killBy(owner.getAttacker());
                            recordKill(occupant);
                            tryPush(dir, false);
                        }
                    }
                }
                else {
                    // Reached for an empty tile or an occupant without a body; the result of
                    // pushToward is ignored.
                    pushToward(owner.getOrigin().getNeighbor(dir));
                }
                // True is returned whenever the target is passable, even if the recursive pushes
                // did not free it.
                return true;
            } else {
                if (shoved) {
                    return canPushAround(dir);
                }
                else {
                    // Only a Prop hitting a blocked tile takes 1 damage, and in FleeceMode it
                    // counts toward the crush achievement.
                    if (owner instanceof Prop) {
                        owner.takeDamage(1, owner.getAttacker());
                        recordKill(owner);
                    }
                    return false;
                }
            }
        }
    }

    public PushingBody(Entity owner, boolean active, boolean lavaSafe) {
        super(owner, active);
        this.lavaSafe = lavaSafe;
    }
}
