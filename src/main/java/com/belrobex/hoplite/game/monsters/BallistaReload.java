/*
 * Reload ability of the ballista: using it sets charged, and it scores -1 once charged, otherwise
 * the inherited ray score.
 */
package com.belrobex.hoplite.game.monsters;

import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

class BallistaReload extends Ballista.BallistaRay
{

    final Ballista ballista;

    BallistaReload(Ballista b, Entity e)
    {
        // b.super(e) supplies the enclosing Ballista that the inner BallistaRay class needs.
        b.super(e);
        ballista = b;
    }

    protected boolean canUseOn(Tile t)
    {
        ballista.setCharged(true);
        return true;
    }

    public @Override
    float scoreTile(Tile tile)
    {
        if (ballista.charged)
            return -1;

        return super.scoreTile(tile);
    }

    protected
    void onInit()
    {
        damageType = DamageType.NONE;
    }

}
