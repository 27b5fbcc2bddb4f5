/*
 * Configures a melee Monster with one AttackAbility, a preferred height of 1 and a tile cost
 * weight of -1, the same weight the wolf uses.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.AttackAbility;

public class Footman extends Monster
{

    public
    Footman()
    {
        typeName = "FOOTMAN";

        setTint(this, ColorUtil.fromHue(30));
        applySprite(this, "sword");

        PlanningMind pm = (PlanningMind) mind;
        pm.addAbilities(new AttackAbility(this));
        pm.preferredHeight = 1;
        pm.tileCostWeight = -1;
    }

}
