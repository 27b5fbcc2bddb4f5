/*
 * An item ability that vaults the user in an arc to a tile exactly 2 tiles away, with a cooldown
 * of 2.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;

public class PoleVault extends BaseAbility {
	
	protected PoleVault(){
		super();
	}
	
	public PoleVault(Item item){
		super(item);
		maxRange = 2;
		minRange = 2;
		label = "Pole Volt";
		cooldown = 2;
	}

	@Override
	public boolean canUseOn(Tile tile){
		// The check performs the move itself, and the result of the arc tween becomes the
		// ability's success.
		return user.tweenTo(tile, Movement.MoveType.ARC);
	}
}
