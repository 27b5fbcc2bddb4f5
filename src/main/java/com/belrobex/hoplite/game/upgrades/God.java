/*
 * Groups upgrades under named gods that altars draw offers from, with some gods also tied to an
 * item class. Each God puts itself into a static name map when it is built, and the static block
 * then gives each one its upgrade list. Upgrades are stored as classes and turned back into
 * instances through Upgrade.getByClass when they are read. forName looks a god up by name, and
 * AltarZone reads the filler list and the per-god lists when it fills an altar.
 */
package com.belrobex.hoplite.game.upgrades;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.items.Boots;
import com.belrobex.hoplite.game.items.Buckler;
import com.belrobex.hoplite.game.items.Spear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class God {
    /**
     * Static fields initialise in textual order, so this map must come before the God constants;
     * if it were declared below them, their constructors would put into a null map.
     */
    private static final Map<String, God> registry = new HashMap<String, God>();
    public static God filler = new God("FILLER");
    public static God lunge = new God("LUNGE");
    public static God combo =new God("COMBO");
    public static God spear =new God("SPEAR");
    public static God boots =new God("BOOTS");
    public static God buckler =new God("BUCKLER");

    private Class[] upgradeClasses;
    public Class<?extends Entity> itemClass;
    public boolean special;
    public final String name;

    static {
        // Filler has no item class, and its special flag keeps its default of false.
        filler.setUpgrades(Upgrade.HEAL, Upgrade.LEAP_ENERGY,
                Upgrade.LEAP_DIST, Upgrade.LEAP_ENERGY3, Upgrade.LEAP_ENERGY2, Upgrade.BASH_COOLDOWN,
                Upgrade.BASH_CONE, Upgrade.LEAP_ENERGY4, Upgrade.BASH_RING, Upgrade.LUNGE_DEPTH, Upgrade.THROW_DISTANCE, Upgrade.THROW_DISTANCE3,
                Upgrade.HEAL, Upgrade.LUNGE_WIDTH, Upgrade.HEART, Upgrade.RECYCLE,
                Upgrade.ZEUS_AGILITY, Upgrade.BASH_PROTECTION,Upgrade.FORTITUDE2, Upgrade.LEAP_ENERGY3,        Upgrade.BLOODLUST, Upgrade.BLOODLUST2, Upgrade.BLOODLUST3
        );
        lunge.setUpgrades(Upgrade.LUNGE_DEPTH, Upgrade.LUNGE_WIDTH, Upgrade.LUNGE_SWORD );
        lunge.special = true;
        combo.setUpgrades(Upgrade.HEART, Upgrade.RECYCLE, Upgrade.ZEUS_AGILITY );
        combo.special = true;
        spear.setUpgrades(Upgrade.THROW_FOLLOW, Upgrade.THROW_RECALL, Upgrade.THROW_BEAM);
        spear.itemClass = Spear.class;
        spear.special = true;
        boots.setUpgrades(Upgrade.LEAP_STRIKE, Upgrade.LEAP_STUN, Upgrade.LEAP_SWIFT, Upgrade.LEAP_DIST);
        boots.itemClass = Boots.class;
        boots.special = true;
        buckler.setUpgrades(Upgrade.BASH_COOLDOWN, Upgrade.LEAP_DIST, Upgrade.BASH_RING, Upgrade.BASH_PROTECTION);
        buckler.itemClass = Buckler.class;
        buckler.special = true;

    }


    //region Basics
    public God(String key){
        // Every God registers itself under its key, so a second God with the same key replaces the
        // first in the map.
        this.name = key;
        registry.put(key, this);
    }

    /**
     * Returns null for an unknown key, after logging a warning, so callers must handle null.
     */
    public static God forName(String key){
        God result = registry.get(key);
        if (result == null){
            Log2.warn("missing god: " + key);
        }
        return result;
    }

    public Class[] getUpgradeClasses() {
        return upgradeClasses;
    }

    /**
     * Builds a new list on each call by resolving each stored class to its instance, keeping the
     * set order; fails if no upgrades were ever set.
     */
    public List<Upgrade> getUpgrades() {
        List<Upgrade> result = new ArrayList<Upgrade>();
        for (Class c : upgradeClasses){
            result.add( Upgrade.getByClass(c) );
        }
        return result;
    }

    /**
     * Only the runtime class of each given upgrade is kept, in argument order; getUpgrades later
     * maps each class back to an instance.
     */
    public void setUpgrades(Upgrade... upgrades) {
        upgradeClasses = new Class[upgrades.length];
        int i = 0;
        for (Upgrade each : upgrades){
            upgradeClasses[i++] = each.getClass();
        }
    }
    /**
     * Keeps the passed array itself, so later changes the caller makes to that array show through
     * here.
     */
    public void setUpgradeClasses(Class<?extends Upgrade>... upgradeClasses){
        this.upgradeClasses = upgradeClasses;
    }


    //endregion
}
