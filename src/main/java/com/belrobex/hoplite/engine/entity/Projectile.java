/*
 * Projectile entity built from a sprite key, a tint and a starting tile. The ability passed in is
 * stored as aiSecondary, and the sprite goes on layer 6 with rotation unlocked. getOrigin reports
 * the fixed starting tile.
 */
package com.belrobex.hoplite.engine.entity;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.tile.Tile;

public final class Projectile extends Entity {
    public BaseAbility aiPrimary;
    BaseAbility aiSecondary;
    final Tile origin;

    public Projectile(BaseAbility ai, String spriteKey, Color color, Tile origin) {
        super();
        this.typeName = spriteKey;
        this.aiSecondary = ai;
        this.origin = origin;
        this.graphic.setLayerSpriteTint(6, "proj_" + spriteKey, color);
        this.lockRotation = false;
    }

    @Override
    public Tile getOrigin() {
        return origin;
    }
}
