/*
 * Configures a ranged Monster: after the base Monster constructor installs a walking, pushable
 * entity with a PlanningMind, this constructor tints it, sets its sprite and adds one arrow
 * projectile ability.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.ai.ProjectileAbility;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Archer extends Monster
{

    public
    Archer()
    {
        typeName = "ARCHER";

        // The tint is set before applySprite because the low-res sprite path colours the sprite
        // with it.
        setTint(this, ColorUtil.fromHue(90));
        applySprite(this, "bow");

        PlanningMind pm = (PlanningMind) mind;
        pm.addAbilities(new ProjectileAbility(this, "arrow",
                                              ColorUtil.fromHue(30), 2, 5));
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;
    }

}
