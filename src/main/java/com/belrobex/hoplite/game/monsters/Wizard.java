/*
 * Configures a beam-casting Monster whose variant "wizard" lets setCooldownSprite show wizard_cd
 * while the BeamAbility, its only and therefore first ability, is cooling down.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.BeamAbility;

public class Wizard extends Monster
{

    public
    Wizard()
    {
        typeName = "WIZARD";

        setVariant(this, "wizard");
        setTint(this, ColorUtil.fromHue(330));
        applySprite(this, "wizard");

        PlanningMind pm = (PlanningMind) mind;
        BaseAbility ta = new BeamAbility(this);
        // showsCooldownSprite is set before the ability is handed to the mind.
        ta.showsCooldownSprite = true;
        pm.addAbilities(ta);
        // Same preferredHeight 3 and tileCostWeight 0 as Archer and Demolitionist.
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;
    }

}
