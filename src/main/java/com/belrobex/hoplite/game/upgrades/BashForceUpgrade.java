/*
 * Defines the free first Buckler force upgrade, which raises the block ability's force and is
 * required by BashForce2Upgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashForceUpgrade extends Upgrade {

  boolean enabled;

  protected BashForceUpgrade() {
    super();
  }

  public static BashForceUpgrade create() {
    BashForceUpgrade upgrade = new BashForceUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_FORCE";
    upgrade.iconName = "icon_angle_up";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 0;
  }

  @Override
  protected void doEffectOnTarget(Entity target) {
    // The cast relies on the upgrade being applied only to bucklers, which matches the targetType
    // set in create().
    Buckler wep = (Buckler) target;
    {
      // Each application makes the bash push one tile further.
      wep.blockAbility.force++;
    }
  }

}
