/*
 * Implements a crossbow whose loaded flag switches it between two primary uses: a shot, which
 * unloads it and pushes the user away from the target, and a load action, which reloads it.
 * setLoaded is the one switch point, and it swaps useAi, the sprite frames and the slot note
 * together. Each ability's isAvailable reads loaded, so only one of the pair is offered at a time.
 * create sets the hand slot and lists shoot, load and drop as behaviors.
 */
package com.belrobex.hoplite.game.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.ai.ProjectileAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.component.locomotion.FlyingLocomotion;
import com.belrobex.hoplite.engine.component.locomotion.Locomotion;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.game.abilities.DropAbility;

public class Crossbow extends Item {
    /**
     * Built with null and used only to test which tiles the recoil may step through.
     */
    Locomotion recoilLocomotion = new FlyingLocomotion(null);
    boolean loaded = true;

    BaseAbility dropBehavior;
    BaseAbility shootAbility;
    BaseAbility loadAbility;

    private Array<TextureAtlas.AtlasRegion> loadedFrames;
    private Array<TextureAtlas.AtlasRegion> unloadedFrames;

    private Crossbow() {
        loadedFrames = Assets.INSTANCE.findRegions("item_xbow_loaded");
        unloadedFrames = Assets.INSTANCE.findRegions("item_xbow_unloaded");

        dropBehavior = new DropAbility(this);

        shootAbility = new ProjectileAbility(this, "arrow", Color.WHITE, 1, 3) {
            @Override
            public boolean canUseOn(Tile tile) {
                // The parent's result is ignored. A shot always unloads, knocks the user 2 tiles
                // back from the target and returns true.
                super.canUseOn(tile);
                setLoaded(false);

                user.attack(user, tile, 2);
                return true;
            }

            @Override
            public Tile targetOverride(Tile targetTile) {
                // step up to two tiles away from the target, opposite to it
                int d = user.getOrigin().getDirectionTo(targetTile);
                // Reverses the direction on the six-direction grid: d = 4 gives (4 + 3) % 6 = 1,
                // and d = 1 gives 4.
                d = (d + 3)%6;
                Tile t1 = user.getOrigin();

                // A blocked step leaves t1 unchanged, and the next pass retries the same
                // neighbour. The user therefore moves 2, 1 or 0 tiles and never passes an
                // obstacle.
                for (int i = 0; i < 2; i++) {
                    Tile t2 = t1.getNeighbor(d);
                    if (t2 != null && t2.canMoveWith(recoilLocomotion)) t1 = t2;
                }
                return t1;
            }

            @Override
            protected void onInit() {
                includeEmpty = true;

            }

            @Override
            public boolean isAvailable() {
                return loaded && super.isAvailable();
            }
        };
        loadAbility = new BaseAbility(this) {
            @Override
            public boolean canUseOn(Tile tile) {
                setLoaded(true);
                return true;
            }

            @Override
            protected void onInit() {
                label = "Load";
                damageType = DamageType.NONE;
            }

            @Override
            public boolean isAvailable() {
                return !loaded && super.isAvailable();
            }
        };
    }

    public static Crossbow create(TargetSelector container) {
        Crossbow crossbow = new Crossbow();
        crossbow.typeName = "crossbow";
        crossbow.setLoaded(true);
        crossbow.slot = EquipSlot.HAND;
        crossbow.useAi = crossbow.shootAbility;

        crossbow.behaviors.add(crossbow.shootAbility);
        crossbow.behaviors.add(crossbow.loadAbility);
        crossbow.behaviors.add(crossbow.dropBehavior);
        crossbow.setContainer(container);
        return crossbow;
    }

    /**
     * Both branches call setAnimation on graphic, so graphic must be set first. slotView may be
     * null; its note and icons are updated only when it is present.
     */
    void setLoaded(boolean b) {
        loaded = b;
        if (loaded) {
            useAi = shootAbility;
            graphic.setAnimation(loadedFrames, SpriteComponent.AnimationMode.NONE);
            if (slotView != null) slotView.clearNote();
        } else {
            useAi = loadAbility;
            graphic.setAnimation(unloadedFrames, SpriteComponent.AnimationMode.NONE);
            if (slotView != null) slotView.setNote("LOAD");
        }
        if (slotView != null) slotView.refreshIcons();

    }
}
