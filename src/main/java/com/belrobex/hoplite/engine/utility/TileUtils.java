/*
 * Helpers over board tiles. getTilesInRange expands outward from a centre one ring of adjacent
 * tiles at a time and keeps the rings whose step count lies between the two bounds. tilesInSight
 * filters that result through the pathfinder's line-of-sight test. The remaining methods add a
 * tile if an entity may be placed on it, pick or remove a random tile, and set one type on many
 * tiles.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TileUtils
{

	public static final void addIfPlaceable(List<Tile> list, Tile tile,
	        Entity entity)
	{
		// A tile is added only if the entity can both be placed on it and enter it.
		if (tile.canPlace(entity) && tile.canEnter(entity))
		{
			list.add(tile);
		}
	}

	public static Tile pickRandom(List<Tile> tiles)
	{
		if (tiles.isEmpty())
		{
			Log2.d("can't get tile as list is empty");
			return null;
		}
		return tiles.get(MathUtils.random(tiles.size() - 1));
	}

	public static List<Tile> getTilesInRange(Tile center,
	        int minRange, int maxRange)
	{
		// A TreeSet with no comparator relies on Tile's natural ordering, so compareTo decides
		// which tiles count as already visited.
		Set<Tile> visitedTiles = new TreeSet<Tile>();
		List<Tile> rangeTiles = new ArrayList<Tile>();

		List<Tile> activeBoundary = new ArrayList<Tile>();
		activeBoundary.add(center);
		visitedTiles.add(center);

		// The centre is step 0 and is included only when minRange is 0.
		if (minRange == 0)
			rangeTiles.add(center);

		// breadth-first expansion, one ring per range step
		for (int range = 1; range <= maxRange; ++range)
		{
			List<Tile> newBoundary = new ArrayList<Tile>();
			for (Tile b : activeBoundary)
			{
				for (Tile adjacent : b.getAdjacent())
				{
					if (!visitedTiles.contains(adjacent))
					{
						newBoundary.add(adjacent);
						visitedTiles.add(adjacent);
					}
				}
			}
			// Rings closer than minRange are still expanded, so later rings get the right step
			// counts; they are just not collected. For example, min 2 and max 3 return rings 2 and
			// 3.
			if ((range <= maxRange) && (range >= minRange))
				rangeTiles.addAll(newBoundary);
			activeBoundary = newBoundary;
		}
		return rangeTiles;
	}

	/**
	 * The tiles of getTilesInRange that center has a clear line of sight to.
	 */
	public static List<Tile> tilesInSight(Tile center,
	        int minRange, int maxRange)
	{
		List<Tile> sightTiles = new ArrayList<Tile>();
		for (Tile tile : getTilesInRange(center, minRange, maxRange))
		{
			// Each tile in range is tested separately from the centre, so the cost grows with the
			// number of tiles in range.
			if (TilePathfinder.INSTANCE.hasLineOfSight(center, tile, true))
				sightTiles.add(tile);
		}
		return sightTiles;
	}

	public static Tile removeRandom(List<Tile> tiles)
	{
		if (tiles.isEmpty())
		{
			Log2.d("can't remove tile as list is empty");
			return null;
		}
		// The chosen tile is removed from the caller's list as well as returned.
		return tiles.remove(MathUtils.random(tiles.size() - 1));
	}

	public static void setTypeForAll(Collection<Tile> tiles,
	        TileType type)
	{
		// setType is applied in the collection's iteration order.
		for (Tile tile : tiles)
		{
			tile.setType(type);
		}
	}

}
