/*
 * Wraps Player.defaultPassive as a Boots upgrade at rank 2 and cost 1; it requires
 * BloodlustUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.game.items.Boots;

public class Bloodlust2Upgrade extends PassiveUpgrade {

  public Bloodlust2Upgrade() {
    super(Player.defaultPassive, 1);
    // This runs after super(), so it replaces the passive's own key that the PassiveUpgrade
    // constructor copied in.
    key = "BLOODLUST2";
    targetType = Boots.class;
    rank = 2;
    prerequisites.add(BloodlustUpgrade.class);
    choice = UnlockState.create("CHOICE_LEAP_ENERGY_REGEN", 0, true);
    priority = 3;
    iconName = "icon_blood_l1";
    tier = 3;
  }

}
