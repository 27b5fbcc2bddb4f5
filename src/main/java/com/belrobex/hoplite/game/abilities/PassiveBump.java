/*
 * A passive ability that acts on any entity found on an affected tile. It uses slash damage with a
 * strength of 1 and ignores empty tiles.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class PassiveBump extends BaseAbility {

	public PassiveBump(Entity user){
		super(user);
		label = "bump";
		targetMode = BaseAbility.TargetMode.PASSIVE;
		damageType = DamageType.SLASH;
	}
	
	@Override
	public boolean affectsTile(Tile tile){
		Entity e = tile.getEntity();
		if (e == null) return false;
		// The damage is dealt inside the tile test itself, so every tile that returns true has
		// already been hit.
		e.act(damageType, 1, false, user);
		return true;
	}
}
