/*
 * Stationary, faction-disabled mine that explodes through its ExplodeAbility once its own tile
 * holds a blocker.
 */
package com.belrobex.hoplite.game.construction;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.ExplodeAbility;

public class Mine extends Entity {

	BaseAbility ability;

	public static Mine create(Tile tile) {
		Mine mine = new Mine();
		mine.typeName = "mine";
		mine.graphic.setSpriteAndColor("dung_mine", ColorUtil.hue(0));
		mine.faction = Entity.DISABLED;
		mine.ability = new ExplodeAbility(mine);
		mine.setTile(tile);
		return mine;
	}

	@Override
	public boolean completeTurn(boolean endTurn) {
		// Checked on every turn completion regardless of endTurn; while the tile has no blocker
		// the mine does nothing and returns false.
		if (getOrigin().hasBlocker()) {
			return ability.useOnEntity(this);
		}
		return false;
	}

}
