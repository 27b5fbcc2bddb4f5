/*
 * Base for selectable choices: each holds a key that selects its localized name and description
 * texts, and a use count that starts at one and grows with addUse. Subclasses can read the use
 * count when building descriptions.
 */
package com.belrobex.hoplite.engine.component.passive;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;

public abstract class Choice {
    public String key;
    protected int uses = 1;

    public final void resetUses() {
        this.uses = 1;
    }

    public final String getDescription() {
        // A choice with zero uses shows an empty description; previewDescription and describeAt
        // skip this check.
        if (this.uses == 0) {
            return "";
        }
        return buildDescription();
    }

    public Drawable getIcon() {
        return null;
    }

    protected String buildDescription() {
        if (this.key == null) {
            return "";
        }
        return Assets.getText("CHOICE_" + key + "_DESC");
    }

    /**
     * Builds the description as it would read with the given number of uses.
     */
    public String describeAt(int newUses) {
        int savedUses = uses;
        uses = newUses;
        String result = buildDescription();
        uses = savedUses;
        return result;
    }

    public String getName() {
        return Assets.getText("CHOICE_" + key + "_NAME");
    }

    public void onSelect(Entity user) { }

    public String previewDescription() {
        // Raises uses by one only while building the text, to show the next level; for example,
        // uses 2 builds the text for 3 and then goes back to 2.
        this.uses++;
        String description = buildDescription();
        this.uses--;
        return description;
    }

    public final void addUse() {
        this.uses++;
    }
}
