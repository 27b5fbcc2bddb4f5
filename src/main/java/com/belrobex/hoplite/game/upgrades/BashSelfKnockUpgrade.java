/*
 * Defines a tier 3 Buckler upgrade that turns on the block ability's knockback flag. It has no
 * prerequisites and no getBaseCost override, and it cannot be taken together with BashRingUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashSelfKnockUpgrade extends Upgrade {

  protected BashSelfKnockUpgrade() {
    super();
  }

  public static BashSelfKnockUpgrade create() {
    BashSelfKnockUpgrade upgrade = new BashSelfKnockUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_SELF_KNOCK";
    // Excludes BashRingUpgrade, which lists this class back.
    upgrade.exclusiveWith.add(BashRingUpgrade.class);
    upgrade.choice = UnlockState.create("CHOICE_BASH_SELF_KNOCK", 0, true);
    upgrade.priority = 2;
    upgrade.iconName = "icon_arrow_down";
    upgrade.tier = 3;
    return upgrade;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    // This is a plain flag assignment, so applying it again changes nothing further.
    wep.blockAbility.knockback = true;
  }
}
