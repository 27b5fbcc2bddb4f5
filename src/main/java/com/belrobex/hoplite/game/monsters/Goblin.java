/*
 * Builds goblin Props. create assembles the shared walking, pushable, lethal entity with a tuned
 * PlanningMind. Each role factory calls create, appends a role to the type name, sets a role
 * sprite and adds that role's abilities and mind weights. The role factories depend on create
 * leaving a PlanningMind in mind, which their casts assume.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.ai.ProjectileAbility;
import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.WalkingLocomotion;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.component.mortality.LethalMortality;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.abilities.AttackAbility;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.abilities.BlinkAbility;
import com.belrobex.hoplite.game.abilities.PolearmAttack;
import com.belrobex.hoplite.game.abilities.ShieldProtect;
import com.belrobex.hoplite.game.abilities.ThrowBomb;

public class Goblin extends Prop
{

    public
    static
    Goblin create(Tile t)
    {
        Goblin g = new Goblin();
        g.faction = UNSET;
        g.typeName = "goblin";

        g.body = new PushingBody(g, true, false);
        g.mortality = new LethalMortality(g);
        g.locomotion = new WalkingLocomotion(g);
        PlanningMind pm = new PlanningMind(g);
        // The role factories leave these three weights alone and set only preferredHeight and
        // tileCostWeight.
        pm.idlePenalty = -0.2f;
        pm.noise = .1f;
        pm.entityDistanceWeight = 1.0f;
        g.mind = pm;

        // A failed placement is only logged; the goblin is still returned even when setTile
        // reports failure.
        if (!g.setTile(t))
            Log2.error(g, "failed to set initial tile");

        return g;
    }

    public static Entity createDemolitionistGoblin(Tile t)
    {
        Goblin g = create(t);

        // This appends to the base name, giving "goblin demolitionist".
        g.typeName = g.typeName + " demolitionist";

        g.graphic.setSpriteAndColor("mon_goblin_bomb", ColorUtil.fromHue(0));

        PlanningMind pm = (PlanningMind) g.mind;
        pm.addAbilities(new ThrowBomb(g));
        // The roles at preferredHeight 3 (demolitionist, bowman, priest and wizard) all pair it
        // with tileCostWeight 0.
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;

        return g;
    }

    public static Entity createBowmanGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " bowman";

        g.graphic.setSpriteAndColor("mon_goblin_bow", ColorUtil.fromHue(90));

        PlanningMind pm = (PlanningMind) g.mind;
        // Same projectile setup as Archer, except that the last argument is 4 instead of 5.
        pm.addAbilities(new ProjectileAbility(g, "arrow",
                                              ColorUtil.fromHue(30), 2, 4));
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;

        return g;
    }

    public static Entity createKingGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " king";

        g.graphic.setSpriteAndColor("mon_goblin_king", ColorUtil.fromHue(270));

        PlanningMind pm = (PlanningMind) g.mind;
        // The king gets no abilities, since create adds none, and only a tileCostWeight of 1.
        pm.tileCostWeight = 1;

        return g;
    }

    public static Entity createPikemanGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " pikeman";

        g.graphic.setSpriteAndColor("mon_goblin_pike", ColorUtil.fromHue(60));

        PlanningMind pm = (PlanningMind) g.mind;
        // The pikeman and the footman leave tileCostWeight at whatever value PlanningMind starts
        // with.
        pm.addAbilities(new PolearmAttack(g));
        pm.preferredHeight = 2;

        return g;
    }

    public static Entity createPriestGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " priest";

        g.graphic.setSpriteAndColor("mon_goblin_priest", ColorUtil.fromHue(180));

        PlanningMind pm = (PlanningMind) g.mind;
        pm.addAbilities(new ShieldProtect(g));
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;

        return g;
    }

    public static Entity createFootmanGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " footman";

        g.graphic.setSpriteAndColor("mon_goblin_sword", ColorUtil.fromHue(30));

        PlanningMind pm = (PlanningMind) g.mind;
        pm.addAbilities(new AttackAbility(g));
        pm.preferredHeight = 1;

        return g;
    }

    public static Entity createWizardGoblin(Tile t)
    {
        Goblin g = create(t);

        g.typeName = g.typeName + " wizard";

        g.graphic.setSpriteAndColor("mon_goblin_wizard", ColorUtil.fromHue(330));

        PlanningMind pm = (PlanningMind) g.mind;
        // The wizard is the only role with two abilities, and they are added one at a time.
        pm.addAbilities(new BeamAbility(g));
        pm.addAbilities(new BlinkAbility(g));
        pm.preferredHeight = 3;
        pm.tileCostWeight = 0;

        return g;
    }

    /**
     * The constructor is private, so goblins come only from create and the role factories.
     */
    private
    Goblin()
    {
    }

}
