/*
 * Defines a Buckler upgrade that points the block ability at its user (TargetMode.SELF) with a
 * RING shape of radius 1. It requires BashConeUpgrade and cannot be taken together with
 * BashCone2Upgrade or BashSelfKnockUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.ai.BaseAbility.TargetMode;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashRingUpgrade extends Upgrade {

  public static BashRingUpgrade create() {
    BashRingUpgrade upgrade = new BashRingUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_RING";
    // Requires BashConeUpgrade. BashCone2Upgrade and BashSelfKnockUpgrade both list this class
    // among their exclusions.
    upgrade.prerequisites.add(BashConeUpgrade.class);
    upgrade.exclusiveWith.add(BashSelfKnockUpgrade.class);
    upgrade.exclusiveWith.add(BashCone2Upgrade.class);
    upgrade.priority = 5;
    upgrade.iconName = "icon_ring";
    upgrade.tier = 2;
    return upgrade;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    BaseAbility ba = wep.blockAbility;
    // BashConeUpgrade is a prerequisite, so its CONE_120 shape is overwritten below. No other Bash
    // upgrade changes targetMode.
    ba.targetMode = TargetMode.SELF;
    ba.shape = AreaShape.RING;
    ba.radius = 1;
  }
}
