/*
 * Exposes the key, category, tag, icon and display title of an item.
 */
package com.belrobex.hoplite.engine.common;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface ItemInfo {
    String getKey();

    String getCategory();

    String getTag();

    Drawable getIcon();

    CharSequence getTitle();
}
