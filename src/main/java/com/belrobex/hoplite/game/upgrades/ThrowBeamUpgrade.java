/*
 * Defines a level 1 Spear throw upgrade, cost 1, that raises the pierce and staff ranges and then
 * switches the spear with becomeStaff. It is instant and excludes the three other throw upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowBeamUpgrade extends Upgrade {

  protected ThrowBeamUpgrade() {
    super();
  }

  public static ThrowBeamUpgrade create() {
    ThrowBeamUpgrade upgrade = new ThrowBeamUpgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "THROW_BEAM";

    // Excludes the three other throw variants, and each of them excludes it.
    upgrade.exclusiveWith.add(ThrowStandardUpgrade.class);
    upgrade.exclusiveWith.add(ThrowFollowUpgrade.class);
    upgrade.exclusiveWith.add(ThrowRecallUpgrade.class);
    upgrade.choice = UnlockState.create("CHOICE_THROW_BEAM", 0, true);
    upgrade.instant = true;
    upgrade.level = 1;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    // These are the same three increments the distance upgrades make, so they stack with them: a
    // staff maxRange of 2 and radius of 1 become 3 and 2.
    wep.pierceAbility.maxRange++;
    BaseAbility sa = wep.staffAbility;
    sa.maxRange++;
    sa.radius++;
    wep.becomeStaff();
  }

}
