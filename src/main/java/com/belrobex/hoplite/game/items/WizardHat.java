/*
 * Defines a head-slot wizard hat with a "mana" label, whose primary use is a beam listed first,
 * followed by a fireball, a blink and a newly built DropAbility. Only blinkAbility is kept as a
 * field; the other abilities are reached through useAi and behaviors.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.abilities.BlinkAbility;
import com.belrobex.hoplite.game.abilities.DropAbility;
import com.belrobex.hoplite.game.abilities.FireballAbility;

public class WizardHat extends Item {
    BaseAbility blinkAbility = new BlinkAbility(this);


    private WizardHat() {
    }

    public static WizardHat create(TargetSelector container) {
        WizardHat hat = new WizardHat();

        Item.setup(hat, "wizardhat", ColorUtil.fromHue(300), EquipSlot.HEAD);
        hat.typeName = "wizard hat";
        hat.label = "mana";
        hat.useAi = new BeamAbility(hat);
        hat.behaviors.add(hat.useAi);
        hat.behaviors.add(new FireballAbility(hat));
        hat.behaviors.add(hat.blinkAbility);
        hat.behaviors.add(new DropAbility(hat));
        hat.setContainer(container);

        return hat;
    }

}
