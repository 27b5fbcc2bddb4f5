/*
 * Defines a Spear upgrade whose effect gives the player a new SpearPassive flagged to use the
 * player's spear, instead of changing the spear itself. It is instant and excludes the other two
 * lunge upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Spear;
import com.belrobex.hoplite.game.items.Spear.SpearPassive;

public class LungeSwordUpgrade extends Upgrade {

  protected LungeSwordUpgrade() {
    super();
  }

  public static LungeSwordUpgrade create() {
    LungeSwordUpgrade upgrade = new LungeSwordUpgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "LUNGE_SWORD";
    upgrade.choice = UnlockState.create("CHOICE_LUNGE_SWORD", 0, true);
    upgrade.instant = true;
    // Excludes LungeDepthUpgrade and LungeWidthUpgrade, and each of them lists this class back.
    upgrade.exclusiveWith.add(LungeDepthUpgrade.class);
    upgrade.exclusiveWith.add(LungeWidthUpgrade.class);
    upgrade.iconName = "icon_sword";
    upgrade.tier = 3;

    return upgrade;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    // The target is never read. A new passive is built on each call and attached through
    // World.get().player, so each application adds one more passive instance.
    SpearPassive passive = new SpearPassive();
    passive.usesPlayerSpear = true;
    World.get().player.addPassive(passive);
  }

}
