/*
 * Turns on the player's wait action: applying the upgrade sets the player's waiting flag and asks
 * the GET_WAIT hint to show if it has not been seen. It has no target type, so high resolution
 * falls back to the base icon logic, while low resolution draws a white wait icon.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.World;

public class WaitUpgrade extends Upgrade {
    public static final Hint waitAction = new Hint("GET_WAIT");

    protected WaitUpgrade() { }

    public static WaitUpgrade create() {
        WaitUpgrade result = new WaitUpgrade();
        result.key = "WAIT";
        result.priority = 5;
        result.amount = 1;
        result.visible = false;
        return result;
    }

    @Override
    public void applyEffect() {
        Player player = World.get().player;
        // Acts on the player directly, so a World must be active when the upgrade is taken.
        player.isWaiting = true;
        waitAction.showIfUnseenDelayed(true);
    }

    @Override
    public Drawable getDrawable(boolean inPool) {
        // With no target type, the base method returns a full or empty skull depending on
        // affordability.
        if (Tile.isHighRes()) return super.getDrawable(inPool);
        return Assets.INSTANCE.getTintedRegion("icon_wait", Color.WHITE);
    }
}
