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
		countLabel = new Label("0", Hud.statusLabelStyle);
		countLabel.J(tint);
		TextureRegion region = new TextureRegion(Assets.INSTANCE.findRegion("res_" + iconName));
		float width = Hud.smallFont.q();
		int height = region.c();
		int imageWidth = region.b();
		image = new Image(region);
		image.J(tint);
		// Both cells scale by width / imageWidth and the image keeps the region's proportions:
		// width 12, b() 24, c() 36 gives scale 0.5 and size 18.
		S2(countLabel).G(width / imageWidth);
		S2(image).J((height * width) / imageWidth).n(width).G(width / imageWidth);
		N2();
	}

	@Override
	protected void onResize(int current, int of) {
		// Only the current value is shown; max is ignored.
		countLabel.t2(String.valueOf(current));
	}
}
