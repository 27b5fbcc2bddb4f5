/*
 * A directional attack that reaches 1 to 2 tiles. It bumps at each tile holding an entity and acts
 * on that entity with a strength of 1.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class PolearmAttack extends BaseAbility{

	protected PolearmAttack(){
		super();
	}
	
	public PolearmAttack(Entity user){
		super(user);
		targetMode = BaseAbility.TargetMode.DIR;
		minRange = 1;
		maxRange = 2;
		label = "polearm attack";
	}
	
	@Override
	public boolean affectsTile(Tile tile) {
		Entity e = tile.getEntity();
		if (e == null) return false;
		// The bump plays before the damage is applied.
		bumpAt(tile);
		e.act(damageType, 1, false, user);
		return true;
	}
}
