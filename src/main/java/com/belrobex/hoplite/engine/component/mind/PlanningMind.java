package com.belrobex.hoplite.engine.component.mind;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.PlannedAction;
import com.belrobex.hoplite.engine.component.locomotion.Locomotion;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.world.World;

import java.util.Arrays;

/**
 * Each turn builds candidate actions: doing nothing, a step to each reachable tile, and every
 * ability target. It scores and sorts them, then executes them in list order.
 */
public class PlanningMind extends Mind {

    public Tile targetTile;
    public Entity targetEntity;

    //Added to the score of doing nothing.
    public float idlePenalty = -0.2f;

    //Multiplied by the move cost of the final tile.
    public float tileCostWeight = 0f;

    public float heightWeight = 2f;

    //The penalty per unit difference between a tile's height and the preferred height.
    public float heightPenalty = 0.4f;

    public float baseScore = 1f;

    //The weight of the squared scaled distance from the target tile on a plan.
    public float targetDistanceWeight = 0f;

    //The weight of the squared scaled distance from the target entity on a plan.
    public float entityDistanceWeight = 0;

    //Magnitude of RNG applied to each action.
    public float noise = 0.001f;

    //Subtracted when the final tile has only stacked contents.
    public float hazardPenalty = 0.6f;

    //Distance scale used with targetDistanceWeight.
    int targetRange = 3;

    //Distance scale used with entityDistanceWeight.
    int entityRange = 2;

    //Prefers entering tiles of this altitude; -1 disables it.
    public int preferredHeight = -1;

    //Bonus for planning on the preferred altitude.
    public float preferredHeightBonus = 0;

    //Added for every tile an ability could target from the end of a plan that is the player's tile.
    public float playerReachBonus = 1.5f;


    private PlanningMind() {}

    @Override
    public boolean plan(int simulations, boolean allowStop) {
        // With a single simulation the top plan is only peeked, never removed. It runs only if it
        // has no destination; a move in that position returns false without moving.
        if (simulations == 1) {
            PlannedAction finalAction = plans.peek();
            if (finalAction == null) {
                idle = true;
                return false;
            } else if (finalAction.destination == null)
                return executePlan(finalAction, allowStop);

            return false;
        }
        else {
            boolean result = false;
            // Runs plans front to back until one leaves the mind idle. The DO_NOTHING plan added
            // by replan always does.
            while (!idle)
                result = executePlan(plans.removeIndex(0), allowStop);
            return result;
        }
    }

    /**
     * Not serialized; replan rebuilds it.
     */
    transient GameArray<PlannedAction> plans = new GameArray<PlannedAction>();

    @Override
    public void replan() {
        // The do-nothing plan is always added, so plans is never empty after replan.
        plans.clear();
        //Add the doNothing plan
        plans.add(new PlannedAction(this));

        Locomotion mover = owner.locomotion;

        //Add the neighboring plans
        if (mover != null) {
            for (Tile tile : mover.reachableTiles()) {
                plans.add(new PlannedAction(this, tile));
            }
        }

        //Add all abilities/targets from those plans
        for (BaseAbility ability : abilities) {
            // Set before targets are gathered, so that targeting is computed for this owner.
            ability.user = owner;
            addAbilityPlans(ability, plans);
        }

        plans.sort();
    }

    void addAbilityPlans(BaseAbility ability, GameArray<PlannedAction> actionSet) {
        // Unavailable abilities contribute no plans.
        if (!ability.isAvailable())
            return;
        for (Tile target : ability.targetableTiles())
            actionSet.add(new PlannedAction(this, ability, target));
    }

