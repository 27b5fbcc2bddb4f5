/*
 * Defines the one-point fortitude upgrade, which raises the player's maximum health by one and
 * adds one health by overriding applyEffect directly. It is the only fortitude upgrade here marked
 * unique. It shares its icon rules with the other fortitude upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;

public class FortitudeUpgrade extends Upgrade {
    public FortitudeUpgrade() {
        key = "FORTITUDE";
        unique = true;
        visible = false;
    }

    @Override
    public void applyEffect() {
        Player p = World.get().player;
        // Takes effect on the player held by the current World, so a world must exist when the
        // upgrade is taken.
        p.healthResource.increaseMax(1);
        p.healthResource.add(1);
    }

    /**
     * Order 1 puts this after Heal (0) and ahead of every other upgrade when sorted.
     */
    @Override
    public int getSortOrder() {
        return 1;
    }

    @Override
    public Drawable getDrawable(boolean inPool) {
        Drawable result = null;

        // Disabled means shown outside the pool while isUnaffordable is true; in low resolution
        // this flag has no effect on the icon.
        boolean disabled = !inPool && isUnaffordable();
        // The disabled case returns at once; the other two branches fall through to the shared
        // return.
        if (Tile.isHighRes() && !disabled) result = Assets.INSTANCE.getTintedRegion("ui_fort", Color.WHITE);
        else if (Tile.isHighRes() && disabled) return Assets.INSTANCE.getTintedRegion("ui_fort_disabled", Color.WHITE);
        else result = Assets.INSTANCE.getTintedRegion("icon_fortitude", ColorUtil.fromHue(0));

        return result;
    }
}
