/*
 * Base for inventory items: setup gives an item its type name, sprite, slot and doll regions, and
 * makes the default behavior its only component. The pickup behavior moves the item into a
 * TargetSelector container. consume empties the container and marks the item dead. The item keeps
 * a reference to the HUD slot that shows it; updateView refreshes that slot and leaveSlot clears
 * it.
 */
package com.belrobex.hoplite.engine.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.HUD.ItemSlot;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.abilities.DropAbility;

import java.util.ArrayList;
import java.util.List;

public abstract class Item extends Entity {

    public enum EquipSlot {
        HAND,
        HEAD,
        MISC,
        TEMP,
        BAG
    }

    public String label;
    public transient Array<TextureAtlas.AtlasRegion> dollRegions;
    public BoundedCounter statBar;
    public boolean disabled = false;
    public boolean hidesArm = false;
    public Interaction defaultBehavior = new PickupBehavior();

    protected final BaseAbility dropAbility = new DropAbility(this);
    public BaseAbility useAi;
    public BaseAbility dropAi;
    public EquipSlot slot = EquipSlot.MISC;
    public boolean consumable = false;
    public boolean equippable = false;
    public List<BaseAbility> behaviors = new ArrayList<>();
    public boolean dropped = false;
    public transient ItemSlot slotView;

    /**
     * Order matters: slot is set before loadRegions, which chooses by slot, and the components are
     * cleared so defaultBehavior is the only one. The sprite key is lowercased, so SWORD gives
     * item_sword.
     */
    public static void setup(Item item, String spriteKey, Color color, EquipSlot slot) {
        item.typeName = spriteKey;
        item.graphic.setSpriteAndColor("item_" + spriteKey.toLowerCase(), color);
        item.slot = slot;
        item.loadRegions();
        item.components.clear();
        item.components.add(item.defaultBehavior);
    }

    public void consume() {
        Log2.log(this, "consumed");
        this.setContainer(null);
        this.dead = true;
    }

    public void onPickup() {}

    public void onDrop() {}

    public void updateView() {
        if (slotView != null) {
            slotView.onAttach();
        }
    }

    void loadRegions() {
        // only hand and head items are drawn on the doll
        switch (slot) {
            // Other slots leave dollRegions unchanged, which may be null.
            case HAND:
            case HEAD:
                dollRegions = Assets.INSTANCE.findRegions("doll_" + typeName.toLowerCase());
                break;
        }
    }

    public void leaveSlot() {
        Log2.log(this, "removing from slot");
        if (slotView != null) {
            slotView.setEntity(null);
        }
    }

    @Override
    public void refresh() {
        // Reloads the doll regions after the superclass refresh.
        super.refresh();
        loadRegions();
    }


    public static class PickupBehavior extends Interaction {
        @Override
        public boolean use(Object source, Entity target) {
            // Only a TargetSelector can receive the item. The pickup sound plays before the move,
            // even if setContainer then reports failure, and source must be an Item or the cast
            // throws.
            if (target instanceof TargetSelector) {
                Assets.INSTANCE.playSound("pickup");
                return ((Item) source).setContainer((TargetSelector) target);
            }
            return false;
        }

        @Override
        public CharSequence getDescription() {
            return "Pickup";
        }
    }
}
