/*
 * Item ability that arcs the user onto a tile exactly two away, with upgrades switched on by the
 * three enable methods. canUseOn may hide a prop on the target and grant the player a bonus turn,
 * then tweens the user. The landing callback damages the jumped prop, attacks neighbours, stuns
 * them when bash is on, and flags the leap to Fleece mode. affectedTiles and computeTargetable
 * follow the same flags, and isAvailable refuses while the owning player is swift.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.EntityCallback;
import com.belrobex.hoplite.engine.utility.TileUtils;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import java.util.ArrayList;
import java.util.List;

public class LeapAbility extends BaseAbility {

    public static final String LEAP_LABEL = "LEAP";
    private boolean bashEnabled = false;
    public boolean leapOverUnits = false;
    private boolean grantsBonusTurn = false;
    /**
     * Reset on every canUseOn. It is true only when the target held a prop and leapOverUnits is
     * on.
     */
    public boolean jumpedOver = false;

    protected LeapAbility() {}

    public LeapAbility(Item item) {
        super(item);
        castSound = "leap";
        targetMode = TargetMode.LOS;
        maxRange = 2;
        minRange = 2;
        label = LEAP_LABEL;
        cost = 50;
        damageType = DamageType.NONE;
    }

    /**
     * Landing needs an enterable tile that is empty or holds a prop; a tile with any other entity
     * is refused.
     */
    private boolean canLandOn(Tile tile) {
        if (!tile.canEnter(user)) return false;
        Entity entity = tile.getEntity();
        return entity instanceof Prop || entity == null;
    }

    public void enableLeapOverUnits() {
        this.leapOverUnits = true;
    }

    public void enableBash() {
        bashEnabled = true;
        // Bash switches the damage type to BASH and the radius to 1, matching the adjacent ring
        // that affectedTiles adds.
        damageType = DamageType.BASH;
        radius = 1;
    }

    public void enableBonusTurn() {
        this.grantsBonusTurn = true;
    }

    @Override
    public boolean canUseOn(Tile tile) {
        Entity prop = tile.getEntity();
        if (prop instanceof Prop && this.leapOverUnits) {
            // The prop is removed from its container and hidden before the tween; the landing
            // callback still reaches it through finalProp.
            prop.setContainer(null);
            prop.graphic.hide();
            jumpedOver = true;
        } else {
            jumpedOver = false;
        }
        if (this.grantsBonusTurn) {
            // The bonus turn goes to the world's player, which need not be the user.
            Player player = World.get().player;
            player.bonusTurn = true;
            player.skipResources = true;
        }
        // The anonymous callback needs this local copy. It is null unless a prop was jumped, so
        // the prop branch runs only then.
        Entity finalProp = jumpedOver ? prop : null;
        return this.user.tweenTo(tile, Movement.MoveType.ARC, new EntityCallback() {
            @Override
            public void onComplete(Entity object) {
                if (finalProp != null) {
                    finalProp.act(DamageType.RAW, 1, false, user);
                    Assets.INSTANCE.playSound("bash");
                    tile.applyAi(DamageType.RAW);
                    boolean propAdjacent = false;
                    for (Tile neighbor : tile.getAdjacent()) {
                        Entity mob = neighbor.getEntity();
                        if (mob instanceof Prop) propAdjacent = true;
                        // Each adjacent entity is attacked with force 1 toward the landing tile,
                        // and applyAi is called with BASH on every neighbour.
                        if (mob != null) mob.attack(user, tile, 1);
                        neighbor.applyAi(DamageType.BASH);
                    }
                    // Energy rises by 10 once, however many props are adjacent. The user is cast
                    // to Player here.
                    if (propAdjacent) {
                        ((Player) user).energyResource.add(10);
                    }

                }
                if (bashEnabled) {
                    // With bash on, adjacent entities are stunned even when the prop branch has
                    // already attacked them.
                    for (Tile neighbor : tile.getAdjacent()) {
                        Entity mob = neighbor.getEntity();
                        if (mob != null) mob.stun();
                        neighbor.applyAi(DamageType.BASH);
                    }
                }
                GameMode mode = world.mode;
                if (mode instanceof FleeceMode) {
                    ((FleeceMode) mode).leaped = true;
                }
            }
        });
    }

    @Override
    public List<Tile> affectedTiles(Tile origin) {
        List<Tile> tiles = new ArrayList<>();
        // Without either flag, or with a null origin, the list is empty.
        if (bashEnabled && origin != null) {
            tiles.addAll(origin.getAdjacent());
        }
        if (leapOverUnits && origin != null && origin.getEntity() instanceof Prop) {
            tiles.addAll(origin.getAdjacent());
        }
        // may contain the same tiles twice
        return tiles;
    }

    @Override
    public Tile targetOverride(Tile tile) {
        return tile;
    }

    @Override
    public List<Tile> computeTargetable(Tile origin, boolean displayOutOfRange) {
        // With leapOverUnits, every tile from minRange to maxRange that passes canLandOn is
        // targetable; the base rules and displayOutOfRange are bypassed.
        if (!leapOverUnits) {
            return super.computeTargetable(origin, displayOutOfRange);
        }

        List<Tile> results = new ArrayList<>();
        for (Tile t : TileUtils.getTilesInRange(origin, minRange, maxRange)) {
            if (canLandOn(t)) {
                results.add(t);
            }
        }
        return results;
    }

    @Override
    public Entity findTargetEntity() {
        return this.user;
    }

    @Override
    public boolean isAvailable() {
        // The owner's container is cast to Player, so the owner must be held by a player; a swift
        // player cannot leap.
        if (((Player) owner.getContainer()).swift) return false;
        return super.isAvailable();
    }

}
