package com.belrobex.hoplite.engine;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.construction.Bomb;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum Singleton -- use <code>TilePathfinder.INSTANCE.someMethod()</code>;
 */

public enum TilePathfinder {
    INSTANCE;
    static final boolean DEBUG = false;
    /**
     * UNVISITED is above the 1000 cut-off in findNearest and MAX_DISTANCE is below it, so
     * unreached tiles can still be picked but UNVISITED ones never are.
     */
    public static final int UNVISITED = 12345;
    public static final int MAX_DISTANCE = 999;
    /**
     * Every search shares these fields, so each flood or findPath overwrites the state of the one
     * before, and buildPath only reads the last findPath.
     */
    private final GameArray<Tile> tiles = new GameArray<Tile>();
    final GameArray<Tile> queue = new GameArray<Tile>();
    final Map<Tile, Tile> cameFrom = new HashMap<>();
    final Map<Tile, Integer> costs = new HashMap<>();
    final GameArray<Tile> openSet = new GameArray<Tile>();

    public void setTileValue(Tile targetTile, int integer) {
        targetTile.setMarkCount(integer);
    }

    public void selectTiles(List<Tile> selectTileList) {
        for (Tile tile : selectTileList)
            tile.setMarked(true);
    }

    /**
     * Set these tiles to this integer
     *
     * @param selectTileList
     * @param integer
     */
    public void setTilesValue(List<Tile> selectTileList, int integer) {
        for (Tile tile : selectTileList) {
            tile.setMarkCount(integer);
        }

    }

    /**
     * Walk the cameFrom map back from the end tile and return the path in order from start to end
     *
     * @param end
     * @return
     */
    public Path<Tile> buildPath(Tile end) {
        // The walk ends at the start tile, which findPath maps to null. A tile missing from
        // cameFrom also yields null, giving a one-tile path.
        List<Tile> temp = new ArrayList<Tile>();
        while (end != null) {
            temp.add(end);
            end = cameFrom.get(end);
        }
        // Put 'em back in order
        Path<Tile> ret = new Path<Tile>();
        for (int i = temp.size() - 1; i >= 0; i--) {
            ret.add(temp.get(i));
        }
        return ret;
    }

    /**
     * Replace the tile set with the tiles of this collection
     *
     * @param tileCollection
     */
    public void setTiles(Collection<Tile> tileCollection) {
        Log2.log(this, "set tiles");
        // The tiles are copied, so later changes to the collection don't alter this set. The
        // flood, selection and findFarthest methods only touch this set.
        tiles.clear();
        for (Tile tile : tileCollection) {
            tiles.add(tile);
        }
    }

    /**
     * Initialize the pathfinder for a Dijkstra flood. Set every tile to a cost of MAX_DISTANCE and add the enterable ones to the queue
     * @param back if true then set the back cost not the normal cost
     */
    public void initQueue(boolean back) {
        // Every tile gets MAX_DISTANCE but only enterable ones are queued. A non-enterable tile
        // can still receive a cost as a neighbor, but it never spreads it further.
        queue.clear();
        for (Tile t : tiles) {
            if (t.isEnterable()) {
                t.setCost(MAX_DISTANCE, back);
                queue.add(t);
            } else {
                t.setCost(MAX_DISTANCE, back);
            }
        }
    }
    
    /**
     * Unlike initQueue, this always resets the forward cost and also queues non-enterable tiles.
     */
    public void resetAndQueueAll() {
    	queue.clear();
        for (Tile t : tiles) {
            t.setCost(MAX_DISTANCE, false);
           queue.add(t);
        }
    }

    public void markSource(Tile source, boolean back) {
            source.setCost(0, back);
    }

    /**
     * Put the sources at a cost of 0
     * @param sources
     * @param back if true then set the back cost not the normal cost
     */
    public void markSources(GameArray<Tile> sources, boolean back) {
        for (Tile s : sources) {
            s.setCost(0, back);
        }
    }

