/*
 * Configures the first-rank bloodlust passive for boots, built on the player's default passive,
 * with no prerequisites listed.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.game.items.Boots;

public class BloodlustUpgrade extends PassiveUpgrade {
    public BloodlustUpgrade() {
        super(Player.defaultPassive, 1);
        key = "BLOODLUST";
        targetType = Boots.class;
        rank = 1;
        iconName = "icon_blood";
        tier = 3;
    }
}
