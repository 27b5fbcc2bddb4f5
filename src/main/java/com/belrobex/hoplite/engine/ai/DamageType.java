/*
 * Lists the damage kinds an ability can deal. Each kind carries a display name, a description, an
 * overlay name and a color. toString returns the display name, so concatenating a type into a
 * string shows that name instead of the constant.
 */
package com.belrobex.hoplite.engine.ai;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.utility.ColorUtil;

public enum DamageType {

    /**
     * BaseAbility checks for NONE and then skips applying damage to tiles.
     */
    NONE("nothing","does nothing","overlay_none", ColorUtil.fromDegrees(300)),
    RAW("none","nothing","overlay_light",ColorUtil.fromDegrees(0)),
    PROTECT("none","nothing","overlay_light",ColorUtil.fromDegrees(210)),
    SLASH("none","nothing","overlay_light",ColorUtil.fromDegrees(10)),
    PIERCE("none","nothing","overlay_light",ColorUtil.fromDegrees(10)),
    BLUNT("none","nothing","overlay_light", ColorUtil.fromFraction(1f)),
    BASH("none","nothing","overlay_light", ColorUtil.fromFraction(1f)),
    FIRE("fire","bursts into flame","overlay_light",ColorUtil.fromDegrees(0)),
    FROST("frost","glistens with frost","overlay_frost",ColorUtil.fromDegrees(180)),
    ARCANE("arcane","emits a blinding light","overlay_light",ColorUtil.fromDegrees(60));

    /**
     * These fields are public and not final, and each constant exists once, so a change here is
     * seen by every user of that constant.
     */
    public String displayName, description,overlayName;
    public Color color;
    DamageType(String name,String description,String overlayName,Color color){
        this.displayName=name;
        this.description=description;
        this.overlayName=overlayName;
        this.color=color;

    }

    @Override
    public String toString() {
        // RAW, PROTECT, SLASH, PIERCE, BLUNT and BASH all show "none", so use name() to tell them
        // apart.
        return displayName;
    }


}
