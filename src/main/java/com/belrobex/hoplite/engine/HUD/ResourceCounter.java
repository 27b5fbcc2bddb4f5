/*
 * Shows a counter as its current number beside an icon, both in the same tint and sized to one
 * small-font line.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belrobex.hoplite.engine.managers.Assets;

public class ResourceCounter extends ResizableHudElement {

	Image image;
	Label countLabel;

	public ResourceCounter(String iconName, Color tint) {
		// Reads "0" until onResize writes the current value.
		countLabel = new Label("0", Hud.statusLabelStyle);
		countLabel.setColor(tint);
		TextureRegion region = new TextureRegion(Assets.INSTANCE.findRegion("res_" + iconName));
		float lineHeight = Hud.smallFont.getLineHeight();
		int regionWidth = region.getRegionWidth();
		int regionHeight = region.getRegionHeight();
		image = new Image(region);
		image.setColor(tint);
		// Both cells get lineHeight / regionHeight as right spacing; the image keeps the region's
		// proportions: lineHeight 12, regionHeight 24, regionWidth 36 give 0.5 and width 18.
		add(countLabel).spaceRight(lineHeight / regionHeight);
		add(image).width((regionWidth * lineHeight) / regionHeight).height(lineHeight).spaceRight(lineHeight / regionHeight);
		layout();
	}

	@Override
	protected void onResize(int current, int of) {
		// Only the current value is shown; the maximum is ignored.
		countLabel.setText(String.valueOf(current));
	}
}
