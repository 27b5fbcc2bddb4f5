/*
 * Holds one candidate AI decision and its score. The decision is to do nothing, to move to a tile,
 * or to use an ability on a target. Each constructor sets the final fields first and then passes
 * the object to the mind's scorePlan, so scoring sees the full plan. compareTo ranks plans so that
 * sorting puts the highest score first.
 */
package com.belrobex.hoplite.engine.ai;

import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.tile.Tile;

/**
 * An encapsulation of the decision the AI is going to take (move or act).
 */
public class PlannedAction implements Comparable<PlannedAction> {

    public enum ActionKind {DO_NOTHING, MOVE, USE_ABILITY}

    public final ActionKind kind;
    public final BaseAbility ability;
    public float score;

    //target if ability, destination if move
    public final Tile target;
    public final Tile destination;

    public final boolean isValid(){
        return true;
    }

    @Override
    public String toString() {
        return kind+" ability = "+ ability +" target = "+target+" new location = "+destination;
    }

    /**
     * DO_NOTHING plan: no pathing, no ability, no target
     */
    public PlannedAction(PlanningMind mind) {
        kind = ActionKind.DO_NOTHING;
        ability = null;
        target = null;
        destination = null;
        mind.scorePlan(this);
    }

    public PlannedAction(PlanningMind mind,Tile destination) {
        kind= ActionKind.MOVE;
        ability =null;
        target=null;
        this.destination=destination;
        mind.scorePlan(this);
    }

    public PlannedAction(PlanningMind mind, BaseAbility ability, Tile target) {
        kind= ActionKind.USE_ABILITY;
        this.ability = ability;
        this.target=target;
        // Comes from targetOverride, which returns null by default when the user doesn't move.
        this.destination =ability.targetOverride(target);
        mind.scorePlan(this);
    }

    @Override
    public int compareTo( PlannedAction o) {
        // The order is reversed: a score of 3.0 against 1.5 returns -1. An ascending sort
        // therefore puts the best plan at index 0.
        if(score>o.score)return -1;
        if(score==o.score)return 0;
        return 1;
    }



}
