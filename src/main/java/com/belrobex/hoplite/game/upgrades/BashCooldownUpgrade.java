/*
 * Defines the free first Buckler cooldown upgrade; create() sets only its target type and key.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashCooldownUpgrade extends Upgrade {

  protected BashCooldownUpgrade() {
    super();
  }

  public static BashCooldownUpgrade create() {
    BashCooldownUpgrade upgrade = new BashCooldownUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_CD";
    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 0;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    // Each application lowers the block ability's cost by one.
    wep.blockAbility.cost--;
  }
}
