/*
 * Binds an ActionSlot to one Item: with no item the slot is locked, and with one it shows the
 * item's art, color and optional stat bar view. setEntity swaps the item, detaches the old item's
 * stat bar, and redraws. onUpdate tracks whether the item's useAi is available and fires onDrop or
 * onPickup when that changes. Selecting the slot uses the item's useAi through the player when it
 * has one.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;

public class ItemSlot extends ActionSlot {

    Item entity;

    public ItemSlot(Hud hud, String emptyIconName) {
        super(hud, false);
        // In high-res, the "_disabled" region of emptyIconName becomes emptySlotIcon, which refreshIcon
        // shows while the slot holds no item.
        if (Tile.isHighRes())
            emptySlotIcon = makeDrawable(Assets.INSTANCE.findRegion("item_" + emptyIconName + "_disabled"));
        refreshIcons();
        refreshIcon();
        onUpdate();
    }

    @Override
    public boolean isLocked() {
        return entity == null;
    }

    @Override
    public void onUpdate() {
        boolean wasUnavailable = unavailable;
        if (entity != null) {
            // Unavailable means the item has a useAi that is not available; onDrop and onPickup fire
            // only when that state flips.
            unavailable = entity.useAi != null && !entity.useAi.isAvailable();
            if (unavailable != wasUnavailable) {
                refreshIcon();
                if (unavailable)
                    entity.onDrop();
                else
                    entity.onPickup();
            }
        }
    }

    @Override
    protected void onSelect() {
        if (unavailable) {
            return;
        }
        if (entity != null) {
            if (entity.useAi != null)
                World.get().player.useAbility(entity.useAi);
            else
                showItemMenu();
        }
    }

    public Item getEntity() {
        return entity;
    }

    public void setEntity(Item entity) {
        if (this.entity != null && this.entity.statBar != null) {
            // Detaches the old stat bar before the view is replaced, so it stops updating this
            // slot.
            this.entity.statBar.detachView(view);
        }
        if (entity != null && entity.disabled)
            entity = null;
        this.entity = entity;
        if (entity != null) {
            entity.slotView = this;
            tint = entity.getColor();
            if (entity.statBar != null) {
                layout(entity.statBar.createView());
            } else {
                layout(null);
            }
        } else {
            tint = Color.WHITE;
            layout(null);
        }
        // Icons are rebuilt before refreshIcon reads them, and onUpdate then sets availability for
        // the new item.
        refreshIcons();
        refreshIcon();
        onUpdate();
    }

    public void refreshIcons() {
        if (entity != null) {
            itemIcon = makeDrawable(entity.graphic.getRegion());
            if (Tile.isHighRes())
                disabledIcon = makeDrawable(Assets.INSTANCE.findRegion(entity.graphic.spriteName + "_disabled"));
        } else {
            itemIcon = null;
        }
    }

    @Override
    protected void onClick() {
        World.get().player.cancelAim();
    }
}
