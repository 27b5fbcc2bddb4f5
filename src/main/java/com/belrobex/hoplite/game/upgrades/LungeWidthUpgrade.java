/*
 * Defines a free level 1 Spear upgrade that sets spreadsToNeighbours on the spear's existing
 * spearPassive. It is instant and excludes the other two lunge upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Spear;

public class LungeWidthUpgrade extends Upgrade {

  protected LungeWidthUpgrade() {
    super();
  }

  public static LungeWidthUpgrade create() {
    LungeWidthUpgrade upgrade = new LungeWidthUpgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "LUNGE_WIDTH";
    upgrade.choice = UnlockState.create("CHOICE_LUNGE_WIDTH", 0, true);
    upgrade.instant = true;
    // Excludes the two other lunge variants, and each of them lists this class back.
    upgrade.exclusiveWith.add(LungeDepthUpgrade.class);
    upgrade.exclusiveWith.add(LungeSwordUpgrade.class);
    upgrade.level = 1;
    upgrade.iconName = "icon_curve_up";
    upgrade.tier = 3;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 0;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    // This changes the passive the spear already holds, while LungeSwordUpgrade creates a new one.
    // A null spearPassive would throw NullPointerException here.
    wep.spearPassive.spreadsToNeighbours = true;
  }

}