    /**
     * Step along the line from origin to target and check every point in between on the board
     * return True if you didn't hit anything
     *
     * @param targetLock
     * @param includeEnd passed on to the board's check of each point
     * @return
     */
    public boolean hasLineOfSight(Tile origin, Tile targetLock, boolean includeEnd) {

        int distance = origin.hexDistance(targetLock);

        //Determine if going to target is silly
        if (distance == 0) {
            return true;
        }

        // Start on step 1, cannot be blocked by yourself
        for (int i = 1; i < distance; i++) {

            // Interpolate from the origin towards the target
            float lerp_ = (float) i / (float) distance;
            float inverse = 1 - lerp_;
            // Only points strictly between the two tiles are sampled. Distance 3 checks 1/3 and
            // 2/3 of the way; adjacent tiles (distance 1) are never checked and always have sight.
            if (World.get().level.hasBlockedNeighbour(origin.cubeX * inverse + targetLock.cubeX * lerp_,
                    origin.cubeY * inverse + targetLock.cubeY * lerp_,
                    origin.cubeZ * inverse + targetLock.cubeZ * lerp_, includeEnd)) {
                return false;
            }

        }

        return true;
    }

    /**
     * propagate skips UNVISITED neighbors and findNearest never picks them, so these tiles stay
     * out of a flood until initQueue or resetAndQueueAll overwrite them.
     */
    public void resetDistances(boolean backwards) {
        for (Tile tile : tiles)
                tile.setCost(UNVISITED, backwards);
    }

    /**
     * Set Marked false on all tiles
     */
    public void clearSelection() {
        for (Tile tile : tiles) {
            tile.setMarked(false);
        }
    }

    /**
     * Counts only within the tile set given to setTiles.
     */
    public int countSelected() {
        int ret = 0;
        for (Tile tile : tiles) {
            if (tile.isMarked())
                ret++;
        }
        return ret;
    }

    /**
     * Don't calculate square root, useful for relative distance comparisons only
     *
     * @param tile
     * @param targetTile
     * @return
     */
    public float distanceSquared(Tile tile, Tile targetTile) {
        float xDist = Math.abs(tile.getPixelX() - targetTile.getPixelX());
        float yDist = Math.abs(tile.getPixelY() - targetTile.getPixelY());
        return xDist * xDist + yDist * yDist;
    }



    public void propagateAll(boolean back) {
        propagate(back,MAX_DISTANCE);
    }

    /**
     * "Propagate" the pathfinding algorithm outward until the cheapest queued tile reaches the given limit
     *
     * @param limit The cost to which we are expanding the map
     */

    public void propagate(boolean back, int limit) {
        // Every step costs 1, so this is a breadth-first flood; each pass scans the whole queue
        // for its cheapest tile.
        while (!queue.isEmpty()) {
            Tile nearest = findNearest(queue,back);
            queue.remove(nearest);
            // Stop once the cheapest tile has reached the limit, keeping it queued
            if (nearest.getCost(back) >= limit) {
            	// The tile goes back so a later propagate with a higher limit can carry on from
            	// here. With MAX_DISTANCE as the limit, the flood ends once only unreached tiles
            	// remain.
            	queue.add(nearest);
                break;
            }
            //Now examine neighbors to see if their cost can be lowered
            List<Tile> neighbors = nearest.getAdjacent();
            // A neighbor's cost and its link back through setNeighbor are updated even if it is no
            // longer queued.
            for (Tile neighbor : neighbors) {
                //Skip tiles marked as UNVISITED
                if (neighbor.getCost(back) == UNVISITED)
                    continue;
                    
                int tentativeCost = nearest.getCost(back) + 1;
                // Add the cost to the one I am travelling through
                // If the cost is the cheapest one yet, update the map
                if (tentativeCost < neighbor.getCost(back)) {
                    neighbor.setCost(tentativeCost, back);
                    neighbor.setNeighborFor(nearest, back);
                }
            }
        }
    }

    /***
     * Check entire queue for cheapest Tile
     *
     * @param queue
     * @param back
     * @return
     */
    public Tile findNearest(GameArray<Tile> queue, boolean back) {

        // Only costs below 1000 qualify, and null is returned if none does. Ties keep the earliest
        // tile in the queue.
        int minDistance = 1000;
        Tile mint = null;
        for (Tile tile : queue) {
            if (tile.getCost(back) < minDistance) {
                minDistance = tile.getCost(back);
                mint = tile;
            }
        }
        return mint;
    }

