/*
 * Abstract component an entity can use. Subclasses implement use with a payload and a source
 * entity, and may override the null name and icon and the fallback description.
 */
package com.belrobex.hoplite.engine.component;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Entity;

public abstract class Interaction extends Component {
    public Object data = null;
    public boolean triggered = false;

    public CharSequence getName() {
        return null;
    }

    public Drawable getIcon() {
        return null;
    }

    public CharSequence getDescription() {
        return "unknown interaction";
    }

    public abstract boolean use(Object payload, Entity source);
}
