/*
 * Defines misc-slot boots whose primary use is a leap, with a tumble move and a step passive as
 * well. create runs Item.setup, labels the item's meter "energy", makes the leap useAi, and lists
 * leap, tumble and Item's dropAbility before it adds the passive and the container. TumbleAbility
 * moves the user itself onto or past the chosen tile. BootsStepPassive counts the props around a
 * target tile and adds a penalty to statBar.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.LeapAbility;

public class Boots extends Item {
    public LeapAbility energyAbility = new LeapAbility(this);
    public BaseAbility tumbleAbility = new TumbleAbility(this);
    static final Hint bootsUnavailableMessage = new Hint("BOOTS_UNAVALIBLE");

    private Boots() {
    }

    public static Boots create(TargetSelector container) {
        Boots boots = new Boots();

        Item.setup(boots, "boots", ColorUtil.fromHue(30), EquipSlot.MISC);
        boots.label = "energy";
        boots.useAi = boots.energyAbility;
        boots.behaviors.add(boots.energyAbility);
        boots.behaviors.add(boots.tumbleAbility);

        boots.behaviors.add(boots.dropAbility);
        boots.addPassive(new BootsStepPassive());

        boots.setContainer(container);
        return boots;
    }

    //use sandal graphics for high res
    public static CharSequence getFootwearName() {
        return Tile.isHighRes() ? "sandals" : "boots";
    }

    @Override
    public void onDrop() {
        bootsUnavailableMessage.showIfUnseenDelayed(true);
    }

    public static class BootsStepPassive extends AreaChoice {

        /**
         * Flat penalty: 0 with no neighbouring props and 10 for any count above zero, so 1 prop
         * and 5 props cost the same.
         */
        private int penaltyFor(int neighbors) {
            if (neighbors == 0) return 0;
            return  10;
        }

        @Override
        public boolean canApply(Entity sourceItem, Entity user, Tile sourceTile, Tile targetTile) {
            // sourceItem must be a Boots, or this cast throws ClassCastException.
            Boots boots = (Boots) sourceItem;
            int blockerCount = 0;



            for (Tile neighbor : targetTile.getAdjacent()) {
                if (neighbor.getEntity() instanceof Prop) {
                    blockerCount++;
                }
            }

            // The penalty is added before the result is known. With one neighbouring prop, 10 is
            // added and false is returned; with two, 10 is added and true is returned.
            if (boots.statBar != null) boots.statBar.add(penaltyFor(blockerCount));
            return blockerCount > 1;
        }
    }

    public static class TumbleAbility extends BaseAbility {
        public TumbleAbility(Item item) {
            super(item);
            label = "tumble";
            targetMode = TargetMode.MELEE;
            damageType = DamageType.NONE;
            endsTurn = false;
        }

        protected TumbleAbility() {
        }

        @Override
        public boolean canUseOn(Tile t) {
            // targetOverride yields the tile one step past t, in the direction from the user's
            // origin, or t itself when that tile is missing or unplaceable.
            Tile targetTile = targetOverride(t);
            if (targetTile == null) return false;
            if (t.canMoveWith(user.locomotion) && t.canPlace(user)) {
                if (targetTile.canPlace(user)) {
                    // Moving the user is the ability's effect, and the setTile result becomes the
                    // return value.
                    return user.setTile(targetTile);
                }
            }
            return false;
        }

        @Override
        public Tile targetOverride(Tile tile) {
            Tile beyondTile = tile.getNeighbor(user.getOrigin().getDirectionTo(tile));
            if (beyondTile != null && beyondTile.canPlace(user)) {
                return beyondTile;
            }
            return tile;
        }

        @Override
        public Entity findTargetEntity() {
            return user;
        }
    }
}
