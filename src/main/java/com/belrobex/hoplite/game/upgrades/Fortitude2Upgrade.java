/*
 * Defines a hidden upgrade that acts on the player directly: it overrides applyEffect to raise the
 * player's maximum health by two and add two health, instead of going through a target item. Its
 * icon comes from the fortitude art rather than an item icon, and its sort order places it with
 * the other fortitude upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;

public class Fortitude2Upgrade extends Upgrade {
    public Fortitude2Upgrade() {
        key = "FORTITUDE2";
        visible = false;
    }

    @Override
    public void applyEffect() {
        Player p = World.get().player;
        // The cap is raised before the points are added, so both values move together in one
        // application.
        p.healthResource.increaseMax(2);
        p.healthResource.add(2);
    }

    @Override
    public int getSortOrder() {
        // On a tie, compareTo falls back to the key, so FORTITUDE sorts before FORTITUDE2, which
        // sorts before FORTITUDE3.
        return 1;
    }

    @Override
    public Drawable getDrawable(boolean inPool) {
        Drawable result = null;

        // Counts as disabled only when shown outside the pool and isUnaffordable is true; in low
        // resolution the same tinted icon is used either way.
        boolean disabled = !inPool && isUnaffordable();
        if (Tile.isHighRes() && !disabled) result = Assets.INSTANCE.getTintedRegion("ui_fort", Color.WHITE);
        else if (Tile.isHighRes() && disabled) return Assets.INSTANCE.getTintedRegion("ui_fort_disabled", Color.WHITE);
        else result = Assets.INSTANCE.getTintedRegion("icon_fortitude", ColorUtil.fromHue(0));

        return result;
    }
}
