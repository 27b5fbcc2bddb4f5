package com.belrobex.hoplite.game.features;

import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Activator;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Heart extends Activator {


	@Override
	public boolean canTrigger(Player player) {
		player.mortality.heal(1);
		return true;
	}

	public static Heart create(Tile tile) {
		// In both this subclass and the base, each trigger heals the player by 1 and always
		// allows the trigger.
		Heart heart = new Heart() {
			@Override
			public boolean canTrigger(Player player) {
				player.mortality.heal(1);
				return true;
			}
		};
		heart.typeName = "heart";
		heart.graphic.setSpriteAndColor("item_heart", ColorUtil.hue(0));
		heart.graphic.setPulseMode(SpriteComponent.PulseMode.PULSE);
		heart.setTile(tile);
		return heart;
	}

	/**
	 * Private, so hearts come only from create.
	 */
	private Heart() {
	}
}
