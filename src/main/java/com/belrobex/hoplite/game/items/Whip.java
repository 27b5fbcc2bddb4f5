/*
 * Defines a bull-whip hand item whose use is a line-of-sight lash at range 1 to 2. Against a prop
 * it bumps the prop and calls its onIdle; otherwise it tweens the user linearly onto the chosen
 * tile. The lash is set only as useAi, and dropAbility is the single listed behavior.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Whip extends Item {
    BaseAbility whipAbility = new BaseAbility(this) {
        @Override
        public boolean affectsTile(Tile t) {
            // Props are handled first and always report true. targetOverride is reached only for
            // other tiles, and it yields null when the user cannot be placed there, which ends in
            // false.
            Entity otherEntity = t.getEntity();
            if (otherEntity instanceof Prop) {
                bumpAt(t);
                otherEntity.onIdle();
                return true;
            }
            Tile targetTile = targetOverride(t);

            if (targetTile != null) {
                return user.tweenTo(targetTile, Movement.MoveType.LINEAR);
            }
            return false;
        }

        @Override
        public Tile targetOverride(Tile tile) {
            if (tile.canPlace(user)) return tile;
            return null;
        }

        @Override
        public void onInit() {
            label = "whip";
            targetMode = TargetMode.LOS;
            minRange = 1;
            maxRange = 2;
        }
    };

    private Whip() {
    }

    public static Whip create(TargetSelector container) {
        Whip whip = new Whip();

        Item.setup(whip, "whip", ColorUtil.fromHue(30), EquipSlot.HAND);
        whip.typeName = "bull whip";
        whip.setContainer(container);
        whip.useAi = whip.whipAbility;

        whip.behaviors.add(whip.dropAbility);

        return whip;
    }


}
