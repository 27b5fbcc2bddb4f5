/*
 * Plays one-shot visual effects on a tile. Each effect gives its graphic a 48x48 sprite that runs
 * once at 0.04 s per frame, places it at the tile's pixel point, and marks the entity dead once
 * the graphic is no longer visible. Subclasses fix the sprite name, origin and scale, and the
 * fireball first stays undrawn for a given hold time.
 */
package com.belrobex.hoplite.engine.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class Effect extends Entity {

	public Effect(Tile centeredOn, String spriteName, int originX, int originY, float scale) {
		// High-res tiles enlarge every effect by a quarter, so the explosion's 1.5 becomes 1.875.
		if (Tile.isHighRes()) {
			scale *= 1.25f;
		}
		this.graphic.setSprite(spriteName);
		this.graphic.setModeAndDuration(SpriteComponent.AnimationMode.SINGLE_PLAY, 0.04f);
		this.graphic.setSizeAndOrigin(48, 48, originX, originY);
		this.graphic.sprite.setScale(scale);
		this.setPosition(centeredOn.getPixelX(), centeredOn.getPixelY());
	}

	@Override
	public void draw(SpriteBatch batch, float delta) {
		super.draw(batch, delta);
		if (!this.graphic.visible) {
			this.dead = true;
		}
	}

	public static class FallEffect extends Effect {
		public FallEffect(Tile centeredOn) {
			super(centeredOn, "fall", 24, 16, 1f);
		}
	}

	public static class BashEffect extends Effect {
		public BashEffect(Tile centeredOn) {
			super(centeredOn, "bash", 24, 24, 1f);
		}
	}

	public static class BloodEffect extends Effect {
		public BloodEffect(Tile centeredOn) {
			super(centeredOn, "blood", 24, 24, 1f);
		}
	}

	public static class FireballEffect extends Effect {

		public FireballEffect(Tile centeredOn, float scale, float holdTime) {
			super(centeredOn, "fireball", 24, 16, scale);
			// Replaces the single-play mode set by the base constructor, so the sprite stays
			// undrawn for holdTime seconds and then plays once.
			graphic.setModeAndDuration(SpriteComponent.AnimationMode.DELAYED_SINGLE_PLAY, 0.04f);
			graphic.holdFor(holdTime);
		}
	}

	public static class ExplosionEffect extends Effect {

		public ExplosionEffect(Tile centeredOn) {
			super(centeredOn, "explosion", 24, 24, 1.5f);
		}
	}
}
