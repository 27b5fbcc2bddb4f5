/*
 * Builds a wolf Prop with walking locomotion, lethal mortality, a pushing body and a PlanningMind
 * holding one AttackAbility, then places it on the given tile and returns it.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.WalkingLocomotion;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.component.mortality.LethalMortality;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.AttackAbility;

public class Wolf extends Prop
{

    public
    static
    Wolf create(Tile t)
    {
        Wolf w = new Wolf();
        w.typeName = "wolf";

        w.graphic.setSpriteAndColor("mon_wolf", ColorUtil.fromHue(30));

        w.faction = UNSET;
        w.locomotion = new WalkingLocomotion(w);
        w.mortality = new LethalMortality(w);
        w.body = new PushingBody(w, true, false);
        PlanningMind pm  = new PlanningMind(w);
        pm.addAbilities(new AttackAbility(w));
        // Unlike the other monsters here, the wolf's mind is marked stale and no preferredHeight
        // is set; its tileCostWeight of -1 matches the footman.
        pm.stale = true;
        pm.tileCostWeight = -1;
        w.mind = pm;

        w.setTile(t);
        return w;
    }

    private
    Wolf()
    {
    }


}
