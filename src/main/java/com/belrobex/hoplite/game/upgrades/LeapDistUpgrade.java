/*
 * An instant, tier-1 upgrade for the Boots that costs 1 and adds one to the maximum range of the
 * ability the boots use.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.game.items.Boots;

public class LeapDistUpgrade extends Upgrade {
    protected LeapDistUpgrade() { }
    public static LeapDistUpgrade create(){
        LeapDistUpgrade result = new LeapDistUpgrade();
        result.targetType = Boots.class;
        result.key ="LEAP_DIST";
        result.instant = true;
        result.level = 1;
        result.iconName = "icon_angle_up_x2";
        result.tier = 1;
        return result;
    }

    @Override
    public int getBaseCost() {
        return 1;
    }

    @Override
    public void doEffectOnTarget(Entity boots){
        BaseAbility ai = ((Boots)boots).useAi;
        if (ai != null){  ai.maxRange++; }
    }

}
