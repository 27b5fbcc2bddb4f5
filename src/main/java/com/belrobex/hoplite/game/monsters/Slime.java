/*
 * Builds slime Props by size: createSlimeOfSize names, skins and wires a slime whose
 * SplittingMortality receives the same size, and createSlime asks for the largest size, 3.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.component.mortality.SplittingMortality;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.AttackAbility;

public class Slime extends Prop
{

    /**
     * Indexed by size, so valid sizes are 0 to 3. Size 3 gives "large slime" and sprite
     * mon_slime3; any other value throws ArrayIndexOutOfBoundsException.
     */
    static String[] sizeNames = new String[] {"tiny", "small", "medium", "large"};

    public
    Slime()
    {
    }

    public
    static
    Tile
    createNothing(Tile t)
    {
        return null;
    }


    public static Slime createSlime(Tile t)
    {
        return createSlimeOfSize(t, 3);
    }


    public static Slime createSlimeOfSize(Tile t, int size)
    {
        Slime s = new Slime();
        // Slimes use faction DISABLED, where the other monsters here use UNSET.
        s.faction = DISABLED;
        s.body = new PushingBody(s, true, false);

        s.typeName = sizeNames[size] + " slime";

        s.graphic.setSpriteAndColor("mon_slime" + size, ColorUtil.fromHue(120));
        s.mortality = new SplittingMortality(s, size);

        PlanningMind pm = new PlanningMind(s);
        pm.idlePenalty = 0;
        // noise 1 is ten times the goblin's 0.1, and idling carries no penalty.
        pm.noise = 1;
        pm.preferredHeight = 1;
        pm.abilities.add(new AttackAbility(s));

        s.mind = pm;

        s.setTile(t);
        return s;
    }


    public @Override
    String getKey()
    {
        return("A gelatinous blob of slime.\n" +
               "It splits into smaller slimes when attacked. " +
               "It often moves randomly and may not always attack you");
    }


}
