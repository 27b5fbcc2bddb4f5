/*
 * Defines the free first Spear throw distance upgrade, which ThrowDistance2Upgrade requires. Its
 * effect adds one to the pierce ability's maxRange and to the staff ability's maxRange and radius.
 * getName and getDescription each pick between two text keys based on hasAltAbility.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowDistanceUpgrade extends Upgrade {

  protected ThrowDistanceUpgrade() {
    super();
  }

  public static ThrowDistanceUpgrade create() {
    ThrowDistanceUpgrade upgrade = new ThrowDistanceUpgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "THROW_DIST";
    upgrade.iconName = "icon_angle_up";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 0;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    wep.pierceAbility.maxRange++;
    // Both abilities are changed on every call, whichever one the weapon is using at the time.
    BaseAbility sa = wep.staffAbility;
    sa.maxRange++;
    sa.radius++;
  }
  
  private boolean hasAltAbility() {
    // a missing player or weapon counts as no alternate ability
    try {
      return World.get().player.weapon.useAi instanceof BeamAbility;
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public String getDescription() {
    if (hasAltAbility()) {
      return Assets.getText("CHOICE_THROW_DIST_ALT_DESC");
    } else {
      return Assets.getText("CHOICE_THROW_DIST_DESC");
    }
  }

  @Override
  public String getName() {
    // The player's weapon is read again on each call, so the returned name changes if the weapon's
    // useAi changes between calls.
    if (hasAltAbility()) {
      return Assets.getText("CHOICE_THROW_DIST_ALT_NAME");
    } else {
      return Assets.getText("CHOICE_THROW_DIST_NAME");
    }
  }

}