    /**
     * Helper method, use propagated Dijkstra algorithm to flood fill
     * @param sourceTile
     * @param back
     */
    public void propagateFrom(Tile sourceTile, boolean back) {
       propagateFromLimited(sourceTile,back,MAX_DISTANCE);
    }


    /**
     * Propagate from this tile outward to the given cost limit. Set the source tile at 0
     * @param sourceTile
     * @param back
     * @param maxDistance
     */
    public void propagateFromLimited(Tile sourceTile, boolean back, int maxDistance) {
        // initQueue must run before the source is set to 0, or it would put the source back to
        // MAX_DISTANCE. A non-enterable source is costed 0 but not queued, so it spreads nothing.
        initQueue(back);
        sourceTile.setCost(0,back);
        propagate(back, maxDistance);
    }

    public void propagateFromSet(GameArray<Tile> sourceSet, boolean back) {
        propagateFromSetLimited(sourceSet,back,MAX_DISTANCE);
    }

    /**
     * Propagate from this set outward to the given cost limit. Set the source set at 0
     * @param sourceSet
     * @param back
     * @param maxDistance
     */
    public void propagateFromSetLimited(GameArray<Tile> sourceSet, boolean back, int maxDistance) {
        // Sources are marked after initQueue for the same reason as in propagateFromLimited.
        initQueue(back);

        markSources(sourceSet, back);
        propagate(back, maxDistance);
    }


    /**
     * Perform an A* search between these points
     *
     * @param cur
     * @param dest
     * @param origin
     * @param targetIsAdjacent
     * @param backwards
     * @param allowCollisions if false, restricted tiles are skipped
     * @return
     */

    public Path<Tile> findPath(Tile cur, Tile dest, Entity origin, boolean targetIsAdjacent, boolean backwards, boolean allowCollisions) {
        // The F score is stored on each Tile through setFScore as cost so far plus
        // distanceTo(dest), and findCheapest reads it back from there.
        openSet.clear();
        cameFrom.clear();
        costs.clear();
        cur.setFScore(0);
        openSet.add(cur);
        // The start maps to null so buildPath stops there.
        cameFrom.put(cur, null);
        costs.put(cur, 0);

        while (!openSet.isEmpty()) {
            Tile current = findCheapest(openSet);
            openSet.remove(current);

            // Matched by coordinates, not identity.
            if (current.sameCoords(dest)) {
                return buildPath(current);
            }
            // With targetIsAdjacent the path ends on a tile next to dest and does not contain
            // dest.
            if (targetIsAdjacent && current.getAdjacent().contains(dest)) {
                return buildPath(current);
            }

            // Every tile considered has some cost associated with it
            int newCost = costs.get(current) + 1;

            // Examine all neighbors. Toss if blocked, otherwise add
            for (Tile neighbor : current.getAdjacent()) {

                // If the space is already occupied, you cannot pass it
                if (!allowCollisions && neighbor.hasBlocker()) {
                    continue;
                }else {
                    // Reached for every neighbor not skipped above, so the locomotion check also
                    // applies when collisions are allowed. A null origin skips it.
                    if (origin != null) {
                       if(!neighbor.canMoveWith(origin.locomotion)) {
                           continue;
                       }
                    }
                }


                // If the next step takes you up to or above one you have already been around, discard it
                if (costs.containsKey(neighbor)) {
                    // An equal cost adds nothing, so only a strictly cheaper route replaces the
                    // recorded one.
                    if (newCost >= costs.get(neighbor))
                        continue;
                }

                // Finally put it in the open set
                costs.put(neighbor, newCost);
                neighbor.setFScore(newCost + neighbor.distanceTo(dest));
                // A tile already in the open set may be added again; its F score then holds the
                // newer, lower F.
                openSet.add(neighbor);
                cameFrom.put(neighbor, current);
            }
        }

        // An empty Path means dest could not be reached.
        return new Path<Tile>();
    }

