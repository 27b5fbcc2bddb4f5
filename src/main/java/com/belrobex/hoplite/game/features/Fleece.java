/*
 * Pickable fleece entity for the fleece mode: it flickers in the mode's colour and carries one
 * PickUpInteraction.
 */
package com.belrobex.hoplite.game.features;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class Fleece extends Entity {

	public Fleece() {
		graphic.setSpriteAndColor("dung_fleece", FleeceMode.FLEECE_COLOR);
		graphic.setPulseMode(SpriteComponent.PulseMode.FLICKER);
		typeName = "FLEECE";
		components.add(new PickUpInteraction());
	}

	/**
	 * Pickup sends the mode action ACTION_FLEECE_PICKUP, removes the fleece from the world and shows a toast. It
	 * always succeeds.
	 */
	public static class PickUpInteraction extends Interaction {

		@Override
		public boolean use(Object obj, Entity player) {
			// The cast means this interaction works only when the object passed in is a Fleece.
			Entity fleece = (Fleece) obj;
			// The mode is told of the pickup before the fleece leaves the world and before the
			// event is tracked.
			Entity.world.mode.handleOption(FleeceMode.ACTION_FLEECE_PICKUP);
			fleece.removeFromWorld();
			HopliteGame.getInstance().trackEvent("event_pick_up_the_fleece");
			return true;
		}

		@Override
		public CharSequence getDescription() {
			// The sound plays each time the description is requested, not on use.
			Assets.INSTANCE.playSound("fleece");
			return Assets.getText("ENTITY_FLEECE_INTERACT");
		}

	}
}
