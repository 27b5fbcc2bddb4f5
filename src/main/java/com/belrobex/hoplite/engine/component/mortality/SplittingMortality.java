package com.belrobex.hoplite.engine.component.mortality;

import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.monsters.Slime;

public class SplittingMortality extends Mortality {
    BoundedCounter healthBar;
    final int maxHealth;

    protected SplittingMortality() {
        super();
        this.maxHealth = 3;
        this.healthBar = new BoundedCounter(3, 3);
    }

    @Override
    public void heal(int amount) {
        healthBar.add(amount);
    }

    @Override
    public void takeDamage(int amount, Entity source) {
        // Damage subtracts in full through setHealth, which resizes the sprite or kills. If health
        // remains, a slime of the remaining size is spawned on the tile createNothing returns and
        // slid over from this one's origin. Nothing spawns when no tile is found.
        setHealth(healthBar.getCurrent() - amount);
        entity.forceMindIdle();
        if (!healthBar.isEmpty()) {
            Tile origin = entity.getOrigin();
            Tile newLocation = Slime.createNothing(origin);
            if (newLocation != null) {
                Log2.log(this, "new slime at " + newLocation);
                Slime.createSlimeOfSize(newLocation, healthBar.getCurrent())
                        .tweenNoCallback(origin, newLocation, Movement.MoveType.LINEAR);
            } else {
                Log2.log(this, "couldn't make new slime");
            }
        }
    }

    public BoundedCounter getHealthBar() {
        return healthBar;
    }

    /**
     * Sets health and the matching sprite, for example 2 gives "mon_slime2". A value of 0 or less
     * kills instead.
     */
    void setHealth(int current) {
        healthBar.setValue(current);
        if (current > 0) {
            entity.graphic.setSpriteAndColor("mon_slime" + current, ColorUtil.fromHue(120));
        } else {
            entity.finishDeath();
        }
    }

    public SplittingMortality(Entity entity, int health) {
        super(entity);
        this.maxHealth = 3;
        // The cap is always 3, matching maxHealth, whatever health is passed.
        this.healthBar = new BoundedCounter(3, 3);
        setHealth(health);
    }
}
