/*
 * Defines a spear whose thrown pierce is its primary use, with a vault and a drop, and which can
 * later turn into a staff whose beam shares the pierce range. SpearPassive drives lunges on
 * movement: getTargets previews the tiles a lunge would hit, and canApply performs the lunge. Both
 * work from the tile one step beyond the target. The passive takes its LungeAbility from this
 * spear, or with usesPlayerSpear from the world player's weapon, so one lunge object may serve
 * several users.
 */
package com.belrobex.hoplite.game.items;

import com.belrobex.hoplite.engine.HUD.CooldownCounter;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.abilities.LungeAbility;
import com.belrobex.hoplite.game.abilities.PoleVault;
import com.belrobex.hoplite.game.abilities.ThrowSpear;

import java.util.ArrayList;
import java.util.List;

public class Spear extends Item {
    public ThrowSpear pierceAbility = new ThrowSpear(this, 2);
    public LungeAbility lungeAbility;
    public BeamAbility staffAbility = new BeamAbility(this);
    public BaseAbility vaultAbility = new PoleVault(this);
    public SpearPassive spearPassive;


    private Spear() {

        lungeAbility = new LungeAbility(this);

    }

    public static Spear create(TargetSelector container) {
        Spear spear = new Spear();

        Item.setup(spear, "SPEAR", ColorUtil.fromHue(60), EquipSlot.HAND);
        spear.lockRotation = !Tile.isHighRes();
        spear.useAi = spear.pierceAbility;
        spear.behaviors.add(spear.pierceAbility);
        spear.behaviors.add(spear.vaultAbility);
        spear.behaviors.add(spear.dropAbility);
        spear.addPassive(spear.spearPassive = new SpearPassive());
        spear.setContainer(container);
        // Copied once in create, so the staff takes pierceAbility's maxRange as it stands at that
        // time; later changes to the pierce range do not carry over.
        spear.staffAbility.maxRange = spear.pierceAbility.maxRange;
        spear.staffAbility.radius = spear.pierceAbility.maxRange;
        spear.defaultBehavior.triggered = true;

        return spear;
    }

    /**
     * Detaches the item, sets the staff beam to no cooldown and cost 2, and adds a fresh
     * CooldownCounter. It then reruns setup with the staff look and attaches the item to
     * World.get().player, whatever its earlier container was.
     */
    public void becomeStaff() {
        setContainer(null);
        staffAbility.cooldown = 0;
        staffAbility.cost = 2;
        statBar = new CooldownCounter(0);
        useAi = staffAbility;
        setup(this, "STAFF", ColorUtil.fromHue(330), EquipSlot.HAND);
        setContainer(World.get().player);
    }

    @Override
    public void refresh() {
        // The thrown spear's follow-up item is refreshed before this one, and it is skipped while
        // null.
        if (pierceAbility.followUpItem != null) pierceAbility.followUpItem.refresh();
        super.refresh();
    }


    public static class SpearPassive extends AreaChoice {
        public boolean spreadsToNeighbours = false;
        public boolean usesPlayerSpear = false;

        private boolean lungeAt(LungeAbility lunge, Entity user, Tile sourceTile, int dir) {
            // Strikes the neighbour of sourceTile in dir. Callers pass targetTile as sourceTile,
            // so this is the tile beyond the target. A missing neighbour gives false.
            Tile farTile = sourceTile.getNeighbor(dir);
            if (farTile != null) {
                return lunge.useFrom(user, farTile);
            }
            return false;
        }

        private LungeAbility getLungeSource(Entity sourceItem) {
            if (!usesPlayerSpear) return ((Spear) sourceItem).lungeAbility;
            return World.get().player.weapon.lungeAbility;
        }

        private boolean holdsSpear(Entity user) {
            return ((Player) user).hasWeapon();
        }

        @Override
        public List<Tile> getTargets(Entity sourceItem, Entity user, Tile sourceTile, Tile targetTile) {
            List<Tile> tiles = new ArrayList<>();
            // With usesPlayerSpear, an empty list is returned while holdsSpear is true.
            if (usesPlayerSpear) {
                if (holdsSpear(sourceItem)) {
                    return tiles;
                }
            }
            LungeAbility lunge = getLungeSource(sourceItem);
            int dir = sourceTile.directionTo(targetTile, false);
            if (dir != -1) {
                Tile pokeTile = targetTile.getNeighbor(dir);
                if (pokeTile != null) {
                    // The lunge object may be shared, so its user is set before tiles are
                    // computed, and it stays set after the return.
                    lunge.user = user;
                    // A blocked tile beyond the target expands to the lunge's full affected set
                    // from targetTile to pokeTile; an open one is previewed alone.
                    if (pokeTile.hasBlocker()) {
                        tiles.addAll(lunge.computeAffectedTiles(targetTile, pokeTile));
                        return tiles;
                    } else {
                        tiles.add(pokeTile);
                        return tiles;
                    }
                }
            } else if (spreadsToNeighbours){
                int v = sourceTile.directionIndex(targetTile);
                Tile left = targetTile.getNeighbor(v);
                if (left != null)
                    tiles.add(left);
                // (v+1)%6 wraps the index: v = 5 gives direction 0, so left and right lie in two
                // consecutive directions from the target.
                Tile right = targetTile.getNeighbor((v+1)%6);
                if (right != null)
                    tiles.add(right);
            }
            return tiles;
        }

        @Override
        public boolean canApply(Entity sourceItem, Entity user, Tile sourceTile, Tile targetTile) {
            if (usesPlayerSpear) {
                if (holdsSpear(sourceItem)) {
                    return false;
                }
            }
            LungeAbility lunge = getLungeSource(sourceItem);
            boolean result = false;

            int dir = sourceTile.directionTo(targetTile, false);
            if (dir > -1) {
                if (lungeAt(lunge, user, targetTile, dir)) result = true;
            } else if (spreadsToNeighbours){
                int v = sourceTile.directionIndex(targetTile);
                lungeAt(lunge, user, targetTile, v);
                lungeAt(lunge, user, targetTile, (v+1)%6);
                // Spreading reports true even when both lunges fail, while the straight branch
                // reports only its own lunge's outcome.
                result = true;
            }
            return result;
        }
    }
}
