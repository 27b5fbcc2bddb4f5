package com.belrobex.hoplite.engine.tile;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.utility.ColorUtil;

/**
 * Terrain of a tile. elevation offsets the tile's sprites by that many elevation steps.
 */
public enum TileType {
	VOID(null, null, 0, false, false, false, false),
	FLOOR("tile_floor", ColorUtil.gray(0.5f), 0, true, true, false, true),
	// Walkers fall in; flyers cross.
	LAVA("tile_lava", ColorUtil.hue(15), -1, true, false, false, false),
	// Blocks movement and line of sight.
	ROCK("tile_rock", ColorUtil.gray(0.7f), 1, false, false, true, false);

	public final int elevation;
	public final boolean passable;
	public final boolean enterable;
	public final boolean blocksSight;
	public final boolean grounded;
	private final String regionName;
	private final Color color;
	private boolean largeMode;

	TileType(String regionName, Color color, int elevation, boolean passable, boolean enterable,
			 boolean blocksSight, boolean grounded) {
		this.regionName = regionName;
		this.color = color;
		this.elevation = elevation;
		this.passable = passable;
		this.enterable = enterable;
		this.blocksSight = blocksSight;
		this.grounded = grounded;
	}

	/** Large (high-res) mode uses the "_large" regions. */
	public void setLargeMode(boolean large) {
		largeMode = large;
	}

	public void applySprite(SpriteComponent sprite) {
		if (regionName != null) {
			sprite.setSpriteAndColor(largeMode ? regionName + "_large" : regionName, color);
		}
	}

	/** The base drawn under an entity standing on the tile. */
	public void applyShadow(SpriteComponent shadow) {
		if (regionName != null) {
			shadow.setSpriteAndColor(regionName + "_shadow", color);
		}
	}

	public String getKey() {
		return Assets.getText("TILE_" + name() + "_DESC");
	}

	public String getTitle() {
		return Assets.getText("TILE_" + name() + "_NAME");
	}
}
