/*
 * Second energy step for the Boots: it raises maximum and current energy by 15 each. It requires
 * LeapEnergy2Upgrade, carries an unlock-state choice, and its priority of 5 keeps it off altars
 * below difficulty 5.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Boots;

public class LeapEnergy3Upgrade extends Upgrade {
    protected LeapEnergy3Upgrade() {}

    public static LeapEnergy3Upgrade create(){
        LeapEnergy3Upgrade result = new LeapEnergy3Upgrade();
        result.targetType = Boots.class;
        result.key = "LEAP_ENERGY3";
        result.choice = UnlockState.create("CHOICE_LEAP_MAX_ENERGY", 0, true);
        result.prerequisites.add(LeapEnergy2Upgrade.class);
        result.priority = 5;
        return result;
    }
    static final int MAX_STAGE = 2;
    static final int[] ENERGY_COSTS = { 15, 10 };

    @Override
    public int getBaseCost() {
        return 1;
    }

    @Override
    public void applyEffect(){
        Player player = World.get().player;
        // Both maximum and current energy rise by 15, so with 30 of 45 energy the player ends with
        // 45 of 60.
        player.energyResource.increaseMax(15);
        player.energyResource.add(15);
    }
}
