/*
 * Thrown bomb entity that flies, can be pushed, and explodes through its ExplodeAbility at the end
 * of a turn. The same ability is returned as its current AI, and attack records the attacker as
 * parent before the inherited attack handling runs.
 */
package com.belrobex.hoplite.game.construction;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.FlyingLocomotion;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.abilities.ExplodeAbility;

public class Bomb extends Entity {

	int fuse;
	BaseAbility ability;

	public Bomb() {
		graphic.setSpriteAndColor("proj_bomb", ColorUtil.hue(0));
		typeName = "BOMB";
		body = new PushingBody(this, true, true);
		ability = new ExplodeAbility(this);
		locomotion = new FlyingLocomotion(this);
	}

	public boolean spawn(Tile tile) {
		return setTile(tile);
	}

	@Override
	public BaseAbility getCurrentAi() {
		return ability;
	}

	@Override
	public void attack(Entity creator, Tile pushFrom, int pushDistance) {
		Log2.debug(this, "creator is now " + creator);
		// Parent is reassigned to whoever attacked on every call, before the inherited attack
		// runs.
		this.parent = creator;
		super.attack(creator, pushFrom, pushDistance);
	}

	@Override
	public void finishDeath() {
		// only flags the bomb as dead
		dead = true;
	}

	@Override
	public boolean completeTurn(boolean endTurn) {
		// Base turn handling always runs first; the explosion fires only on an end-of-turn call,
		// and its result becomes this method's return value.
		super.completeTurn(endTurn);
		if (endTurn) {
			return ability.useOnEntity(this);
		}
		return false;
	}
}
