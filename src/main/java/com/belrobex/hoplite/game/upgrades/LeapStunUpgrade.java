/*
 * Defines the level 2 Boots leap upgrade, which costs 2 and calls enableBash on the boots' energy
 * ability. It is instant and excludes LeapSwiftUpgrade.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Boots;

public class LeapStunUpgrade extends Upgrade {

  protected LeapStunUpgrade() {
    super();
  }

  public static LeapStunUpgrade create() {
    LeapStunUpgrade upgrade = new LeapStunUpgrade();
    upgrade.targetType = Boots.class;
    upgrade.key = "LEAP_STUN";
    upgrade.instant = true;
    // Excludes LeapSwiftUpgrade, which lists this class back.
    upgrade.exclusiveWith.add(LeapSwiftUpgrade.class);
    // Unlike LeapStrikeUpgrade and LeapSwiftUpgrade, create() here assigns no choice unlock state.
    upgrade.level = 2;
    upgrade.iconName = "icon_star";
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
    boots.energyAbility.enableBash();
  }

}
