/*
 * Defines the level 1 Buckler protection upgrade, which costs 1 and turns on the block ability's
 * shielded flag. BashProtection2Upgrade requires it.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashProtectionUpgrade extends Upgrade {

  protected BashProtectionUpgrade() {
    super();
  }

  public static BashProtectionUpgrade create() {
    BashProtectionUpgrade upgrade = new BashProtectionUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_PROT";
    upgrade.choice = UnlockState.create("CHOICE_BASH_PROT", 0, true);
    upgrade.priority = 2;
    upgrade.level = 1;
    upgrade.iconName = "icon_shield_l1";
    upgrade.tier = 1;
    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    // Only shielded is set here; the invulnerable flag is set by the second step.
    wep.blockAbility.shielded = true;
  }
}
