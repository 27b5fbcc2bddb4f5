package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.managers.Assets;

public class AnimatedImage extends DrawableWidget
{
	// Must keep track of the current frame of animation to display and draw the
	// correct TextureRegion.
	Array<Drawable> frames = new Array<Drawable>();
	float stateTime = 0;
	float frameDuration = .1f;
	int frameCount;
	int frameIndex;

	public AnimatedImage(String name, int fixedScale)
	{
		this(Assets.INSTANCE.findRegions(name), fixedScale);
	}

	@Override
	public void act(float delta)
	{
		Hud hud = Hud.getCurrent();

		if (isVisible())
		{
			// Time stops while HUD input is locked, so the animation holds its current frame.
			if (!Hud.getCurrent().inputLocked)
			{
				stateTime += delta;
			}
			// With four frames the index runs 0,1,2,3,3,2,1,0 at 0.1 s each, a 0.8 s cycle.
			int i = (int) (stateTime / frameDuration);
			// ping-pong through the frames
			i %= frameCount * 2;
			if (i >= frameCount)
				i = (frameCount - 1) - (i - frameCount);
			// The drawable is swapped only when the frame actually changes.
			if (i >= 0 && i != frameIndex)
			{
				frameIndex = i;
				// SIGH. EXPENSIVE
				setDrawable(frames.get(frameIndex));
				hud.selectionRing.setVisible(frameIndex == 3);
			}
		}
		super.act(delta);
	}

	protected AnimatedImage(Array<TextureAtlas.AtlasRegion> regions, int fixedScale)
	{
		// regions needs at least one entry. A frameCount of zero would also make the modulo in act
		// divide by zero.
		super(new TextureRegionDrawable(regions.get(0)), fixedScale);
		frameCount = regions.size;
		frameIndex = 0;
		for (TextureRegion r : regions)
			frames.add(new TextureRegionDrawable(r));
	}

}
