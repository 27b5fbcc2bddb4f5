/*
 * A ladder entity whose added interaction asks the world's mode to handle action 0, and plays the
 * descend sound only when the mode accepts. Its lock state chooses the sprite and which
 * description text getKey returns; the constructor starts it unlocked.
 */
package com.belrobex.hoplite.engine.entity;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.body.TileFallBody;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;

public class Ladder extends LockableEntity {
    public Ladder() {
        super();
        body = new TileFallBody(this, TileType.FLOOR);
        typeName = "LADDER";
        components.add(new DescendBehavior());
        setLocked(false);
    }


    public static class DescendBehavior extends Interaction {
        public DescendBehavior() {
            super();
            // Marked triggered in its constructor, unlike the pickup behavior.
            triggered = true;
        }

        @Override
        public boolean use(Object source, Entity target) {
            // The mode's boolean result goes back to the caller unchanged.
            boolean result = Entity.world.mode.onAction(0);

            if (result) {
                Assets.INSTANCE.playSound("descend");
            }

            return result;
        }

        @Override
        public CharSequence getDescription() {
            return "Descend";
        }
    }

    public static String getName() {
        // High-resolution mode uses an alternative name text.
        if (Tile.isHighRes()) {
            return Assets.getText("ENTITY_LADDER_ALT_NAME");
        } else {
            return Assets.getText("ENTITY_LADDER_NAME");
        }
    }

    @Override
    public Color getColor() {
        return ColorUtil.gray(0.6f);
    }

    public void setLocked(boolean newLocked) {
        Log2.log(this, "setLocked=" + newLocked);
        locked = newLocked;
        if (newLocked) {
            // In high-resolution mode a locked ladder keeps the plain ladder sprite, so the lock
            // shows on the sprite only in low resolution.
            if (Tile.isHighRes()) {
                graphic.setSpriteAndColor("dung_ladderdown", ColorUtil.neutral());
            } else {
                graphic.setSpriteAndColor("dung_ladderdown_locked", ColorUtil.neutral());
            }
        } else {
            graphic.setSpriteAndColor("dung_ladderdown", ColorUtil.neutral());
        }
    }

    @Override
    public String getKey() {
        // Returns localized description text, the alternate one while locked, not a key string.
        if (locked) {
            return Assets.getText("ENTITY_LADDER_ALT_DESC");
        } else {
            return Assets.getText("ENTITY_LADDER_DESC");
        }
    }

    @Override
    public CharSequence getTitle() {
        return getName();
    }
}
