/*
 * Defines the second Buckler cooldown upgrade, which costs 1 and requires BashCooldownUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashCooldown2Upgrade extends Upgrade {

  protected BashCooldown2Upgrade() {
    super();
  }

  public static BashCooldown2Upgrade create() {
    BashCooldown2Upgrade upgrade = new BashCooldown2Upgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_CD2";
    upgrade.prerequisites.add(BashCooldownUpgrade.class);
    upgrade.choice = UnlockState.create("CHOICE_BASH_CD", 0, true);
    upgrade.priority = 3;
    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    // This lowers the block ability's cost by one more, on top of BashCooldownUpgrade. For
    // example, a cost of 3 becomes 2 after the first upgrade and 1 after this one.
    wep.blockAbility.cost--;
  }
}
