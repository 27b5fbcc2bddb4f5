/*
 * Last energy step for the Boots: it raises maximum and current energy by 10 each. It requires
 * LeapEnergy3Upgrade, and its priority of 7 keeps it off altars below difficulty 7. Its name
 * reuses the CHOICE_LEAP_ENERGY3_DESC text.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Boots;

public class LeapEnergy4Upgrade extends Upgrade {
    protected LeapEnergy4Upgrade(){ }
    public static LeapEnergy4Upgrade create(){
        LeapEnergy4Upgrade result = new LeapEnergy4Upgrade();
        result.targetType = Boots.class;
        result.key = "LEAP_ENERGY4";
        result.prerequisites.add(LeapEnergy3Upgrade.class);
        result.priority = 7;
        return result;
    }

    @Override
    public String getName() {
        return Assets.getText("CHOICE_LEAP_ENERGY3_DESC");
    }

    @Override
    public int getBaseCost() {
        return 1;
    }

    @Override
    public void applyEffect(){
        Player player = World.get().player;
        player.energyResource.increaseMax(10);
        player.energyResource.add(10);
    }
}
