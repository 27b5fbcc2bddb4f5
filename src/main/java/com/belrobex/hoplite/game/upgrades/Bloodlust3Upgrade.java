/*
 * The rank 3 step of the same Player.defaultPassive wrapper, requiring Bloodlust2Upgrade; getName
 * renders the passive's text at rank 3.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.game.items.Boots;

public class Bloodlust3Upgrade extends PassiveUpgrade {

  public Bloodlust3Upgrade() {
    super(Player.defaultPassive, 1);
    key = "BLOODLUST3";
    targetType = Boots.class;
    rank = 3;
    prerequisites.add(Bloodlust2Upgrade.class);
    priority = 5;
    iconName = "icon_blood_l2";
    tier = 3;
  }

}
