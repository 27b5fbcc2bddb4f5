/*
 * Defines a revolver-type hand item whose only use is a line-of-sight shot at range 1 to 3, with
 * cost 1. A BoundedCounter labelled "bullet" is its statBar, and the inherited dropAbility is a
 * second behavior.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Gun extends Item {
    BaseAbility shotAbility = new BaseAbility(this) {
        @Override
        public boolean canUseOn(Tile tile) {
            Entity other = tile.getEntity();
            // An empty tile yields false and nothing is dealt. Any entity found gets act with the
            // ability's RAW damage type and 1, from user.
            if (other != null) {
                other.act(damageType, 1, false, user);
                return true;
            }
            return false;
        }

        @Override
        public void onInit() {
            dashes = true;
            cost = 1;
            damageType = DamageType.RAW;
            targetMode = TargetMode.LOS;
            minRange = 1;
            maxRange = 3;
        }
    };

    private Gun() {
    }

    public static Gun create(TargetSelector container) {
        Gun gun = new Gun();

        Item.setup(gun, "gun", ColorUtil.defaultColor(), EquipSlot.HAND);
        gun.typeName = "revolver";
        gun.statBar = new BoundedCounter("bullet", 6, 6, ColorUtil.fromHue(60));
        gun.useAi = gun.shotAbility;
        gun.behaviors.add(gun.shotAbility);

        gun.behaviors.add(gun.dropAbility);
        gun.setContainer(container);
        return gun;
    }


}
