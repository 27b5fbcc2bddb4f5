package com.belrobex.hoplite.game.consumables;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.construction.Bomb;

public class BombItem extends Item {

	BaseAbility bombEffect = new BaseAbility(this) {

		@Override
		protected boolean canUseOn(Tile targetTile) {
			// A new Bomb is arced from the user's tile to the target. The item is consumed and the
			// use succeeds only if that tween starts; otherwise the bomb is removed again.
			Bomb bomb = new Bomb();
			if (bomb.tweenBetween(user.getOrigin(), targetTile, Movement.MoveType.ARC)) {
				owner.consume();
				return true;
			}
			bomb.removeFromWorld();
			return false;
		}

		@Override
		public void onInit() {
			// The throw reaches 1 to 3 tiles and needs line of sight.
			maxRange = 3;
			minRange = 1;
			targetMode = TargetMode.LOS;
		}
	};


	/**
	 * Private, so items come from create, which registers the effect and drop behaviors.
	 */
	private BombItem() {
	}

	public static BombItem create(TargetSelector container) {
		BombItem item = new BombItem();
		setup(item, "bomb", ColorUtil.hue(0), EquipSlot.BAG);
		item.typeName = "bomb";
		BaseAbility effect = item.bombEffect;
		item.useAi = effect;
		item.behaviors.add(effect);
		item.behaviors.add(item.dropAbility);
		item.setContainer(container);
		return item;
	}
}
