/*
 * Draws one Drawable inside the widget's bounds, enlarged by a whole-number factor and placed in
 * the leftover space by the alignment flags. The constructor sizes the widget to its preferred
 * size, which is the drawable's minimum size times fixedScale (taken as at least 1). layout turns
 * the current bounds into drawnWidth, drawnHeight and the two offsets. draw calls validate first,
 * so those values match the bounds before anything is drawn. A fixedScale below 1 means layout
 * picks the largest factor that still fits.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class DrawableWidget extends Widget
{
	static final boolean DEBUG = false;

	private float drawnWidth;
	private float drawnHeight;
	private float offsetX, offsetY;
	private final int fixedScale;
	private final boolean fillBounds;

	private Drawable drawable;
	private int align = Align.center;

	public DrawableWidget(Drawable drawable)
	{
		this(drawable, -1);
	}

	public DrawableWidget(Drawable drawable, int fixedScale)
	{
		this.fillBounds = false;
		this.fixedScale = fixedScale;
		setDrawable(drawable);
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}

	@Override
	public float getPrefWidth()
	{
		// With fixedScale -1 the factor is clamped to 1, so a 16-pixel region prefers 16; with
		// fixedScale 3 it prefers 48.
		return drawable != null ? drawable.getMinWidth() * Math.max(fixedScale, 1) : 0;
	}

	@Override
	public float getPrefHeight()
	{
		return drawable != null ? drawable.getMinHeight() * Math.max(fixedScale, 1) : 0;
	}

	@Override
	public void layout()
	{
		if (drawable == null)
			return;
		float regionWidth = drawable.getMinWidth();
		float regionHeight = drawable.getMinHeight();
		float availWidth = getWidth(), availHeight = getHeight();

		int scale = fixedScale;

		// Math.round(s - .5f) rounds the fit factor down. For example, a 16x16 region in 100x50
		// bounds gives yScale 3.125 and a scale of 3, drawn at 48x48. Bounds smaller than the
		// region give 0, and nothing visible is drawn.
		if (scale < 1)
		{
			// fit into the parent bounds
			float xScale = availWidth / regionWidth;
			float yScale = availHeight / regionHeight;

			float aspectRatio = regionHeight / regionWidth;
			float availAspectRatio = availHeight / availWidth;
			// When the bounds are relatively taller than the region, width is the limiting side,
			// so the width factor is used.
			if (availAspectRatio > aspectRatio)
			{
				scale = Math.round(xScale - .5f);
			}
			else
			{

				// Scale height.
				scale = Math.round(yScale - .5f);
			}
		}

		drawnWidth = regionWidth * scale;
		drawnHeight = regionHeight * scale;

		if ((align & Align.left) != 0)
		{
			offsetX = 0;
		}
		else if ((align & Align.right) != 0)
		{
			// The offsets are cast to int so the image lands on whole pixels. For example, width
			// 100 and drawn 48 centres at an offset of 26.
			offsetX = (int) (availWidth - drawnWidth);
		}
		else
		{
			offsetX = (int) (availWidth / 2 - drawnWidth / 2);
		}
		// If both flags of a pair are set, top wins over bottom and left wins over right.
		if ((align & Align.top) != 0)
		{
			offsetY = (int) (availHeight - drawnHeight);
		}
		else if ((align & Align.bottom) != 0)
		{
			offsetY = 0;
		}
		else
		{
			offsetY = (int) (availHeight / 2 - drawnHeight / 2);
		}
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public float getDrawnHeight()
	{
		return drawnHeight;
	}

	public float getDrawnWidth()
	{
		return drawnWidth;
	}

	public float getOffsetX()
	{
		return offsetX;
	}

	public float getOffsetY()
	{
		return offsetY;
	}

	public void setAlign(int align)
	{
		this.align = align;
	}

	/**
	 * Sets a new drawable for this image.
	 */
	public void setDrawable(Drawable drawable)
	{
		if (drawable != null)
		{
			// Setting the same instance again does nothing. invalidateHierarchy() is called only when
			// the new drawable's size differs from the current preferred size, or when clearing a
			// drawable of nonzero size.
			if (this.drawable == drawable)
				return;
			if (getPrefWidth() != drawable.getMinWidth()
					|| getPrefHeight() != drawable.getMinHeight())
				invalidateHierarchy();
		}
		else if (getPrefWidth() != 0 || getPrefHeight() != 0)
			invalidateHierarchy();
		this.drawable = drawable;
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// validate runs layout if the widget is invalid, so the offsets and drawn size used below
		// are current.
		validate();
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b,
				color.a * parentAlpha);
		float x = getX();
		float y = getY();
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		if (drawable != null)
		{
			// This is an exact class test, so subclasses of TextureRegionDrawable take the generic
			// path below, which ignores rotation.
			if (drawable.getClass() == TextureRegionDrawable.class)
			{
				TextureRegion region = ((TextureRegionDrawable) drawable)
						.getRegion();
				float rotation = getRotation();
				if (scaleX != 1 || scaleY != 1 || rotation != 0)
				{
					// The origin is shifted by the offset because the region starts at the offset
					// position, which keeps the pivot at the widget's own origin.
					batch.draw(region, x + offsetX, y
							+ offsetY, getOriginX() - offsetX,
							getOriginY() - offsetY, drawnWidth,
							this.drawnHeight, scaleX, scaleY, rotation);
				}
				else
				{
					batch.draw(region, x + offsetX, y + offsetY,
							drawnWidth, drawnHeight);
				}
			}
			else
			{
				// Other drawables get the scale folded into the size. Rotation is not applied
				// here.
				drawable.draw(batch, x + offsetX, y + offsetY,
						drawnWidth * scaleX, drawnHeight * scaleY);
			}
		}
	}

}
