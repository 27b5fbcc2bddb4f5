/*
 * Lockable portal entity with a looping animation and one interaction that asks the game mode to
 * handle the exit action.
 */
package com.belrobex.hoplite.game.features;

import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public class Portal extends LockableEntity {

	public Portal() {
		graphic.setSpriteAndColor("dung_portal", ColorUtil.hue(270));
		// Frame duration is 0.2 on high-resolution tiles and 0.1 otherwise.
		graphic.setModeAndDuration(SpriteComponent.AnimationMode.LOOP, Tile.isHighRes() ? 0.2f : 0.1f);
		components.add(new PortalInteraction());
		typeName = "PORTAL";
	}

	public static class PortalInteraction extends Interaction {

		public PortalInteraction() {
			// Set at construction, so every portal interaction starts marked as triggered.
			triggered = true;
		}

		@Override
		public boolean use(Object obj, Entity user) {
			// Use succeeds only when the mode accepts action 102 (exit with the fleece).
			if (Entity.world.mode.handleOption(102)) {
				return true;
			}
			return false;
		}
	}

}
