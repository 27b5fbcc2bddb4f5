/*
 * Base for the walking, tinted monsters: the constructor installs the shared components and a
 * PlanningMind, and subclass constructors then add abilities and sprites through setTint,
 * setVariant and applySprite. The static create factories pair construction with setTile. Saving
 * and loading carry the first ability's cooldown under the key cd, and onIdle rebuilds the monster
 * as a melee demon.
 */
package com.belrobex.hoplite.game.monsters;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.WalkingLocomotion;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.component.mortality.LethalMortality;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Monster extends Prop
{
    /**
     * Sprite base name used by setCooldownSprite; only subclasses that call setVariant set it.
     */
    String variant;
    Color tint;

    public static Monster createDemolitionist(Tile t)
    {
        Monster monster = new Demolitionist();

        monster.setTile(t);

        return monster;
    }

    public static Monster createArcher(Tile t)
    {
        Monster monster = new Archer();

        monster.setTile(t);

        return monster;
    }

    public static Monster createFootman(Tile t)
    {
        Monster monster = new Footman();

        monster.setTile(t);

        return monster;
    }


    public static Monster createWizard(Tile t)
    {
        Monster monster = new Wizard();

        monster.setTile(t);

        return monster;
    }


    static
    void setTint(Monster m, Color c)
    {
        m.tint = c;
    }

    static
    void setVariant(Monster m, String s)
    {
        m.variant = s;
    }

    static
    void applySprite(Monster m, String sprite)
    {
        // High-res sprites are drawn untinted as mon_<name>. Low-res ones reuse mon_goblin_<name>
        // coloured with tint, so the tint must be set first; for example, Wizard gets
        // mon_goblin_wizard in hue 330.
        if (Tile.isHighRes())
        {
            m.graphic.setSprite("mon_" + sprite);
        }
        else
        {
            m.graphic.setSpriteAndColor("mon_goblin_" + sprite, m.tint);
        }
    }

    public
    void setCooldownSprite(boolean inCooldown)
    {
        // For the variant bomb, this picks bomb_cd while cooling down and bomb otherwise.
        String suffix = inCooldown ? "_cd" : "";
        applySprite(this, variant + suffix);
    }

    public Monster()
    {
        tint = ColorUtil.defaultColor();

        faction = Entity.UNSET;
        body = new PushingBody(this, true, false);
        mortality = new LethalMortality(this);
        locomotion = new WalkingLocomotion(this);
        mind = new PlanningMind(this);
    }

    @Override
    public
    void write(Json json)
    {
        super.write(json);

        // This relies on the mind holding at least one ability, which each subclass constructor
        // here adds. A cooldown of 0 is not written, so it reads back as the default 0.
        int cd = mind.abilities.get(0).cooldownRemaining;

        if (cd > 0)
        {
            json.writeValue("cd", cd);
        }
    }

    @Override
    public
    void read(Json json, JsonValue val)
    {
        mind.needsReplan = false;
        super.read(json, val);

        int cd = val.getInt("cd", 0);

        // Only a positive cooldown switches to the cooldown sprite; an absent or zero value keeps
        // the sprite from construction.
        if (cd > 0)
        {
            mind.abilities.get(0).cooldownRemaining = cd;
            setCooldownSprite(true);
        }
    }

    @Override
    public
    void onIdle()
    {
        typeName = "demon";
        graphic.setSpriteAndColor("mon_goblin", ColorUtil.fromHue(120));

        PlanningMind pm = (PlanningMind) mind;
        pm.preferredHeight = 1;

        BaseAbility attack = new BaseAbility(this)
        {
            @Override
            protected
            boolean canUseOn(Tile t)
            {
                Entity e = t.getEntity();

                if (e != null)
                {
                    bumpAt(t);
                    e.act(damageType, 1, false, user);
                    return true;
                }

                // An empty tile yields false and no bump.
                return false;
            }

            @Override
            protected
            void onInit()
            {
                targetMode = TargetMode.MELEE;
                damageType = DamageType.BLUNT;
            }
        };

        // Clearing first leaves the melee attack as the only ability, which also makes it the one
        // whose cooldown write and read use.
        pm.abilities.clear();
        pm.addAbilities(attack);

        forceMindIdle();
    }
}
