/*
 * Gives the spear a recall action. Applying the upgrade builds an item whose ability puts the
 * spear back into the player's inventory, and stores it as the pierce ability's follow-up item.
 * When the player holds no weapon at that moment, the item is also placed in the inventory at
 * once. Using the action stops the player from moving and then returns the outcome of moving the
 * spear into the player's container.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowRecallUpgrade extends Upgrade {
    protected ThrowRecallUpgrade() { }

    public static ThrowRecallUpgrade create() {
        ThrowRecallUpgrade result = new ThrowRecallUpgrade();
        result.targetType = Spear.class;
        result.key = "THROW_RECALL";
        result.choice = UnlockState.create("CHOICE_THROW_RECALL", 0, true);
        result.instant = true;
        // Recall, follow and beam exclude one another, so taking any of the three rules out the
        // others.
        result.exclusiveWith.add(ThrowFollowUpgrade.class);
        result.exclusiveWith.add(ThrowBeamUpgrade.class);

        result.iconName = "icon_arrow_left";
        result.tier = 2;
        return result;
    }

    @Override
    public void doEffectOnTarget(Entity victim) {
        // Expects a Spear, which the Spear target type supplies from the player's weapon through
        // the default applyEffect.
        Spear spear = (Spear) victim;
        RecallEntity recall = RecallEntity.create(spear);
        spear.pierceAbility.followUpItem = recall;

        // Only when the player holds no weapon is the item put in the inventory now; otherwise it
        // is only stored on the pierce ability.
        if (!World.get().player.hasWeapon()) recall.setContainer(World.get().player);
    }

    //the recall action is an item placed in the player's inventory
    static class RecallEntity extends Item {
        private RecallEntity() {}

        public static RecallEntity create(Item item) {
            RecallEntity result = new RecallEntity();
            setup(result, "return", ColorUtil.fromHue(90), Item.EquipSlot.TEMP);
            // The ability holds the spear, not this item, as the thing to bring back.
            result.useAi = new RecallAi(result, item);
            return result;
        }
    }

    //this handles triggering the recall action
    static class RecallAi extends BaseAbility {
        Item linked;

        protected RecallAi() { }

        public RecallAi(Item self, Item linked) {
            super(self);
            // Unlike FollowAi, this ability does not override isAvailable, so its availability
            // comes from BaseAbility.
            castSound = "recall";
            this.linked = linked;
            targetMode = TargetMode.SELF;
        }

        @Override
        public boolean canUseOn(Tile origin) {
            Player player = World.get().player;
            // canMove is cleared before the spear is handed back and stays cleared whether or not
            // setContainer succeeds.
            player.canMove = false;
            return linked.setContainer(player);
        }
    }
}
