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
        // In high-res, the "_disabled" region of emptyIconName becomes fullIcon, which refreshIcon
        // shows while the slot holds no item.
        if (Tile.isHighRes())
            fullIcon = makeDrawable(Assets.INSTANCE.findRegion("item_" + emptyIconName + "_disabled"));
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
        boolean wasActive = active;
        if (entity != null) {
            // Active means the item has a useAi that is not available; onDrop and onPickup fire
            // only when that state flips.
            active = entity.useAi != null && !entity.useAi.isAvailable();
            if (active != wasActive) {
                refreshIcon();
                if (active)
                    entity.onDrop();
                else
                    entity.onPickup();
            }
        }
    }

    @Override
    protected void onSelect() {
        if (active) {
            return;
        }
        if (entity != null) {
            if (entity.useAi != null)
                World.get().player.useAbility(entity.useAi);
            else
                removeItem();
        }
    }

    public Item getEntity() {
        return entity;
    }

    public void setEntity(Item entity) {
        // The old item's stat bar must drop this slot's view, or it keeps updating a view no
        // longer shown.
        if (this.entity != null && this.entity.statBar != null) {
            this.entity.statBar.detachView(view);
        }
        // A disabled item leaves the slot empty.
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
        // Icons are rebuilt before refreshIcon, which reads them.
        refreshIcons();
        refreshIcon();
        onUpdate();
    }

    public void refreshIcons() {
        if (entity != null) {
            emptyIcon = makeDrawable(entity.graphic.getRegion());
            // disabledIcon is only replaced in high-res and keeps its old drawable when the slot
            // empties.
            if (Tile.isHighRes())
                disabledIcon = makeDrawable(Assets.INSTANCE.findRegion(entity.graphic.spriteName + "_disabled"));
        } else {
            emptyIcon = null;
        }
    }

    @Override
    protected void onClick() {
        World world = World.get();
        world.player.confirm();
    }
}
