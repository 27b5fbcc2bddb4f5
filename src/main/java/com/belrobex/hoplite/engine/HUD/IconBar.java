/*
 * Draws a bounded value as a row of icons, one per unit of the maximum, each showing full or empty
 * art. refresh rebuilds the row when the maximum changes and sets each icon's drawable. Unless
 * told not to, it then pulses the icons between the old and new fill with scale animations.
 * High-res tiles use separate full and empty regions, while low-res tiles tint one region with
 * tint for full and accentColor for empty.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;

public class IconBar extends ResizableHudElement {

    static final boolean ANIMATE = true;
    static final float PULSE_AMOUNT = 0.1f;
    Image[] icons;
    Image overlay;
    TextureRegion sourceRegion;
    Drawable fullDrawable;
    Drawable emptyDrawable;
    float aspectRatio;
    Color tint;
    boolean reversed;

    public IconBar(String iconName, Color tint, boolean reversed) {
        if (Tile.isHighRes()) {
            sourceRegion = Assets.INSTANCE.findRegion("ui_" + iconName + "_full");
            fullDrawable = new TextureRegionDrawable(Assets.INSTANCE.findRegion("ui_" + iconName + "_full"));
            emptyDrawable = new TextureRegionDrawable(Assets.INSTANCE.findRegion("ui_" + iconName + "_empty"));
        } else {
            sourceRegion = Assets.INSTANCE.findRegion("res_" + iconName);
            fullDrawable = new TintedDrawable(Assets.INSTANCE.findRegion("res_" + iconName), tint);
            emptyDrawable = new TintedDrawable(Assets.INSTANCE.findRegion("res_" + iconName), accentColor);
        }
        // Width over height of the source region; for example, 12 by 8 gives 1.5, which sizes the
        // pulse offsets.
        aspectRatio = ((float) sourceRegion.getRegionWidth()) / sourceRegion.getRegionHeight();
        Log2.debug(this, "regionRatio = " + aspectRatio);
        this.tint = tint;
        this.reversed = reversed;
        // Starts with a single icon until a resize supplies the real maximum.
        rebuild(1);
    }

    /**
     * from and to are inclusive 1-based icon numbers; only their upper bounds are checked.
     */
    private void pulse(int from, int to, boolean in) {
        if (from > icons.length || to > icons.length) {
            Log2.error(this, "image out of range");
            return;
        }
        while (from <= to) {
            Image image = icons[from - 1];
            // A pulse stopped midway leaves the icon scaled and shifted, so scale, layout and
            // position are restored first.
            if (image.getActions().size > 0) {
                Log2.debug(this, "clearing existing animation");
                image.clearActions();
                image.setScale(1.0f);
                image.setLayoutEnabled(true);
                layout();
            }
            float baseHeight = Hud.smallTextHeight;
            float width = baseHeight * aspectRatio;
            float height = baseHeight;
            SequenceAction animation;
            if (in) {
                // Grows to twice its size and back over 0.2 seconds; layout is off meanwhile so
                // the table does not snap the icon back, and the two moves cancel out.
                animation = Actions.sequence(Actions.layout(false),
                        Actions.parallel(
                                Actions.scaleTo(2, 2, 0.1f),
                                Actions.moveBy(-width, -height, 0.1f)
                        ),
                        Actions.parallel(
                                Actions.scaleTo(1, 1, 0.1f),
                                Actions.moveBy(width, height, 0.1f)
                        ),
                        Actions.layout(true));
            } else {
                animation = Actions.sequence(Actions.layout(false),
                        Actions.parallel(
                                Actions.scaleTo(0.5f, 0.5f, 0.1f),
                                Actions.moveBy(width / 2, height / 2, 0.1f)),
                        Actions.parallel(
                                Actions.scaleTo(1, 1, 0.1f),
                                Actions.moveBy(-width / 2, -height / 2, 0.1f)),
                        Actions.layout(true));
            }
            image.addAction(animation);
            from++;
        }
    }

    private void rebuild(int count) {
        clear();
        int textureHeight = sourceRegion.getRegionHeight();
        int textureWidth = sourceRegion.getRegionWidth();
        if (overlay != null) {
            // The overlay cell comes first, at 10 times imageScale square; an overlay assigned by
            // the second constructor shows only from the next rebuild, since this() has already
            // run rebuild(1).
            add(overlay).width(Hud.imageScale * 10).height(Hud.imageScale * 10);
        }
        icons = new Image[count];
        for (int i = 0; i < count; i++) {
            // Reversed bars index icons from the end; for example, count 3 adds icons[2], icons[1]
            // and then icons[0], so filling starts at the right.
            int index = reversed ? count - i - 1 : i;
            icons[index] = new Image(fullDrawable);
            if (Tile.isHighRes()) {
                add(icons[index]).space(0).width(textureWidth * Hud.imageScale).height(textureHeight * Hud.imageScale);
            } else {
                add(icons[index]).width(textureWidth * Hud.imageScale).height(textureHeight * Hud.imageScale).spaceRight(Hud.imageScale);
            }
        }
    }

    @Override
    protected void onResize(int to, int of) {
        // Animation is skipped when the maximum shrinks.
        refresh(to, of, of < shownMax);
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
        // Rebuilds at the current size and redraws the shown fill without pulsing.
        rebuild(shownMax);
        refresh(shownValue, shownMax, true);
    }

    protected void refresh(int to, int of, boolean noAnimation) {
        if (shownMax != of) {
            rebuild(of);
        }
        for (int i = 0; i < of; i++) {
            if (i < to) {
                icons[i].setDrawable(fullDrawable);
            } else if (i < of) {
                icons[i].setDrawable(emptyDrawable);
            }
        }
        invalidate();
        layout();
        // A fill above the icon count skips the pulse, which would index past the array.
        if (noAnimation || to > icons.length) {
            return;
        }
        // shownValue is the previous fill: going from 5 to 3 pulses icons 4 and 5 with in
        // false, from 3 to 5 pulses 4 and 5 with in true.
        if (to < shownValue) {
            pulse(to + 1, shownValue, false);
        } else {
            pulse(shownValue + 1, to, true);
        }
    }

    public IconBar(String iconName, Color tint, String overlayImage) {
        this(iconName, tint, false);
        if (overlayImage != null && (HopliteGame.getInstance().getShowPrayerIcons() && HopliteGame.getInstance().getSaTiles()))
            overlay = new Image(Assets.INSTANCE.findRegion(overlayImage));
    }
}
