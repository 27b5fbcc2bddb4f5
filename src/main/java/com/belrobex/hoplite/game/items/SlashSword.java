/*
 * Defines a dagger-typed sword whose listed uses are a ThrowSpear reach and a drop, while a
 * passive makes a RAW melee bump strike tiles beside each move. The constructor builds all four
 * abilities. create turns the RAW bump into a PASSIVE-target ability and registers
 * SlashSwordPassive, which reaches that bump again through its sourceItem cast.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.DropAbility;
import com.belrobex.hoplite.game.abilities.MeleeBump;
import com.belrobex.hoplite.game.abilities.ThrowSpear;

import java.util.List;

/**
 * Only reachAbility and dropBehavior are listed behaviors. rawAbility fires only through the
 * passive, and slashAbility only as dropAi.
 */
public class SlashSword extends Item {

    BaseAbility slashAbility;
    BaseAbility reachAbility;
    BaseAbility rawAbility;
    BaseAbility dropBehavior;

    private SlashSword() {

        slashAbility = new MeleeBump(this, DamageType.SLASH, AreaShape.NONE);
        reachAbility = new ThrowSpear(this, 2);
        rawAbility = new MeleeBump(this, DamageType.RAW, AreaShape.NONE);
        dropBehavior = new DropAbility(this);
    }

    public static SlashSword create(TargetSelector container) {
        SlashSword sword = new SlashSword();

        Item.setup(sword, "sword", ColorUtil.fromHue(45), EquipSlot.HAND);
        sword.typeName = "dagger";
        sword.rawAbility.targetMode = BaseAbility.TargetMode.PASSIVE;
        sword.dropAi = sword.slashAbility;
        sword.behaviors.add(sword.reachAbility);
        sword.behaviors.add(sword.dropBehavior);
        sword.addPassive(new SlashSwordPassive());

        sword.setContainer(container);
        return sword;
    }

    static class SlashSwordPassive extends AreaChoice {

        @Override
        public boolean canApply(Entity sourceItem, Entity user, Tile sourceTile, Tile targetTile) {
            // sourceItem must be a SlashSword, or this cast throws ClassCastException.
            SlashSword sword = (SlashSword) sourceItem;
            boolean result = false;

            List<Tile> targetNeighbors = targetTile.getAdjacent();

            // Only tiles adjacent to both the source and the target are struck. The loop does not
            // stop at the first hit, so each shared neighbour gets its own useFrom call, and the
            // result is true if any one of them succeeded.
            for (Tile tile : sourceTile.getAdjacent()) {
                if (targetNeighbors.contains(tile)) {
                    if (sword.rawAbility.useFrom(user, tile)) result = true;
                }
            }
            return result;
        }
    }
}
