/*
 * Defines the level 2 Buckler protection upgrade, which costs 1 and requires
 * BashProtectionUpgrade. Its priority is 5, against 2 for the first step.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashProtection2Upgrade extends Upgrade {

  protected BashProtection2Upgrade() {
    super();
  }

  public static BashProtection2Upgrade create() {
    BashProtection2Upgrade upgrade = new BashProtection2Upgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_PROT2";
    upgrade.prerequisites.add(BashProtectionUpgrade.class);
    // It has its own choice key, separate from the CHOICE_BASH_PROT key used by the first step.
    upgrade.choice = UnlockState.create("CHOICE_BASH_PROT2", 0, true);
    upgrade.priority = 5;
    upgrade.level = 2;
    upgrade.iconName = "icon_shield";
    upgrade.tier = 1;
    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    // Setting a boolean is idempotent, so applying the effect twice gives the same result as
    // applying it once.
    Buckler wep = (Buckler) target;
    // Adds invulnerable next to the shielded flag from BashProtectionUpgrade and does not
    // replace it.
    wep.blockAbility.invulnerable = true;
  }
}
