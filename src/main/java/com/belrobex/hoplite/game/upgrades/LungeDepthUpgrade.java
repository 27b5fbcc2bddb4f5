/*
 * Defines a level 1 Spear upgrade that turns the lunge ability into a ray from the user and
 * lengthens it by one. It is instant and excludes both other lunge upgrades.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.BaseAbility.AreaShape;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Spear;

public class LungeDepthUpgrade extends Upgrade {

  protected LungeDepthUpgrade() {
    super();
  }

  public static LungeDepthUpgrade create() {
    LungeDepthUpgrade upgrade = new LungeDepthUpgrade();
    upgrade.targetType = Spear.class;
    upgrade.key = "LUNGE_DEPTH";
    upgrade.instant = true;
    // Excludes the two other lunge variants, and each of them lists this class back.
    upgrade.exclusiveWith.add(LungeSwordUpgrade.class);
    upgrade.exclusiveWith.add(LungeWidthUpgrade.class);
    upgrade.level = 1;
    upgrade.iconName = "icon_arrow_up";
    upgrade.tier = 3;
    return upgrade;
  }

  @Override
  public void doEffectOnTarget(Entity target) {
    Spear wep = (Spear) target;
    BaseAbility lunge = wep.lungeAbility;
    lunge.shape = AreaShape.RAY_FROM_USER;
    // The radius is incremented, not assigned, so it adds to whatever the lunge already has; for
    // example, 1 becomes 2. The shape assignment above gives the same result on every call.
    lunge.radius++;
  }

}
