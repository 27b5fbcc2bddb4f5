/*
 * Defines the free first Buckler cone upgrade, which turns the block ability into a 120-degree
 * cone with radius 1. It has no prerequisites of its own, and both BashCone2Upgrade and
 * BashRingUpgrade require it.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Buckler;

public class BashConeUpgrade extends Upgrade {

  protected BashConeUpgrade() {
    super();
  }

  public static BashConeUpgrade create() {
    BashConeUpgrade upgrade = new BashConeUpgrade();
    upgrade.targetType = Buckler.class;
    upgrade.key = "BASH_CONE";
    upgrade.iconName = "icon_curve_up";
    upgrade.tier = 2;
    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 0;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    // A target that is not a Buckler throws ClassCastException at this cast.
    Buckler wep = (Buckler) target;
    BaseAbility ba = wep.blockAbility;
    ba.shape = AreaShape.CONE_120;
    ba.radius = 1;
  }
}
