/*
 * Energy upgrade for the Boots: it raises the player's maximum energy by 15 and also adds 15
 * current energy, so the gain is usable at once. It needs LeapEnergyUpgrade taken first, and its
 * priority of 3 makes AltarZone.isExcluded hold it back while difficulty is below 3.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Boots;

public class LeapEnergy2Upgrade extends Upgrade {
    protected LeapEnergy2Upgrade(){ }
    public static LeapEnergy2Upgrade create(){
        LeapEnergy2Upgrade result = new LeapEnergy2Upgrade();
        result.targetType = Boots.class;
        result.key = "LEAP_ENERGY2";
        result.prerequisites.add(LeapEnergyUpgrade.class);
        result.priority = 3;
        return result;
    }

    @Override
    public String getName() {
        // The display name comes from the CHOICE_LEAP_ENERGY_DESC text key rather than from a name
        // key.
        return Assets.getText("CHOICE_LEAP_ENERGY_DESC");
    }

    @Override
    public int getBaseCost() {
        return 1;
    }

    @Override
    public void applyEffect(){
        Player player = World.get().player;
        player.energyResource.increaseMax(15);
        player.energyResource.add(15);
    }
}
