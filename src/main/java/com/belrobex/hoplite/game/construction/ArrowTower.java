/*
 * Builds a stationary, faction-disabled tower entity that attacks through a planning mind holding
 * one projectile ability. The static factory sets up sprite, body and mind before setTile places
 * it, so the entity is fully configured by the time it enters the tile.
 */
package com.belrobex.hoplite.game.construction;

import com.belrobex.hoplite.engine.ai.ProjectileAbility;
import com.belrobex.hoplite.engine.component.body.StaticBody;
import com.belrobex.hoplite.engine.component.mind.Mind;
import com.belrobex.hoplite.engine.component.mind.PlanningMind;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class ArrowTower extends Entity {

	public static ArrowTower create(Tile tile) {
		ArrowTower tower = new ArrowTower();
		tower.typeName = "tower";
		tower.graphic.setSpriteAndColor("dung_tower", ColorUtil.gray(1.0f));
		tower.faction = Entity.DISABLED;
		tower.body = new StaticBody(tower, true);
		ProjectileAbility arrow = new ProjectileAbility(tower, "arrow", ColorUtil.hue(30), 1, 1);
		Mind mind = new PlanningMind(tower);
		mind.abilities.add(arrow);
		tower.mind = mind;
		tower.setTile(tile);
		return tower;
	}
}
