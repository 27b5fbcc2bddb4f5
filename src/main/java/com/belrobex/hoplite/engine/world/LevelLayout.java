/*
 * Holds the characters of each level row together with the grid column where that row starts,
 * which HexBoard uses to place them.
 */
package com.belrobex.hoplite.engine.world;

/** Layout of tile characters per row, with the starting column of each row. */
public class LevelLayout {

    /**
     * Row r spans columns defaultOffsets[r] to defaultOffsets[r]+defaultRowLengths[r]-1. Widths
     * run from 7 up to 11 and back.
     */
    public static int[] defaultOffsets = new int[]{
            2, 1, 1, 0, 0, 0, 1, 1, 2
    };
    public static int[] defaultRowLengths = new int[]{
            7, 8, 9, 10, 11, 10, 9, 8, 7
    };

    public int[] offsets;

    public char[][] cells;

    private LevelLayout() {
    }

    public static LevelLayout fromChars(char[][] in) {
        return create(in);
    }

    public static LevelLayout create(char[][] cells) {
        LevelLayout result = new LevelLayout();
        result.cells = cells;
        result.offsets = defaultOffsets;
        return result;
    }
    public static LevelLayout fromStrings(String[] in) {
        return null;
    }
}
