/*
 * Defines the level 2 Boots leap upgrade, which costs 2 and calls enableBonusTurn on the boots'
 * energy ability. LeapStrikeUpgrade and LeapStunUpgrade do not list each other, so this is the
 * only leap upgrade that both of them exclude.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Boots;

public class LeapSwiftUpgrade extends Upgrade {

  /**
   * The body is empty, but the superclass's no-argument constructor still runs implicitly.
   */
  protected LeapSwiftUpgrade() {

  }

  public static LeapSwiftUpgrade create() {
    LeapSwiftUpgrade upgrade = new LeapSwiftUpgrade();
    upgrade.targetType = Boots.class;
    upgrade.key = "LEAP_SWIFT";
    upgrade.choice = UnlockState.create("CHOICE_LEAP_SWIFT", 0, true);
    upgrade.instant = true;
    // Excludes both other leap variants. LeapStrikeUpgrade and LeapStunUpgrade each list this class
    // back.
    upgrade.exclusiveWith.add(LeapStrikeUpgrade.class);
    upgrade.exclusiveWith.add(LeapStunUpgrade.class);
    upgrade.level = 2;
    upgrade.iconName = "icon_energy";
    upgrade.tier = 2;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 2;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Boots boots = (Boots) target;
    boots.energyAbility.enableBonusTurn();
  }

}
