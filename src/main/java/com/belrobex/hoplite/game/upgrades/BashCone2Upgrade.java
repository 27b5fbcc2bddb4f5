/*
 * Defines a Buckler upgrade that turns the block ability into a 120-degree cone with radius 2.
 * create() fills in the metadata, and doEffectOnTarget rewrites the shape and radius of the
 * buckler's block ability.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashCone2Upgrade extends Upgrade {

    public static BashCone2Upgrade create() {
      BashCone2Upgrade upgrade = new BashCone2Upgrade();
      upgrade.targetType = Buckler.class;
      upgrade.key = "BASH_CONE2";
      // Requires BashConeUpgrade and excludes BashRingUpgrade, which lists this class back.
      upgrade.prerequisites.add(BashConeUpgrade.class);
      upgrade.exclusiveWith.add(BashRingUpgrade.class);
      upgrade.choice = UnlockState.create("CHOICE_BASH_CONE2", 0, true);
      upgrade.priority = 5;
      upgrade.iconName = "icon_curve_up_x2";
      upgrade.tier = 2;
      return upgrade;
    }

  @Override
  public void doEffectOnTarget(Entity target) {
    Buckler wep = (Buckler) target;
    BaseAbility ba = wep.blockAbility;
    ba.shape = AreaShape.CONE_120;
    // The radius is assigned, not incremented, so repeat calls leave it at 2. A later run of
    // BashConeUpgrade's effect would set it back to 1.
    ba.radius = 2;
    }
}