    /**
     * Sweep a straight line collecting a list of Tiles, stopping at the board's end and,
     * unless told otherwise, at impassable tiles and blocking entities
     * @param base
     * @param dir
     * @param start
     * @param length
     * @param through
     * @param ignoreCollisions
     * @param origin
     *
     * @return A list of Tiles in a straight line in a direction
     */
    public List<Tile> collectInDirection(Tile base, int dir, int start, int length, boolean through, boolean ignoreCollisions, Entity origin) {
        List<Tile> validTiles = new ArrayList<Tile>();
        Tile next = base.getNeighbor(dir);

        // Start 0 includes base. Otherwise tiles fewer than start steps away are walked through
        // but not returned.
        if (start == 0)
            validTiles.add(base);

        for (int i = 1; i <= length; i++) {
            // Off-board or void tiles end the sweep before being added.
            if (next == null || next.isVoid())
                break;

            // The tile is added before the passability and blocker checks, so the tile that stops
            // the sweep is part of the result once i has reached start.
            if (i >= start) {
                validTiles.add(next);
            }

            // Ignores boundaries if it can pass through things
            if (!through && !next.isPassable())
                break;

            if (!ignoreCollisions) {
                Entity blocker = next.getEntity();
                if (blocker != null && !blocker.equals(origin)) {
                    //Bombs do not block the sweep
                    if (!(blocker instanceof Bomb)) {
                        // Found a blocker, stop the loop and report what we collected
                        return validTiles;
                    }
                }
            }

            next = next.getNeighbor(dir);
        }
        return validTiles;
    }


    /**
     * Tiles at MAX_DISTANCE or above are ignored. Ties keep the first tile, and null is returned
     * if nothing qualifies.
     */
    public Tile findFarthest(boolean back) {
        int maxDistance = -1;
        Tile maxt = null;
        for (Tile tile : tiles) {
            if (tile.getCost(back) > maxDistance) {
                if (tile.getCost(back) < MAX_DISTANCE) {
                    maxDistance = tile.getCost(back);
                    maxt = tile;
                }
            }
        }
        return maxt;
    }
    
    /**
     * Walk from tile to tile along the hex line between them
     * @param base
     * @param target
     * @return 
     */
    public List<Tile> traceLine(Tile base, Tile target) {
        List<Tile> ret = new ArrayList<Tile>();
        float x1 = base.cubeX;
        float y1 = base.cubeY;
        float z1 = base.cubeZ;

        float x2 = target.cubeX;
        float y2 = target.cubeY;
        float z2 = target.cubeZ;
        float xM = x1 - x2;
        float yM = y1 - y2;
        float zM = z1 - z2;


        // This can exceed the hex distance: a difference of (2,-1,-1) gives max(3,0,3) = 3 steps
        // for a distance of 2. The sameCoords check drops repeated tiles.
        float steps = Math.max(Math.max(Math.abs(xM - yM), Math.abs(yM - zM)), Math.abs(zM - xM));

        Tile last = null;
        for (float i = 0; i <= steps; ++i) {
            // Interval 0 lands on target and 1 lands on base, so the list runs from target back to
            // base. Zero steps (base is target) give the one tile.
            float interval = steps == 0 ? 0 : i / steps;

            Tile next = World.get().level.roundToTile((x1 * interval) + (x2 * (1 - interval)),
                    (y1 * interval) + (y2 * (1 - interval)),
                    (z1 * interval) + (z2 * (1 - interval)));

            if (!next.sameCoords(last)) {
                ret.add(next);
                last = next;
            }
        }

        return ret;
    }
    /**
     * Compare each entry, return the one with lowest F score
     *
     * @return Tile with the lowest F see findPath()
     */
    public Tile findCheapest(GameArray<Tile> candidates) {
        if (candidates.isEmpty())
            throw new IllegalStateException("cannot find minimum of empty set");

        // Because the first tile is the starting candidate, the earliest of several equal F scores
        // wins.
        Tile cand = candidates.get(0);
        int mincost = cand.getFScore();

        for (Tile t : candidates) {
            if (t.getFScore() < mincost) {
                mincost = t.getFScore();
                cand = t;
            }
        }
        return cand;
    }

    /**
     * Returns the live queue, not a copy
     *
     * @return
     */
    public GameArray<Tile> getQueue() {
        return queue;
    }

