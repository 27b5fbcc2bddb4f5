/*
 * Fires the ballista: using it clears charged and deals 1 damage to each entity that
 * entitiesAffected returns for the tile. It scores 999 when charged and -1 otherwise.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

class BallistaShot extends Ballista.BallistaRay
{

    final Ballista ballista;

    BallistaShot(Ballista b, Entity e)
    {
        b.super(e);
        ballista = b;
    }

    protected boolean canUseOn(Tile t)
    {
        ballista.setCharged(false);

        for (Entity e : entitiesAffected(t))
        {
            e.takeDamage(1, user);
        }

        return true;
    }

    public @Override
    float scoreTile(Tile tile)
    {
        if (ballista.charged)
            return 999;

        return -1;
    }

}
