/*
 * Offers a full restore: taking it fills the player's health and energy. It reports itself
 * unaffordable when both are already full, and it unlocks an achievement when taken at exactly 1
 * health and 0 energy. Its icon depends on the tile resolution and on whether it can currently be
 * taken.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class HealUpgrade extends Upgrade {
    public HealUpgrade(){
        key = "HEAL";
        unique = true;
        visible = false;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public boolean isUnaffordable() {
        Player player = World.get().player;
        return player.healthResource.isFull() && player.energyResource.isFull();

    }

    @Override
    public void applyEffect() {
        Player player = World.get().player;
        // The achievement check must run before the fills below, because afterwards the current
        // values are no longer 1 and 0.
        if (player.healthResource.getCurrent() == 1 && player.energyResource.getCurrent() == 0){
            FleeceMode.maxRestoAchievement.unlock();
        }
        player.healthResource.fill();
        player.energyResource.fill();
    }

    @Override
    public Drawable getDrawable(boolean forceEnabled){
        // forceEnabled shows the enabled icon even when both resources are full.
        boolean enabled = forceEnabled || !isUnaffordable();

        // Low resolution always gives variant 0, the hue-90 tinted icon_resto. High resolution
        // gives 1 (ui_resto) when enabled and 2 (ui_resto_disabled) otherwise.
        int iconVariant = Tile.isHighRes() ? (enabled ? 1 : 2) : 0;
        return
                iconVariant == 1 ? Assets.INSTANCE.getTintedRegion("ui_resto", Color.WHITE) :
                iconVariant == 2 ? Assets.INSTANCE.getTintedRegion("ui_resto_disabled", Color.WHITE) :
                                 Assets.INSTANCE.getTintedRegion("icon_resto", ColorUtil.fromHue(90));

    }
}
