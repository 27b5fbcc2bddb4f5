package com.belrobex.hoplite.engine.world;

import com.belrobex.hoplite.engine.tile.TileType;

import java.util.Arrays;

/**
 * Generates the level of a zone into the world.
 */
public abstract class Zone {

    /**
     * The default hexagon of free '.' tiles, with the start '$' in the middle of the first row and
     * the exit '^' in the middle of the last.
     */
    public static final LevelLayout DEFAULT_LAYOUT = createDefaultLayout();
    /** Obstacle tiles: walkers cannot enter lava, flyers can cross it. */
    public static final TileType LAVA = TileType.LAVA;
    public static final TileType FLOOR = TileType.FLOOR;

    protected final transient World world = World.get();

    private static LevelLayout createDefaultLayout() {
        int[] lengths = LevelLayout.defaultRowLengths;
        char[][] cells = new char[lengths.length][];
        for (int row = 0; row < lengths.length; row++) {
            cells[row] = new char[lengths[row]];
            Arrays.fill(cells[row], '.');
        }
        cells[0][lengths[0] / 2] = '$';
        int last = lengths.length - 1;
        cells[last][lengths[last] / 2] = '^';
        return LevelLayout.create(cells);
    }

    /** Builds the level; false when it came out unusable. */
    public abstract boolean generate();
}
