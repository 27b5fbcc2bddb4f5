/*
 * Bag consumable that restores health to its user: create wires the health effect in as both the
 * use action and a behavior, beside the drop behavior, then places the orb in its container.
 */
package com.belrobex.hoplite.game.consumables;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class HealthOrb extends Item {

	BaseAbility healthEffect = new BaseAbility(this) {
		@Override
		protected boolean canUseOn(Tile targetTile) {
			// The user is cast to Player, so only a Player can use the orb; at full health the use
			// fails and the orb is not consumed.
			Player player = (Player) user;
			if (player.healthResource.isFull()) {
				return false;
			} else {
				player.healthResource.add(3);
				owner.consume();
				return true;
			}
		}

		@Override
		public void onInit() {
			targetMode = TargetMode.SELF;
		}
	};

	public static Item create(TargetSelector container) {
		HealthOrb orb = new HealthOrb();
		setup(orb, "health_orb", ColorUtil.hue(0), EquipSlot.BAG);
		orb.typeName = "health orb";
		BaseAbility ability = orb.healthEffect;
		orb.useAi = ability;
		orb.behaviors.add(ability);
		orb.behaviors.add(orb.dropAbility);
		orb.setContainer(container);
		return orb;
	}

}
