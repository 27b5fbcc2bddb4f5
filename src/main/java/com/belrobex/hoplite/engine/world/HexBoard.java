/*
 * Builds a 9-row by 11-column grid of hex tiles, links each tile to its neighbours, and then marks
 * which tiles belong to the level using a character layout or a default hexagon shape. It then
 * sorts those tiles by screen height for drawing. build runs these steps in a fixed order: tiles
 * must exist before linking, and allTiles must be filled before it is sorted and handed to the
 * shared pathfinder. allTiles is static, so every board shares it and each build clears it.
 * freeTiles holds the tiles marked '.', which later placement calls use up. The lookup methods
 * turn screen points, cube coordinates and axial coordinates into grid tiles.
 */
package com.belrobex.hoplite.engine.world;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Board containing set of hex tiles. The entire cluster of hexagons. */
public class HexBoard {
    final static boolean DEBUG = false;
    /**
     * Holds only the tiles inside the level shape, not every grid cell. Rendering and the
     * pathfinder both iterate it.
     */
    public static List<Tile> allTiles = new ArrayList<>();// Tiles currently on the board
    private final World world;
    private final int rows;
    private final int cols;
    private final Tile[][] grid;
    /**
     * Filled only by '.' characters in a layout, so the default layout leaves it empty.
     */
    public transient List<Tile> freeTiles = new ArrayList<Tile>();
    public transient Tile startTile;
    public transient Tile exitTile;
    LevelMode mode;

    private HexBoard(World world, int rows, int cols) {
        this.world = world;
        this.rows = rows;
        this.cols = cols;
        this.grid = new Tile[rows][cols];
    }

    public void setMode(LevelMode mode) {
        this.mode = mode;
    }

    public static HexBoard build(World world, LevelLayout layout) {
        // The fixed size fits the default tables, which have 9 rows and a widest row of 11 columns
        // starting at column 0.
        HexBoard board = new HexBoard(world, 9, 11);
        board.createTiles();
        board.linkNeighbours();
        board.applyLayout(layout);
        board.sortTiles();
        world.camera.setEnabled(true);
        // The pathfinder gets the static list itself, after sorting.
        TilePathfinder.INSTANCE.setTiles(allTiles);
        return board;
    }

