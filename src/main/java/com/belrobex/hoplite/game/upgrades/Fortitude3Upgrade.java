/*
 * Defines a hidden upgrade that overrides applyEffect to raise the player's maximum health by
 * three and add three health, without using a target item. Like the other fortitude upgrades, it
 * draws fortitude art in high resolution, with a disabled variant, and a hue-0 tinted icon in low
 * resolution.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;

public class Fortitude3Upgrade extends Upgrade {
    public Fortitude3Upgrade() {
        key = "FORTITUDE3";
        visible = false;
    }

    @Override
    public void applyEffect() {
        Player p = World.get().player;
        // Raising the cap first and then adding the same amount keeps the two changes paired,
        // three and three.
        p.healthResource.increaseMax(3);
        p.healthResource.add(3);
    }

    @Override
    public int getSortOrder() {
        // Order 1 puts this with the other fortitude upgrades, after Heal (0), before the rest.
        return 1;
    }

    @Override
    public Drawable getDrawable(boolean inPool) {
        Drawable result = null;

        // An upgrade shown inside the pool never uses the disabled art, even when the player
        // cannot afford it.
        boolean disabled = !inPool && isUnaffordable();
        if (Tile.isHighRes() && !disabled) result = Assets.INSTANCE.getTintedRegion("ui_fort", Color.WHITE);
        else if (Tile.isHighRes() && disabled) return Assets.INSTANCE.getTintedRegion("ui_fort_disabled", Color.WHITE);
        else result = Assets.INSTANCE.getTintedRegion("icon_fortitude", ColorUtil.fromHue(0));

        return result;
    }
}
