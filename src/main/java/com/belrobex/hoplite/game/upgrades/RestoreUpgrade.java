/*
 * A passive upgrade that shows its HUD icon by placing its icon name on the player's skull
 * resource and refreshing the HUD, and only at high tile resolution.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.component.passive.Choice;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;

public class RestoreUpgrade extends PassiveUpgrade {

    public RestoreUpgrade(Choice passive, int level) {
        super(passive, level);
    }

    @Override
    public void showHudIcon() {
        // Overwrites whatever icon name the skull resource had; the refresh on the next line makes
        // the change visible.
        World.get().player.skullResource.iconName = iconName;
        World.get().player.refreshHud();
    }

    @Override
    public boolean hasHudIcon() {
        return super.hasHudIcon() && Tile.isHighRes();
    }
}
