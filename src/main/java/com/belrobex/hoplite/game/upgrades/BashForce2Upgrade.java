/*
 * Defines the second Buckler force upgrade, which costs 1, requires BashForceUpgrade and shares
 * tier 0 with it.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;
import com.belrobex.hoplite.engine.common.UnlockState;

public class BashForce2Upgrade extends Upgrade {

  protected BashForce2Upgrade() {
    super();
  }

  public static BashForce2Upgrade create() {
    BashForce2Upgrade upgrade = new BashForce2Upgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_FORCE2";
    upgrade.prerequisites.add(BashForceUpgrade.class);
    upgrade.choice = UnlockState.create("CHOICE_BASH_FORCE", 0, true);
    upgrade.priority = 3;
    upgrade.iconName = "icon_angle_up_x2";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  protected void doEffectOnTarget(Entity target) {
    // A non-Buckler target throws ClassCastException here. A null target passes the cast but
    // throws NullPointerException when the field is read.
    Buckler wep = (Buckler) target;
    {
      // Stacks with BashForceUpgrade, so owning both raises block force by two, e.g. 1 to 3.
      wep.blockAbility.force++;
    }
  }

}
