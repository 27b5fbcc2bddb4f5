/*
 * Configures the fourth-rank boots passive built on the player's default passive, which lists the
 * third-rank bloodlust upgrade as its only prerequisite.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.game.items.Boots;

public class BloodlustLevel4Upgrade extends PassiveUpgrade {
    public BloodlustLevel4Upgrade() {
        super(Player.defaultPassive, 1);
        key = "BLOODLUST4";
        targetType = Boots.class;
        rank = 4;
        prerequisites.add(Bloodlust3Upgrade.class);
        priority = 7;
        iconName = "icon_blood_l3";
        tier = 3;
    }
}
