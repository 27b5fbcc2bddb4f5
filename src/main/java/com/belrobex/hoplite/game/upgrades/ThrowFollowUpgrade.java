/*
 * Gives the spear a follow-up action. Applying the upgrade creates an item carrying an ability
 * that moves its user in a straight line to the spear's tile, and stores that item as the pierce
 * ability's follow-up item. When the player holds no weapon at that moment, the item also goes
 * straight into the player's inventory. The ability is offered only while the spear sits on a tile
 * with no blocker on it.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowFollowUpgrade extends Upgrade {
    protected ThrowFollowUpgrade() { }

    public static ThrowFollowUpgrade create() {
        ThrowFollowUpgrade result = new ThrowFollowUpgrade();
        result.targetType = Spear.class;
        result.key = "THROW_FOLLOW";
        // Gated by its own unlock state, so isAvailable follows that state.
        result.choice = UnlockState.create("CHOICE_THROW_FOLLOW", 0, true);
        result.instant = true;

        // Follow, recall and beam exclude one another, so taking any of the three rules out the
        // others.
        result.exclusiveWith.add(ThrowBeamUpgrade.class);
        result.exclusiveWith.add(ThrowRecallUpgrade.class);

        result.iconName = "icon_arrow_right";
        result.tier = 2;
        return result;
    }

    @Override
    public void doEffectOnTarget(Entity victim) {
        // Expects a Spear; the target type is Spear, so the default applyEffect passes the
        // player's weapon here.
        Spear spear = (Spear) victim;
        FollowEntity follow = FollowEntity.create(spear);
        spear.pierceAbility.followUpItem = follow;

        // The item goes into the inventory now only when the player holds no weapon; otherwise it
        // is only stored on the pierce ability.
        if (!World.get().player.hasWeapon()) follow.setContainer(World.get().player);
    }

    //the follow action is an item placed in the player's inventory
    static class FollowEntity extends Item {
        Item spear;

        private FollowEntity() {}

        public static FollowEntity create(Item spear) {
            FollowEntity result = new FollowEntity();
            // Uses the TEMP equip slot and a hue-90 tint, the same as the recall item.
            setup(result, "follow", ColorUtil.fromHue(90), Item.EquipSlot.TEMP);
            result.spear = spear;
            result.useAi = new FollowAi(result, spear);
            return result;
        }
    }

    //this handles triggering the follow action
    static class FollowAi extends BaseAbility {
        Item linked;

        protected FollowAi() { }

        public FollowAi(Item self, Item linked) {
            super(self);
            castSound = "follow";
            this.linked = linked;
            targetMode = TargetMode.SELF;
        }

        @Override
        public boolean canUseOn(Tile origin) {
            // The origin argument is ignored because the target mode is SELF; the result is
            // whatever tweenTo reports for the linear move to the spear's tile.
            return user.tweenTo(linked.getOrigin(), Movement.MoveType.LINEAR);
        }

        @Override
        public boolean isAvailable() {
            // Unavailable while the spear has no link or no tile, and while its tile holds a
            // blocker.
            if (linked == null || !linked.hasTile()) return false;
            return !linked.getOrigin().hasBlocker();
        }
    }
}
