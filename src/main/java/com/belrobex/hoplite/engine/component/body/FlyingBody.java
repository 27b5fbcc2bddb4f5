package com.belrobex.hoplite.engine.component.body;

import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.Effect;
import com.belrobex.hoplite.engine.component.Component;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;

/**
 * Base body for an entity that can be knocked around. owner is the entity this body moves, and the
 * one that falls into the magma.
 */
public abstract class FlyingBody extends Component {
    public boolean grounded = true;

    public boolean canStop = true;

    public boolean forcedFall = false;

    Entity owner;

    public boolean active;

    /**
     * Whether the thing is currently being pushed
     */
    protected boolean moving;


    protected FlyingBody() {}

    /**
     * Checks whether a mover who has just stopped moving could remain
     * in their current tile, if the tile not enterable, has them fall into magma.
     */
    public void checkGround() {
        // Owners with flying locomotion never fall. A body still mid-push is skipped, so only the
        // tile where a push ends can drop the owner.
        if ((owner.locomotion == null || !owner.locomotion.isFlying()) &&
                !moving && !owner.getOrigin().isEnterable()) {
            Log2.log("Entity", this + " stopped flying in a non-walkable tile");
            fall();
        }

    }

    /**
     * Make the owner fall into the magma.
     */
    protected void fall() {
        Assets.INSTANCE.playSound("fall");
        // In low-res, FIRE is applied to the tile in place of the fall effect.
        if (Tile.isHighRes())
            new Effect.FallEffect(owner.getOrigin());
        else
            owner.getOrigin().applyAi(DamageType.FIRE);

        GameMode mode = World.get().mode;
        // In Fleece mode each Prop that falls adds one to magmaKillsThisTurn.
        if (mode instanceof FleeceMode && owner instanceof Prop)
            ((FleeceMode) mode).magmaKillsThisTurn++;

        owner.finishDeath();
        owner.markDead();
    }

    public FlyingBody(Entity owner, boolean active) {
        super();
        this.owner = owner;
        this.active = active;
    }

    public abstract void move(Tile pushFrom, int power);

    /**
     * Push the owner one step toward `dir`.
     * @return whether the push could happen
     */
    abstract protected boolean tryPush(int dir, boolean shoved);
}
