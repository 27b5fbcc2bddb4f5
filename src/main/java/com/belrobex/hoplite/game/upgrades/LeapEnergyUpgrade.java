/*
 * Defines a Boots upgrade whose effect acts on the player's energy pool, reached through
 * World.get(), rather than on the boots.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Boots;

public class LeapEnergyUpgrade extends Upgrade {

  protected LeapEnergyUpgrade() {
    super();
  }

  public static LeapEnergyUpgrade create() {
    LeapEnergyUpgrade upgrade = new LeapEnergyUpgrade();
    upgrade.targetType = Boots.class;
    upgrade.key = "LEAP_ENERGY";
    return upgrade;
  }

  @Override
  public void applyEffect() {
    Player player = World.get().player;
    player.energyResource.increaseMax(20);
    // The maximum is raised before the energy is added, and both grow by 20. For example, 50 of
    // 100 becomes 70 of 120.
    player.energyResource.add(20);
  }
}
