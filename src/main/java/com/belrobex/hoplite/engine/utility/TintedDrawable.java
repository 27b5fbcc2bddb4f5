package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.belrobex.hoplite.engine.managers.Assets;

/**
 * Region drawable drawn with a tint. It holds its own copy of the region, so flipping it leaves
 * the atlas region alone.
 */
public class TintedDrawable extends TextureRegionDrawable
{
	private final Color tint;

	public TintedDrawable(TextureRegion region, Color tint)
	{
		super(new TextureRegion(region));
		this.tint = new Color(tint);
	}

	/**
	 * Takes the tint and the region. The copy stays flipped horizontally if it was, or if flipX.
	 */
	public void set(Color tint, TextureRegion region, boolean flipX)
	{
		this.tint.set(tint);
		TextureRegion own = getRegion();
		boolean flipped = own.isFlipX();
		own.setRegion(region);
		if ((flipped || flipX) != own.isFlipX()) own.flip(true, false);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height)
	{
		float old = batch.getPackedColor();
		Color c = batch.getColor();
		batch.setColor(c.r * tint.r, c.g * tint.g, c.b * tint.b, c.a * tint.a);
		super.draw(batch, x, y, width, height);
		batch.setPackedColor(old);
	}

	@Override
	public void draw(Batch batch, float x, float y, float originX, float originY, float width,
					 float height, float scaleX, float scaleY, float rotation)
	{
		float old = batch.getPackedColor();
		Color c = batch.getColor();
		batch.setColor(c.r * tint.r, c.g * tint.g, c.b * tint.b, c.a * tint.a);
		super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		batch.setPackedColor(old);
	}

	/** A named atlas region with a tint, listed in a menu and shown there as an icon. */
	public static class TextureDrawable
	{
		final String regionName;
		final Color color;

		public TextureDrawable(String regionName, Color color)
		{
			this.regionName = regionName;
			this.color = color;
		}

		public Drawable getDrawable()
		{
			return Assets.INSTANCE.getTintedRegion(regionName, color);
		}
	}
}
