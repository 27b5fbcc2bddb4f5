/*
 * Builds a flying bat Prop with a ping-pong sprite animation, lethal mortality, a pushing body and
 * a melee PlanningMind, then places it on the given tile and returns it.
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
import com.belrobex.hoplite.game.abilities.AttackAbility;

public class Bat extends Prop
{

    public
    static
    Bat create(Tile t)
    {
        Bat b = new Bat();
        b.typeName = "bat";

        // The bat uses hue 240; among these monsters, PINGPONG_DWELL is shared only with Dragon.
        b.graphic.setSpriteAndColor("mon_bat", ColorUtil.fromHue(240));
        b.graphic.setAnimationMode(AnimationMode.PINGPONG_DWELL);

        // All components and the mind are assigned before setTile, so the entity is fully built
        // when it is placed.
        b.faction = UNSET;
        b.locomotion = new FlyingLocomotion(b);
        b.mortality = new LethalMortality(b);
        b.body = new PushingBody(b, true, false);
        PlanningMind pm  = new PlanningMind(b);
        // AttackAbility is the only ability, paired with preferredHeight 1, as for the footman
        // and slime.
        pm.addAbilities(new AttackAbility(b));
        pm.preferredHeight = 1;
        b.mind = pm;

        b.setTile(t);
        return b;
    }

    private
    Bat()
    {
    }

}
