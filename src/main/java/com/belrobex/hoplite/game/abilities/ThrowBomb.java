/*
 * An item-free ability that throws a new Bomb in an arc up to 3 tiles away. It has a radius-1
 * circle area and a cooldown of 3. The throw happens inside the usability check.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.construction.Bomb;

public class ThrowBomb extends BaseAbility{

	protected ThrowBomb(){
		super();
	}
	
	public ThrowBomb(Entity user){
		super(user);
		allDirections = false;
		stopsAtBlockers = false;
		dashes = false;
		allowsOccupiedTiles = false;
		allowsEmptyTiles = false;
		maxRange = 3;
		shape = AreaShape.CIRCLE;
		radius = 1;
		label = "throw bomb";
		damageType = DamageType.NONE;
		cooldown = 3;
	}
	
	@Override
	public boolean canUseOn(Tile tile){
		Entity bomb = new Bomb();
		// If the arc tween from the user's origin fails, the new bomb is removed from the world
		// and the check fails, so no stray bomb is left behind.
		if (!bomb.tweenBetween(user.getOrigin(), tile, Movement.MoveType.ARC)){
			Log2.log(bomb, "shoot bomb failed");
			bomb.removeFromWorld();
			return false;
		} 
		return true;
	}
}
