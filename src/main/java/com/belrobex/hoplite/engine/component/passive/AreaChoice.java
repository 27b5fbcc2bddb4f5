/*
 * Choice checked against a user, a target and a move between two tiles; by default getTargets
 * returns a new empty list.
 */
package com.belrobex.hoplite.engine.component.passive;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

import java.util.ArrayList;
import java.util.List;

public abstract class AreaChoice extends Choice {
    public abstract boolean canApply(Entity user, Entity target, Tile from, Tile to);

    public List<Tile> getTargets(Entity user, Entity target, Tile from, Tile to) {
        return new ArrayList<>();
    }
}
