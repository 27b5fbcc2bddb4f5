/*
 * Unpushable body: move does nothing and tryPush always fails, so a PushingBody that is not shoved
 * crushes it.
 */
package com.belrobex.hoplite.engine.component.body;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class StaticBody extends FlyingBody {
    protected StaticBody() {}

    @Override
    public void move(Tile pushFrom, int power) {

    }

    @Override
    protected boolean tryPush(int dir, boolean shoved) {
        return false;
    }

    public StaticBody(Entity owner, boolean active) {
        super(owner, active);

        // Grounded only when inactive.
        this.grounded = !active;
    }
}
