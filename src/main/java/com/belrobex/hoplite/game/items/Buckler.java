/*
 * Defines a buckler built by its public constructor rather than a factory. The constructor runs
 * Item.setup, sets a CooldownCounter starting at 0 as statBar, and makes a bash its primary use. A
 * hint is shown when the buckler is dropped.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.HUD.CooldownCounter;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.BashAbility;
import com.belrobex.hoplite.game.abilities.DropAbility;

/**
 * A hand-slot shield that is consumable and equippable. blockAbility is the primary use and
 * dropBehavior a second behavior.
 */
public class Buckler extends Item {
    public BashAbility blockAbility = new BashAbility(this);
    public BaseAbility dropBehavior = new DropAbility(this);

    public static final int CAPACITY = 4;
    static final Hint shieldUnavailableMessage = new Hint("SHIELD_UNAVALIBLE");


    public Buckler() {
        Item.setup(this, "buckler", ColorUtil.fromHue(0), EquipSlot.HAND);
        consumable = true;
        equippable = true;
        statBar = new CooldownCounter(0);
        useAi = blockAbility;
        behaviors.add(blockAbility);
        behaviors.add(dropBehavior);


    }
    @Override
    public void onDrop() {
        // The hint is a static shared by every buckler, so it is built only once.
        shieldUnavailableMessage.showIfUnseenDelayed(true);
    }

    @Override
    public String getKey() {
        // Returns descriptive text in place of a lookup key.
        return "A dish-shaped wooden shield.  A band of bronze encircles the outer face";
    }
}
