/*
 * Stationary, faction-disabled tower whose planning mind is built with a single beam ability; the
 * factory finishes sprite, body and mind setup before setTile places it on the given tile.
 */
package com.belrobex.hoplite.game.construction;

import com.belrobex.hoplite.engine.component.body.StaticBody;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.BeamAbility;

public class Tower extends Entity {

	public static Tower create(Tile tile) {
		Tower tower = new Tower();
		tower.typeName = "tower";
		tower.graphic.setSpriteAndColor("dung_tower", ColorUtil.gray(1.0f));
		tower.faction = Entity.DISABLED;
		tower.body = new StaticBody(tower, true);
		tower.mind = new PlanningMind(tower, new BeamAbility(tower));
		tower.setTile(tile);
		return tower;
	}
}