    private void createTiles() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Tile tile = new Tile(row, col);
                grid[row][col] = tile;
                tile.refresh();
                tile.setVisible(true);
            }
        }
    }

    /** Links each tile to its six neighbours using offset coords.
     *
     * Odd rows are shifted, so the column of a diagonal neighbour depends on the row's parity.
     * */
    private void linkNeighbours() {
        for (int row = 0; row < rows; row++) {
            // For an even row the offset is 0 and nextOffset is 1, and an odd row is the reverse.
            // For example, tile (2,3) links upward to (3,3) and (3,2), while tile (3,3) links
            // upward to (4,4) and (4,3).
            int offset = row % 2;
            int nextOffset = (row + 1) % 2;
            for (int col = 0; col < cols; col++) {

                // This only logs, and the links below are still added.
                if (grid[row][col].adjacent.isEmpty() == false) {
                    Log2.log(this,"already has neighbours");
                }
                // Slots 0 to 5 hold east, row+1 right, row+1 left, west, row-1 left and row-1
                // right. At the grid edge a slot stays null, and that tile's adjacent list has
                // fewer than six entries.
                if (col + 1 < cols) {// E
                    grid[row][col].adjacent.add(grid[row][col + 1]); // Right
                    grid[row][col].neighbors[0] = grid[row][col + 1];
                }
                if (row + 1 < rows && col + offset < cols) { // ane
                    grid[row][col].adjacent.add(grid[row + 1][col + offset]);
                    grid[row][col].neighbors[1] = grid[row + 1][col + offset];
                }
                if (row + 1 < rows && col - nextOffset >= 0) { // anw
                    grid[row][col].adjacent.add(grid[row + 1][col - nextOffset]);
                    grid[row][col].neighbors[2] = grid[row + 1][col - nextOffset];
                }
                if (col - 1 >= 0) {// W
                    grid[row][col].adjacent.add(grid[row][col - 1]); // Left
                    grid[row][col].neighbors[3] = grid[row][col - 1];
                }
                if (row - 1 >= 0 && col - nextOffset >= 0) {// bnw
                    grid[row][col].adjacent.add(grid[row - 1][col - nextOffset]);
                    grid[row][col].neighbors[4] = grid[row - 1][col - nextOffset];
                }
                if (row - 1 >= 0 && col + offset < cols) {// bne
                    grid[row][col].adjacent.add(grid[row - 1][col + offset]);
                    grid[row][col].neighbors[5] = grid[row - 1][col + offset];
                }
            }
        }
    }


    private void applyLayout(LevelLayout layout) {
        // Both lists are emptied first so that a rebuild does not add to earlier contents.
        freeTiles.clear();
        allTiles.clear();
        if (layout != null) {
            int row = 0;
            for (char[] line : layout.cells) {
                // Character i of layout row r lands in grid column offsets[r]+i. For example, row
                // 0 with offset 2 and 7 characters covers columns 2 to 8.
                int col = layout.offsets[row];
                for (int i = 0; i < layout.cells[row].length; i++) {
                    Tile tile = grid[row][col];
                    applyChar(tile, line[i], layout);
                    allTiles.add(tile);
                    col++;
                }
                row++;
            }
        } else {
            // Without a layout, every tile in the default shape becomes floor. For example, row 4
            // has offset 0 and length 11, so it covers columns 0 to 10.
            for (int row = 0; row < rows; row++) {
                int c = LevelLayout.defaultOffsets[row];
                int end = LevelLayout.defaultRowLengths[row] + c;
                for (int col = c; col < end; col++) {
                    Tile tile = grid[row][col];
                    tile.setType(TileType.FLOOR);
                    allTiles.add(tile);
                }
            }
        }
    }

    private void sortTiles() {
        Collections.sort(allTiles, new Comparator<Tile>() {
            @Override
            public int compare(Tile tile1, Tile tile2) {
                // Arguments are swapped so the sort is descending by pixel Y, and tiles lower in
                // the list draw over earlier ones.
                return Float.compare(tile2.getPixelY(), tile1.getPixelY());
            }
        });
    }


    /**
     * Takes free tiles of the given type, each group a line spreading out from a random free tile.
     */
    public List<Tile> takeFreeTiles(int count, int length, TileType type) {
        List<Tile> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each of the count lines starts at a random free tile. A null tile ends the whole
            // method and returns what has been taken so far.
            Tile t = TileUtils.pickRandom(freeTiles);
            for (int j = 0; j < length; j++) {
                if (t == null) {
                    Log2.log(this, "no tiles left");
                    return list;
                }
                freeTiles.remove(t);
                t.setType(type);
                list.add(t);
                // The line continues to a random neighbour, but it stops early if that neighbour
                // is not free. A line can therefore be shorter than length.
                t = TileUtils.pickRandom(t.getAdjacent());
                if (freeTiles.contains(t) == false)
                    break;
            }
        }
        return list;
    }

    public void clearAround(Tile tile) {
        // The tile and all its neighbours become floor and leave the free pool, so takeFreeTiles
        // will not pick them.
        freeTiles.remove(tile);
        tile.setType(TileType.FLOOR);
        for (Tile tile2 : tile.getAdjacent()) {
            tile2.setType(TileType.FLOOR);
            freeTiles.remove(tile2);
        }
    }

    /** return the closest hex to cube coords x y z*/
    public Tile roundToTile(float x, float y, float z) {

        // Each coordinate is rounded, and the one with the largest rounding error is rebuilt from
        // the other two so the sum stays zero. For example, (0.4, 0.3, -0.7) rounds to (0, 0, -1).
        // x has the largest error, 0.4, so rx becomes 1.
        int rx = Math.round(x);
        int ry = Math.round(y);
        int rz = Math.round(z);

        float x_diff = Math.abs(x - rx);
        float y_diff = Math.abs(y - ry);
        float z_diff = Math.abs(z - rz);

        if ((x_diff > y_diff) && (x_diff > z_diff)) {
            rx = -ry - rz;
        } else if (y_diff > z_diff) {
            ry = -rx - rz;
        }
        // note: this would set rz but we don't care
        return tileAxial(rx, ry);
    }

    public Tile tileFromIndex(int index) {
        // The index packs the row times 100 plus the column, so 305 gives row 3, column 5.
        int r = index / 100;
        int s = index % 100;
        return grid[r][s];
    }

    /** Get tile using offset coords. */
    public Tile tileAt(int r, int s) {
        return grid[r][s];
    }

    /** Gets tile using axial coords */
    public Tile tileAxial(int q, int r) {
        // q picks the row, and the column is r plus (q - q%2)/2. For example, q=3, r=1 gives
        // column 2, and q=4, r=1 gives column 3.
        return grid[q][r+(q-(q%2)) / 2];
    }


