/*
 * A line-of-sight throw in which the owning item itself is the projectile. canUseOn moves the item
 * to the target tile and can return a follow-up item to the player. onHit damages any entity on
 * the target tile. When sweeping is on and the target has no blocker, the area becomes a radius-1
 * circle around the landing tile: bash is applied there and adjacent Props are stunned.
 */
package com.belrobex.hoplite.game.abilities;

import java.util.List;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;

public class ThrowSpear extends BaseAbility{
	public static final String ABILITY_ID = "THROW";
	/**
	 * When not null, this item is placed in the player's container after a successful throw.
	 */
	public Item followUpItem = null;
	/**
	 * Switches the landing behavior from a single target to an area around the landing tile.
	 */
	public boolean sweeping = false;

	protected ThrowSpear(){
		super();
	}

	public ThrowSpear(Item item, int range){
		super(item);
		targetMode = BaseAbility.TargetMode.LOS;
		minRange = 1;
		maxRange = range;
		label = ABILITY_ID;
		castSound = "throw";
		impactSound = "spear_hit";
		damageType = DamageType.RAW;
		actionType = Movement.MoveType.SHOOT;
	}

	@Override
	public Entity createEntity(Tile target){
		// No new entity is created; the thrown item itself is the projectile.
		return owner;
	}

	@Override
	public boolean canUseOn(Tile t){
		Log2.log(this, "about to throw " + owner + ". owner = " + owner.getContainer() + " to " + t);
		// The move to the target tile decides success, and the follow-up item is given only when
		// that move succeeds.
		boolean success = owner.assignTile(t);
		if (success && followUpItem != null){
			followUpItem.setContainer(World.get().player);
		}
		return success;
	}

	@Override
	public void onHit(Entity projectile, Tile target){
		super.onHit(projectile, target);
		Entity e = target.getEntity();
		if (e != null) {
			// A direct hit deals damage with a strength of 1. On an empty tile with sweeping on,
			// each adjacent Prop is stunned instead of damaged.
			e.act(damageType, 1, false, this.user);
		} else if (sweeping) {
			for (Tile t : target.getAdjacent()) {
				Entity e2 = t.getEntity();
				if (e2 instanceof Prop) {
					e2.stun();
				}
			}
		}
	}

	@Override
	public void applyDamageToAffected(Tile center) {
		// A blocker at the center falls back to the base damage, matching computeAffectedTiles.
		if (sweeping && !center.hasBlocker()) {
			for (Tile t : center.getAdjacent()) {
				t.applyAi(DamageType.BASH);
			}
		} else {
			super.applyDamageToAffected(center);
		}
	}

	@Override
	public List<Tile> computeAffectedTiles(Tile center, Tile target) {
		if (!sweeping) {
			return super.computeAffectedTiles(center, target);
		} else if (target == null || target.hasBlocker()) {
			return super.computeAffectedTiles(center, target);
		} else {
			// The area settings are set only for this call. Afterwards shape is set to NONE and
			// radius remains 1.
			radius = 1;
			shape = AreaShape.CIRCLE;
			List<Tile> targets = super.computeAffectedTiles(center, target);
			shape = AreaShape.NONE;
			return targets;
		}
	}

	@Override
	public Entity findTargetEntity() {
		// The target entity is the owner item, the same object that createEntity returns.
		return owner;
	}
}
