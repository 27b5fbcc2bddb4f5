package com.belrobex.hoplite.engine.component.mind;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.DeferredCollection;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Mind {
    /**
     * Every Mind queues itself here when it is constructed; unregister queues its removal.
     */
    public static DeferredCollection<Mind> registry = new DeferredCollection<>();

    public boolean stale = false;

    /**
     * While true the mind idles; it is cleared on the first refresh in which its owner's tile is lit.
     */
    public boolean needsReplan = true;

    /**
     * Forces the Mind to stay idle on the next refresh.
     */
    public boolean forceIdle = false;

    /**
     * True if cannot currently do anything.
     */
    public boolean idle = true;

    public List<BaseAbility> abilities = new ArrayList<>();

    /**
     * The Entity who owns the Mind.
     */
    public Entity owner;

    protected Mind() {
        registry.queueAdd(this);
    }

    public void addAbilities(BaseAbility... effects) {
        abilities.addAll(Arrays.asList(effects));
    }

    public boolean canUseOn(Tile target) {
        for (BaseAbility ability : abilities)
            if (ability.targetableTiles().contains(target))
                return true;

        return false;
    }

    /**
     * Runs plan unless the owner is dead or the Mind is idle.
     */
    public final boolean requestPlan(int simulations, boolean allowStop) {
        // Dead owners and idle minds never plan.
        if (owner.isDead())
            return false;

        if (!idle)
            return plan(simulations, allowStop);

        return false;
    }

    /**
     * Execute some algorithm for choosing an action.
     */
    public abstract boolean plan(int simulations, boolean allowStop);

    public abstract void replan();

    /**
     * Unregister the Mind.
     */
    public void unregister() {
        registry.queueRemove(this);
    }

    /**
     * Tick abilities on cooldown.
     */
    public void tickCooldowns() {
        // Cooldowns do not tick while the owner is stunned.
        if (!owner.hasStatus(Status.StatusType.STUNNED))
        for (BaseAbility ability : abilities)
            ability.tickCooldown();
    }

    /**
     * Refresh the idle state and replan if able to act.
     */
    public void refresh() {
        // idle starts false on each refresh, and each check below can only set it back to true.
        idle = false;

        // Until the owner's tile is lit, the mind idles on every refresh. The first lit refresh
        // clears needsReplan and sets playerMoved, but still idles.
        if (needsReplan) {
            if (owner.getOrigin().isLit()) {
                needsReplan = false;
                World.get().playerMoved = true;
            }
            idle = true;
        }

        // forceIdle lasts for a single refresh only.
        if (forceIdle) {
            idle = true;
            forceIdle = false;
        }

        if (owner.hasStatus(Status.StatusType.STUNNED) || owner.hasStatus(Status.StatusType.SLEEPING))
            idle = true;

        // Only a mind that is able to act rebuilds its plans.
        if (!idle)
            replan();
    }

    @Override
    public String toString() {
        return "mind @" + hashCode() + " of " + owner.typeName;
    }

    /**
     * Chains to Mind(), so this constructor also registers the mind.
     */
    public Mind(Entity owner) {
        this();
        this.owner = owner;
    }
}