    /**
     * Orders tiles nearest first by squared pixel distance to target.
     */
    public class DistanceComparator implements Comparator<Tile> {

        Tile target;

        public DistanceComparator(Tile target) {

            this.target = target;
        }

        @Override
        public int compare(Tile arg0, Tile arg1) {
            if (distanceSquared(arg0, target) < distanceSquared(arg1, target))
                return -1;
            if (distanceSquared(arg0, target) == distanceSquared(arg1, target))
                return 0;
            return 1;
        }
    }

    /**
     * Get the tiles in a ring at the given distance around a center
     * @param center
     * @param ringAt
     */

    public List<Tile> getRing(Tile center, int ringAt) {
        List<Tile> ret = new ArrayList<Tile>();
        //Walk ringAt tiles in direction 4 to reach the start of the ring
        int direction = 4;
        // ringAt 0 returns an empty list, not the center. Otherwise the ring holds 6 * ringAt
        // tiles (12 for ringAt 2) and ends back on startTile.
        Tile startTile = center.walk(direction, ringAt);
        if (startTile == null) {
            Log2.warn(this, "failed to find tiles in ring");
            return ret;
        }


        Tile walker = startTile;
        for (int i = 0; i < Tile.DIRECTION_COUNT; i++) {
            for (int j = 0; j < ringAt; j++) {
                //Advance ringAt steps in each of the 6 directions
                walker = walker.getNeighbor(i);
                // Leaving the board logs a warning, and only the tiles found so far are returned.
                if (walker == null) {
                    Log2.warn(this, "failed to find tiles in ring");
                    return ret;
                }
                ret.add(walker);
            }
        }
        return ret;
    }

    public List<Tile> roundToTiles(float cubeXPrime, float cubeYPrime, float cubeZPrime) {
        World world = World.get();
        List<Tile> tiles = new ArrayList<Tile>();

        int rtX = Math.round(cubeXPrime);
        int rtY = Math.round(cubeYPrime);
        int rtZ = Math.round(cubeZPrime);

        // xDiff, yDiff and zDiff hold the rounding gaps. A gap above 0.499 on two axes puts
        // the point on the edge between two hexes, so both are returned, each rebuilding one axis
        // from the other two through x + y + z = 0.
        float xDiff = Math.abs(cubeXPrime - rtX);
        float zDiff = Math.abs(cubeZPrime - rtZ);
        float yDiff = Math.abs(cubeYPrime - rtY);

        // Example: the midpoint (0.5, -0.5, 0) of (0,0,0) and (1,-1,0) rounds to 1, 0, 0 and
        // yields tiles (0,0) and (1,-1).
        if (xDiff > 0.499f && yDiff > 0.499f) {
            tiles.add(world.level.tileAxial(-rtY-rtZ,rtY));
            tiles.add(world.level.tileAxial(rtX,-rtX-rtZ));
        } else if (xDiff > 0.499f && zDiff > 0.499f) {
            tiles.add(world.level.tileAxial(-rtY-rtZ,rtY));
            tiles.add(world.level.tileAxial(rtX,rtY));
        } else if (yDiff > 0.499f && zDiff > 0.499f) {
            tiles.add(world.level.tileAxial(rtX,-rtX-rtZ));
            tiles.add(world.level.tileAxial(rtX,rtY));
        } else {
            tiles.add(world.level.tileAxial(rtX,rtY));

        }

        return tiles;
    }

    public List<Tile> midpointTiles(Tile first, Tile last) {

        // Tiles an odd distance apart have their midpoint on an edge and give two tiles; an even
        // distance gives one.
        float xRound = first.cubeX * .5f + last.cubeX * .5f;
        float yRound = first.cubeY * .5f + last.cubeY * .5f;
        float zRound = first.cubeZ * .5f + last.cubeZ * .5f;

        return roundToTiles(xRound,yRound,zRound);



    }

    public void setSelection(List<Tile> ring) {

        // Only this pathfinder's tile set is cleared, but ring tiles are marked even if they lie
        // outside it.
        for (Tile tile : this.tiles)
            tile.setMarked(false);

        for (Tile t : ring)
            t.setMarked(true);
    }

    public void select(Tile center) {
        center.setMarked(true);
    }

}
