/*
 * Builds a hand-slot sword through the create factory, which runs Item.setup, sets the type name,
 * makes a RAW melee bump its dropAi, lists a drop ability as its single added behavior, and then
 * attaches the sword to the given container.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.DropAbility;
import com.belrobex.hoplite.game.abilities.MeleeBump;

public class BasicSword extends Item {
    /**
     * Built at construction, before create runs Item.setup; create uses it as dropAi, not as a
     * listed behavior.
     */
    BaseAbility rawAbility = new MeleeBump(this, DamageType.RAW, AreaShape.NONE);
    BaseAbility dropBehavior = new DropAbility(this);

    private BasicSword() {

    }

    public static BasicSword create(TargetSelector container) {
        BasicSword sword = new BasicSword();

        Item.setup(sword, "sword", ColorUtil.fromHue(60), EquipSlot.HAND);
        sword.typeName = "sword";
        sword.dropAi = sword.rawAbility;
        sword.behaviors.add(sword.dropBehavior);
        sword.setContainer(container);
        return sword;
    }


}
