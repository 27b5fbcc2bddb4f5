/*
 * Defines the level 1 Boots leap upgrade, which costs 1 and calls enableLeapOverUnits on the
 * boots' energy ability. It is instant and cannot be taken together with LeapSwiftUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Boots;

public class LeapStrikeUpgrade extends Upgrade {

  /**
   * The body is empty, but Java still calls the superclass's no-argument constructor implicitly.
   */
  protected LeapStrikeUpgrade() {

  }

  public static LeapStrikeUpgrade create() {
    LeapStrikeUpgrade upgrade = new LeapStrikeUpgrade();
    upgrade.targetType = Boots.class;
    upgrade.key = "LEAP_STRIKE";
    upgrade.choice = UnlockState.create("CHOICE_LEAP_STRIKE", 0, true);
    upgrade.priority = 5;
    upgrade.instant = true;
    // Excludes LeapSwiftUpgrade, which lists this class back, so only one of the two can be
    // taken.
    upgrade.exclusiveWith.add(LeapSwiftUpgrade.class);
    upgrade.level = 1;
    upgrade.iconName = "icon_sword";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    // A non-Boots target throws ClassCastException at this cast.
    Boots boots = (Boots) target;
    boots.energyAbility.enableLeapOverUnits();
  }

}
