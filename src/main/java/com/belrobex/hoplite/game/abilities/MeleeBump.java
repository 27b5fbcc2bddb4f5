/*
 * A melee ability whose affected tiles are only those holding a Prop. When a target tile passes
 * the base check, bump animations start at the target and at every affected tile. On impact, a
 * Prop standing on the tile is acted on once with this ability's damage type and a strength of 1.
 */
package com.belrobex.hoplite.game.abilities;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;

public class MeleeBump extends BaseAbility {

	protected MeleeBump(){
		super();
	}

	public MeleeBump(Entity user, DamageType damageType, AreaShape shape){
		super(user);
		label = "bump";
		targetMode = BaseAbility.TargetMode.MELEE;
		this.damageType = damageType;
		this.shape = shape;
	}

	@Override
	public void playImpact(Tile t) {
		super.playImpact(t);

		Entity e = t.getEntity();
		if (e instanceof Prop){
			e.act(damageType, 1, false, user);
		}
	}

	@Override
	protected boolean canUseOn(Tile tile){
		boolean superResult = super.canUseOn(tile);

		if (superResult){
			// Bumps start as a side effect of a passing check, before the base result is returned.
			bumpAtTiles(tile, affectedTiles(tile));
		}
		return superResult;
	}

	@Override
	public boolean affectsTile(Tile tile){
		Entity e = tile.getEntity();
		if (e instanceof Prop){
			return true;
		}
		return false;
	}
}
