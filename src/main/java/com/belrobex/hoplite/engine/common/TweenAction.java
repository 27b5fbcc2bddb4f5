/*
 * Queued game actions driven by an ability. start records the ability, source and target tiles,
 * takes the affected tiles from the ability and adds the action to the world's action queue.
 * execute plays the ability's cast sound, prepares the tiles and runs the subclass's apply.
 * Completion is reported by isFinished, which the subclasses base on a tween callback, on fading
 * tiles or on the user's tweening state.
 */
package com.belrobex.hoplite.engine.common;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.EntityCallback;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import java.util.ArrayList;
import java.util.List;

public abstract class TweenAction {

    static boolean debug = false;

    transient Tile source;
    transient Tile target;
    transient BaseAbility ability;
    transient boolean started;
    transient boolean finished;
    transient List<Tile> path = new ArrayList<>();

    public void start(BaseAbility ability, Tile source, Tile target) {
        this.ability = ability;
        this.source = source;
        this.target = target;
        this.finished = false;
        this.started = true;
        // The path comes from the ability, so start needs a non-null ability. execute() later
        // prepares these same tiles.
        path = ability.affectedTiles(target);
        World.get().actionQueue.add(this);
    }

    public boolean isFinished() {
        return finished;
    }

    public void execute() {
        // Runs at most once per start, because started is cleared after apply and a repeated
        // execute returns at once.
        if (!started) return;
        String sound = ability.castSound;
        if (sound != null) Assets.INSTANCE.playSound(sound);
        ability.prepareTiles(path);
        apply();
        started = false;
    }

    protected abstract void apply();

    public static class ArrowShotAction extends TweenAction {

        @Override
        public void apply() {
            // finished is set only in the created entity's tween-completion callback, after damage
            // is applied to the target's affected tiles and the onHit hook has run.
            Entity e = ability.createEntity(target);
            if (e != null) {
                e.startTween(source, target, ability.actionType, new EntityCallback() {
                    @Override
                    public void onComplete(Entity entity) {
                        ability.applyDamageToAffected(target);
                        ability.onHit(e, target);
                        finished = true;
                    }
                });
            }
            if (debug) Log2.debug(this, "tween added to arrow");
        }

    }

    public static class FireTilesAction extends TweenAction {

        @Override
        public boolean isFinished() {
            for (Tile t : path) {
                if (t.isFading()) return false;
            }
            return true;
        }

        @Override
        public void apply() {
            float delay = 0;
            // Staggers the fire by 0.02 s per tile in path order, so the third tile starts at 0.04
            // s.
            for (Tile t : path) {
                t.applyAi(DamageType.FIRE, delay);
                delay += 0.02f;
            }
            ability.playImpact(target);
        }
    }

    public static class ActorAction extends TweenAction {
        @Override
        public boolean isFinished() {
            return !(ability.user.isTweening());
        }

        @Override
        protected void apply() {
            // Only clears the user's skipTween flag; completion is then read from whether the user
            // is still tweening.
            ability.user.skipTween = false;
        }
    }
}
