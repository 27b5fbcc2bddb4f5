/*
 * Builds a flying dragon Prop with lethal mortality and a pushing body, places it on the given
 * tile and returns it; its PlanningMind is given no abilities here, unlike the bat built the same
 * way.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.component.SpriteComponent.AnimationMode;
import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.FlyingLocomotion;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.component.mortality.LethalMortality;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Dragon extends Prop
{

    public
    static
    Dragon create(Tile t)
    {
        Dragon d = new Dragon();
        d.typeName = "dragon";

        d.graphic.setSpriteAndColor("mon_dragon", ColorUtil.fromHue(120));
        d.graphic.setAnimationMode(AnimationMode.PINGPONG_DWELL);

        d.faction = UNSET;
        d.locomotion = new FlyingLocomotion(d);
        d.mortality = new LethalMortality(d);
        d.body = new PushingBody(d, true, false);
        d.mind = new PlanningMind(d);

        d.setTile(t);
        return d;
    }

    /**
     * create is the only way to build one, since the constructor is private.
     */
    private
    Dragon()
    {
    }


}
