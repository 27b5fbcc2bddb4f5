/*
 * Configures a bomb-throwing Monster whose variant "bomb" lets setCooldownSprite switch to bomb_cd
 * while ThrowBomb is cooling down.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.ThrowBomb;

public class Demolitionist extends Monster
{

    public
    Demolitionist()
    {
        typeName = "DEMOLITIONIST";

        setVariant(this, "bomb");
        setTint(this, ColorUtil.fromHue(0));
        applySprite(this, "bomb");

        PlanningMind pm = (PlanningMind) mind;
        BaseAbility ta = new ThrowBomb(this);
        // ThrowBomb is the first and only ability, so it is the one whose cooldown Monster.write
        // and read save and restore.
        ta.showsCooldownSprite = true;
        pm.addAbilities(ta);
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;
    }

}
