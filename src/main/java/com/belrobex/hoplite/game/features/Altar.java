/*
 * Altar feature holding a sorted set of Upgrade interactions and a PRAYABLE status that marks it
 * as still usable. Upgrades are added one per class in sort order; markUsed empties them and drops
 * the status, and refresh rebuilds the visuals from that status. Only seed is written and read
 * here; god is transient and must be assigned before the title or found text is requested.
 */
package com.belrobex.hoplite.game.features;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.component.body.StaticBody;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.upgrades.God;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class Altar extends Entity {

	public static final Hint prayHint = new Hint("PRAY_HINT");

	public transient God god;
	public int seed;

	public Altar() {
		typeName = "ALTAR";
		graphic.setSprite("dung_altar");
		graphic.highlighted = true;
		body = new StaticBody(this, true);
	}

	private void insertSorted(Upgrade upgrade) {
		int i = 0;

		// Skips every upgrade whose order is not greater, so equal orders keep insertion order;
		// e.g. orders 1,2,2,5 with a new 2 give index 3. Every component is cast to Upgrade.
		while (i < components.size() && ((Upgrade) components.get(i)).getSortOrder() <= upgrade.getSortOrder())
			i++;

		components.insert(i, upgrade);
	}

	public void addInteraction(Upgrade upgrade) {
		if (upgrade == null) {
			return;
		}
		Class clazz = upgrade.getClass();
		// make sure we don't already have this upgrade.
		for (Interaction i : components) {
			// Exact class comparison, so a subclass of an existing upgrade is still accepted.
			if (clazz == i.getClass()) {
				Log2.warn(this, "already have an interaction of this type: " + clazz);
				return;
			}
		}
		insertSorted(upgrade);
	}

	@Override
	public CharSequence getTitle() {
		return Assets.getText("GOD_" + god.name + "_ALTAR_NAME");
	}

	@Override
	public String getFoundText() {
		return Assets.getText("GOD_" + god.name + "_FOUND");
	}

	public boolean hasPrayed() {
		// True once the PRAYABLE status is gone, which markUsed causes.
		return !hasStatus(Status.StatusType.PRAYABLE);
	}

	public void activatePrayer() {
		Status s = addStatus(Status.StatusType.PRAYABLE);
		if (Tile.isHighRes()) {
			s.effects.setPulseMode(SpriteComponent.PulseMode.PULSE);
		}
	}

	public void markUsed() {
		components.clear();
		removeStatus(Status.StatusType.PRAYABLE);
		if (Tile.isHighRes()) {
			graphic.setSprite("dung_altar_used");
			graphic.setAnimationMode(SpriteComponent.AnimationMode.NONE);
		}
	}

	@Override
	public void write(Json json) {
		super.write(json);
		json.writeValue("seed", seed);
	}

	@Override
	public void read(Json json, JsonValue data) {
		super.read(json, data);
		seed = data.getInt("seed");
	}

	@Override
	public void refresh() {
		super.refresh();
		if (hasStatus(Status.StatusType.PRAYABLE)) {
			activatePrayer();
		} else {
			markUsed();
		}
	}
}
