/*
 * Defines the third Spear throw distance upgrade, which costs 2, requires ThrowDistance2Upgrade
 * and is gated by its own choice unlock state. Its effect adds one to the pierce and staff ranges
 * and to the staff radius. Its text keys switch when the player's weapon uses a BeamAbility.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.BeamAbility;
import com.belrobex.hoplite.game.items.Spear;

public class ThrowDistance3Upgrade extends Upgrade {

  protected ThrowDistance3Upgrade() {
    super();
  }

  public static ThrowDistance3Upgrade create() {
    ThrowDistance3Upgrade upgrade = new ThrowDistance3Upgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "THROW_DIST3";
    // Of the three distance steps, only this one sets a choice in create().
    upgrade.choice = UnlockState.create("CHOICE_THROW_DIST_SUPER", 0, true);
    upgrade.prerequisites.add(ThrowDistance2Upgrade.class);
    upgrade.priority = 5;
    upgrade.iconName = "icon_angle_up_x3";
    upgrade.tier = 0;

    return upgrade;
  }

  @Override
  public int getBaseCost() {
    return 2;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    wep.pierceAbility.maxRange++;
    BaseAbility sa = wep.staffAbility;
    sa.maxRange++;
    sa.radius++;
  }
  
  private boolean hasAltAbility() {
    // a missing player or weapon counts as no alternate ability
    try {
      // Any exception thrown while following this chain, not only a null reference, becomes false,
      // so the default text keys are used.
      return World.get().player.weapon.useAi instanceof BeamAbility;
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public String getDescription() {
    if (hasAltAbility()) {
      return Assets.getText("CHOICE_THROW_DIST3_ALT_DESC");
    } else {
      return Assets.getText("CHOICE_THROW_DIST3_DESC");
    }
  }

  @Override
  public String getName() {
    if (hasAltAbility()) {
      return Assets.getText("CHOICE_THROW_DIST3_ALT_NAME");
    } else {
      return Assets.getText("CHOICE_THROW_DIST3_NAME");
    }
  }

}