    public void scorePlan(PlannedAction plan) {
        // The score is rebuilt from zero, so scoring a plan again never accumulates.
        plan.score = 0;

        //get the tile to see how good it is
        Tile finaltile = owner.getOrigin();

        BaseAbility ability = plan.ability;
        if (ability != null)
            plan.score += ability.scoreTile(plan.target);

        // Plans without a destination are scored from the owner's current tile.
        if (plan.destination != null) {
            finaltile = plan.destination;
        }

        //Get how costly that tile is
        float moveCost = finaltile.getMoveCost(owner),
                height = finaltile.extraCost,
                targetDistance = 0,
                entityDistance = 0;

        // Each tile travelled costs 0.1; a destination 2 tiles away loses 0.2.
        int totalDistance = owner.getOrigin().hexDistance(finaltile);
        plan.score -= totalDistance * 0.1f;

        //Track proximity to target, if any
        if (targetTile != null)
            targetDistance = finaltile.hexDistance(targetTile);
        if (targetEntity != null)
            entityDistance = finaltile.hexDistance(targetEntity.getOrigin());

        //Prefer terrain of a certain altitude
        if (preferredHeight != -1)
            plan.score += heightPenalty * -Math.abs(preferredHeight - height);
        // Under the height rule above, preferredHeight 2 on a tile of height 0 with heightPenalty
        // 0.4 loses 0.8. This exact-match bonus is checked even when preferredHeight is -1.
        if (preferredHeight == height)
            plan.score += preferredHeightBonus;

        //Score tiles from which an ability reaches the player
        Tile playerTile = World.get().player.getOrigin();
        // Adds playerReachBonus once for each ability that can target the player's tile from
        // finaltile; at the default 1.5, two such abilities add 3.0.
        for (BaseAbility ability2 : abilities)
            for (Tile tile : ability2.targetableTilesFrom(finaltile))
                if (tile.sameCoords(playerTile))
                    plan.score += playerReachBonus;

        //Calculate value
        if (targetTile != null)
            plan.score += targetDistanceWeight * -(targetDistance / targetRange) * (targetDistance / targetRange);
        // Both distance terms subtract weight times (distance / range) squared, in float. An
        // entity 4 tiles away with entityRange 2 and weight 1 loses 4.
        if (targetEntity != null)
            plan.score += entityDistanceWeight * -(entityDistance / entityRange) * (entityDistance / entityRange);

        // At the default -0.2, doing nothing scores 0.2 below what the same tile would otherwise
        // earn.
        if (plan.kind == PlannedAction.ActionKind.DO_NOTHING)
            plan.score += idlePenalty;

        plan.score += tileCostWeight * moveCost;

        if (finaltile.hasStackedOnly())
            plan.score -= hazardPenalty;

        //Add some randomness
        plan.score += noise * MathUtils.random();
    }

    public boolean executePlan(PlannedAction plan, boolean allowStop) {
        //Actually execute plan.
        if (plan == null) {
            idle = true;
            return false;
        }

        owner.skipTween = true;

        Tile originalPos;

        switch (plan.kind) {
            case DO_NOTHING:
                idle = true;
                return false;

            case MOVE:
                originalPos = owner.getOrigin();
                // A move that starts or ends on a lit tile sets playerMoved.
                flagHazard(owner.getOrigin());
                flagHazard(plan.destination);

                // idle takes the result of tweenTo, which decides whether plan goes on to execute
                // further plans.
                idle = owner.tweenTo(plan.destination, Movement.MoveType.LINEAR);

                owner.onMove(owner, originalPos, owner.getOrigin());

                // True only when stopping is not allowed, the move left the mind idle, and the
                // mind is stale.
                return !allowStop && idle && stale;

            case USE_ABILITY:
                flagHazard(owner.getOrigin());
                flagHazard(plan.target);

                // A plan missing its target or ability leaves idle unchanged, so plan moves on to
                // the next one.
                if (plan.target != null && plan.ability != null)
                    idle = plan.ability.useFrom(owner, plan.target);

                return false;

            default:
                return false;
        }
    }

    /**
     * Accepts null; only lit tiles set playerMoved.
     */
    void flagHazard(Tile tile) {
        if (tile != null && tile.isLit())
            World.get().playerMoved = true;
    }

    public PlanningMind(Entity owner, BaseAbility... effects) {
        super(owner);
        abilities.addAll(Arrays.asList(effects));
    }
}
