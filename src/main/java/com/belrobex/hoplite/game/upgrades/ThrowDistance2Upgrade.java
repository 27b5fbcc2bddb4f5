/*
 * Defines the second Spear throw distance upgrade, which costs 1 and requires
 * ThrowDistanceUpgrade. Its effect lengthens both the pierce and staff abilities. Its name and
 * description choose their text key by whether the player's weapon currently uses a BeamAbility.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowDistance2Upgrade extends Upgrade {

  protected ThrowDistance2Upgrade() {
    super();
  }

  public static ThrowDistance2Upgrade create() {
    ThrowDistance2Upgrade upgrade = new ThrowDistance2Upgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "THROW_DIST2";
    upgrade.prerequisites.add(ThrowDistanceUpgrade.class);
    upgrade.priority = 3;
    upgrade.iconName = "icon_angle_up_x2";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 1;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    // Both abilities are raised so the extra reach applies whichever one the spear uses. The three
    // distance steps together add 3; for example, a pierce maxRange of 2 becomes 5.
    wep.pierceAbility.maxRange++;
    BaseAbility sa = wep.staffAbility;
    sa.maxRange++;
    sa.radius++;
  }
  
  /**
   * This is checked on every call rather than cached, so the text follows the weapon the player
   * holds at that moment.
   */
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
    if (hasAltAbility()) {
      return Assets.getText("CHOICE_THROW_DIST2_ALT_NAME");
    } else {
      return Assets.getText("CHOICE_THROW_DIST2_NAME");
    }
  }

}