/**
     * Helper function for finding the Tile which corresponds with specified position on screen.
     * With requireExact, returns null unless the point is close to the tile's centre.
     */
    public Tile tileAtPoint(float x, float y, boolean requireExact) {
        int row;
        int col;
        float maybeCol, maybeRow;
        // In the staggered case x/spacingX gives the row, and y is shifted by half spacingY on odd
        // rows. Otherwise y/spacingY gives the column, and x is shifted by half spacingX on odd
        // columns.
        if (Tile.staggered) {//edge
            maybeRow = x / Tile.spacingX;
            row = Math.round(maybeRow);
            maybeCol = ((row % 2 == 1) ? y - Tile.spacingY * .5f : y) / Tile.spacingY;
            col = Math.round(maybeCol);
        } else {//point
            maybeCol = y / Tile.spacingY;
            col = Math.round(maybeCol);
            maybeRow = ((col % 2 == 1) ? x - Tile.spacingX * .5f : x) / Tile.spacingX;
            row = Math.round(maybeRow);
        }
        if (requireExact) {
            float x_diff = Math.abs(maybeRow - row);
            float y_diff = Math.abs(maybeCol - col);
            // A squared distance of 0.24 in spacing units is a radius of about 0.49 around the
            // tile centre.
            if (x_diff*x_diff + y_diff*y_diff > 0.24) {
                return null;
            }
        }
        // Points off the grid log the bad coordinate and return null.
        if (row >= 0 && row < rows) {
            if (col >= 0 && col < cols) {
                return grid[row][col];
            } else {
                Log2.log("Level", "s= " + col + " is out of bounds");
            }
        } else {
            Log2.log("Level", "r= " + row + " is out of bounds");
        }
        return null;
    }

    public boolean isReachable(Tile t1,Tile t2) {
        // The answer is true when the pathfinder returns a non-empty path between the tiles for
        // the player.
        return !(TilePathfinder.INSTANCE.findPath(t1, t2,world.player, true, true, true).isEmpty());
    }

    public boolean hasBlockedNeighbour(float x, float y, float z, boolean leanIn) {
        int rx = Math.round(x);
        int ry = Math.round(y);
        int rz = Math.round(z);

        float x_diff = Math.abs(x - rx);
        float y_diff = Math.abs(y - ry);
        float z_diff = Math.abs(z - rz);

        // When two cube components are each more than a third away from an integer, the point lies
        // near an edge between hexes. Both candidate tiles are then checked, each with one
        // coordinate rebuilt from the other two, and either one blocking sight gives true.
        if (x_diff > .333f && y_diff > .333f) {
            return tileAxial(-ry - rz, ry).blocksSight() || tileAxial(rx, -rx - rz).blocksSight();
        } else if (x_diff > .333f && z_diff > .333f) {
            return tileAxial(-ry - rz, ry).blocksSight() || tileAxial(rx, ry).blocksSight();
        } else if (y_diff > .333f && z_diff > .333f) {
            return tileAxial(rx, -rx - rz).blocksSight() || tileAxial(rx, ry).blocksSight();
        } else {
            // Near a hex centre, only the plainly rounded tile is checked.
            return tileAxial(rx, ry).blocksSight();
        }
    }

    public void printLayout(LevelLayout layout) {
        int r = 0;
        // Each row is printed to standard output as a brace-wrapped row of character literals,
        // indented by the row's distance from the middle row. With 9 rows the middle is 4, so row
        // 0 gets 8 extra spaces.
        int middle = layout.cells.length / 2;
        for (char[] line : layout.cells) {
            System.out.print("          ");
            int offset = layout.offsets[r];
            int indent = Math.abs(r - middle);
            for (int i = 0; i < indent; i++) {
                System.out.print("  ");
            }
            System.out.print("{");
            for (int i = 0; i < layout.cells[r].length; i++) {
                System.out.print("'" + grid[r][offset].getSymbol() + "',");
                offset++;
            }
            System.out.println("}" + "" + ",");
            r++;
        }
    }


    public void renderTiles(SpriteBatch batch, float delta) {
        // Tiles draw in sorted order, so tiles with lower pixel Y are drawn later and appear on
        // top.
        for (Tile tile : allTiles) {
            tile.drawBase(batch, delta);
        }
    }
    public void renderOverlays(SpriteBatch batch, float highlightAlpha) {
        for (Tile tile : allTiles) {
            tile.drawOverlay(batch, highlightAlpha);
        }
    }


    void setExit(Tile tile) {
        exitTile = tile;
        // The exit is always floor, whatever it was before.
        exitTile.setType(TileType.FLOOR);
    }

    void setStart(Tile tile) {
        startTile = tile;
        startTile.setType(TileType.FLOOR);
    }

    /** Create entities and set initial terrain based on char. */
    void applyChar(Tile tile, char c, LevelLayout layout) {
        if (Character.isLetter(c)) {
            // Entities come from world.mode, not this board's mode field, and a letter with no
            // entity throws. A letter tile becomes floor but does not join freeTiles.
            Entity entity = world.mode.entityForChar(c);
            if (entity == null) throw new IllegalArgumentException("no entity for " + c);
            tile.setType(TileType.FLOOR);
            entity.setTile(tile);
            return;
        }
        // Characters not listed below leave the tile's type as it was.
        switch (c) {
            case ' ':
                tile.setType(TileType.FLOOR);
                return;
            case '#':
                tile.setType(TileType.ROCK);
                return;
            case '~':
                tile.setType(TileType.LAVA);
                return;
            case '^':
                setExit(tile);
                return;
            case '$':
                setStart(tile);
                return;
            case '.':
                tile.setType(TileType.FLOOR);
                freeTiles.add(tile);
                return;
        }
    }

}
