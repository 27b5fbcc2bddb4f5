/*
 * A homing projectile ability that shields an entity. During the tile test, affectsTile records
 * the entity on the target tile in guarded. When the projectile hits, onHit raises that entity's
 * shield and removes the projectile. The AI scorer ignores targets that are already shielded or
 * need to replan.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.component.mind.Mind;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Projectile;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class ShieldProtect extends BaseAbility {

	/**
	 * Set by affectsTile and read by onHit. It holds the last tile tested, so that test has to
	 * come before the hit.
	 */
	Entity guarded;

	protected ShieldProtect() {
		super();
	}
	
	public ShieldProtect(Entity caster) {
		super(caster);
		allDirections = false;
		stopsAtBlockers = false;
		maxRange = 3;
		minRange = 1;
		cooldown = 3;
		label = "Protect";
		// In these scoring weights, the opposite kind counts strongly against a target and the
		// same kind counts in its favor.
		sameScore = 5;
		oppositeScore = -10;
		damageType = DamageType.NONE;
		actionType = Movement.MoveType.HOMING;
	}

	@Override
	public void onHit(Entity projectile, Tile tile) {
		super.onHit(projectile, tile);
		if (guarded != null) {
			guarded.raiseShield();
		}
		// The projectile is marked dead on every hit, whether or not a shield was raised.
		projectile.markDead();
	}

	@Override
	protected boolean affectsTile(Tile tile) {
		Entity e = tile.getEntity();
		if (e == null) {
			// An empty tile clears guarded, so a later hit raises no shield.
			guarded = null;
			return false;
		} else {
			guarded = e;
			return true;
		}
	}
	
	@Override
	/**
	 * Create a Projectile entity that travels to the given tile.
	 */
	public Entity createEntity(Tile target) {
		return new Projectile(this, "shield", ColorUtil.fromHue(240), target);
	}

	@Override
	/**
	 * Skip entities that are already shielded or whose mind needs to replan.
	 */
	public float scoreEntity(Entity e) {
		if (e.isShielded()) return 0;
		Mind mind = e.mind;
		if (mind != null && mind.needsReplan) {
			return 0;
		}
		return super.scoreEntity(e);
	}
}
