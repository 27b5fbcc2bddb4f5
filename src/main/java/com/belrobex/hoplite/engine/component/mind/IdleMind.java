/*
 * Mind that never moves: plan uses each ability scoring above 0.001 on its owner, stops after one
 * that ends the turn, then leaves the mind idle.
 */
package com.belrobex.hoplite.engine.component.mind;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.PlannedAction;
import com.belrobex.hoplite.engine.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class IdleMind extends Mind {

    transient List<PlannedAction> plannedActions = new ArrayList<PlannedAction>();

    private IdleMind() {}

    @Override
    public boolean plan(int depth, boolean vis) {
        for (BaseAbility ability : abilities) {
            if (ability.scoreTile(null) > 0.001f && ability.useOnEntity(owner)) {
                if (ability.endsTurn) {
                    idle = true;
                    break;
                }
            }
        }

        // Set even when no ability ended the turn, so requestPlan skips this mind until refresh
        // clears idle.
        idle = true;
        return false;
    }

    @Override
    public void replan() {

    }

    public IdleMind(Entity owner) {
        super(owner);
    }
}
