package com.belrobex.hoplite.engine.tile;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.Effect;
import com.belrobex.hoplite.engine.common.ItemInfo;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.component.locomotion.Locomotion;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.items.Spear;

import java.util.ArrayList;
import java.util.List;

/**
 * A single tile in the world, containing zero or more Entities, and
 * with a position defined by integer col and row.
 * In addition, each tile has absolute pixel coordinates.
 *
 * Each tile's screen position is computed from row and col.
 * With staggered rendering, odd columns are offset half a row.
 *
 * Distances and directions use cube coordinates,
 * where coordinates (x + y + z) always equals 0
 */
public class Tile implements TargetSelector, ItemInfo, Comparable<Tile> {
	static boolean debug = false;

	// set render style
	public static boolean staggered = true;
	public static boolean largeMode = false;

	public int col;
	public int row;
	public TileType type = TileType.VOID;
	public boolean revealed = false;
	//is this tile currently in player line of sight
	public boolean visible = false;
	// neighbors indexed by Direction
	public Tile[] neighbors = new Tile[DIRECTION_COUNT];
	public List<Tile> adjacent = new ArrayList<Tile>();
	public float pixelX = 0;
	public float pixelY = 0;

	public SpriteComponent shadow = new SpriteComponent();
	public SpriteComponent sprite = new SpriteComponent();
	public SpriteComponent overlay = new SpriteComponent();

	Color baseColor = new Color();
	Color fadeColor = new Color();
	Color selectColor = new Color();
	static Color lavaColor = ColorUtil.gray(1, 0.9f);
	static final float fadeTime = 0.4f;
	static final Color overlayColor = ColorUtil.gray(0, 0.5f);

	public List<Entity> entities = new ArrayList<Entity>();
	boolean hasSpecial = false;
	Entity specialEntity = null;
	public float fadeTimer = 0;
	public int markCount = 0;

	public boolean blocked = false;

	public int extraCost;
	// movement cost is for walking characters
	public int costLow;
	public Tile neighborLow;
	// cost is for flying entities
	public int costHigh;
	public Tile neighborHigh;

	// useful for BFS
	Tile parent;
	int fScore;
	int sortKey;
	int spare;

	Entity blocker;
	Entity topEntity;

	public int cubeX, cubeY, cubeZ;
	Highlight highlight = Highlight.NONE;

	public enum Direction {
		U(0), UR(1), DR(2), D(3), DL(4), UL(5), NULL(-1);
		public int index;

		Direction(int index) {
			this.index = index;
		}
	}

	public enum Highlight {
		NONE(null),
		SELECTED(ColorUtil.gray(1, 0.4f)),
		INVALID(ColorUtil.gray(0.5f, 0.4f)),
		TARGETABLE(ColorUtil.gray(1, 0.4f)),
		PATH(ColorUtil.hue(210, 0.4f)),
		AFFECTED(ColorUtil.hue(0, 0.4f)),
		MONSTER_TARGETABLE(ColorUtil.hue(60, 0.4f)),
		MONSTER_IN_RANGE(ColorUtil.gray(1, 0.4f));

		public Color color;
		Highlight(Color color) {
			this.color = color;
		}
	}

	public static int tileWidth;
	public static int tileHeight;
	public static int spriteOffset;
	private static float halfWidth;
	private static float halfHeight;
	public static int spacingX;
	public static int spacingY;
	private static int elevationStep;
	public static final int DIRECTION_COUNT = 6;

	public static int iconX;
	public static int iconY;
	public static int iconSize;
	public static int subIconSize;

	public static String debugLabel;

	public Tile(int col, int row) {
		this.col = col;
		this.row = row;
		cubeX = col;
		// Converts odd-column offset coordinates to cube coordinates with x + y + z = 0. For
		// example, col 3, row 2 gives cubeX 3, cubeY 2 - (3 - 1) / 2 = 1 and cubeZ -4.
		cubeY = row - (col - (col % 2)) / 2;
		cubeZ = -cubeX - cubeY;
	}

	public static boolean isHighRes(){
		return HopliteGame.getInstance().getSaTiles();
	}

	public static void setLargeMode(boolean large) {
		largeMode = large;
		final boolean hiRes = isHighRes();
		int dx = 0, dy = 0;
		if (large) {dx += 6; dy += 6;}
		if (hiRes) {
			tileWidth = 32;
			tileHeight = 38;
			spriteOffset = 0;
			halfWidth = 16;
			halfHeight = 14;
			// Only the high-res layout widens spacing in large mode (26 to 32, 28 to 34). The
			// low-res spacing stays 13/14 either way. Tiles take these values only on their next
			// refresh().
			dx += 26; spacingX = dx;
			dy += 28; spacingY = dy;
			elevationStep = 4;
			iconX = 4;
			iconY = 12;
			iconSize = 24;
			subIconSize = 10;
		} else {
			tileWidth = 15;
			tileHeight = 13;
			spriteOffset = 0;
			halfWidth = 8;
			halfHeight = 7;
			spacingX = 13;
			spacingY = 14;
			elevationStep = 1;
			iconX = 2;
			iconY = 3;
			iconSize = 11;
			subIconSize = 5;
		}
		TileType.LAVA.setLargeMode(large);
		TileType.FLOOR.setLargeMode(large);
		Player.createSprites(large);
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setMarked(boolean b) {
		markCount = b ? 1 : 0;
	}

	public int distanceTo(Tile tile) {
		return hexDistance(tile);
	}

	public void setParent(Tile parent) {
		this.parent = parent;
	}

	public int getIndex() {
		// Unique only while row stays within 0 to 99.
		return col * 100 + row;
	}

	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
		// NONE has a null color, so it is never copied.
		if (highlight != Highlight.NONE) {
			selectColor.set(highlight.color);
		}
	}

	@Override
	public String getTitle() {
		return type.getTitle();
	}

	/**
	 * Applies the type's sprites and positions them by its elevation.
	 * @param newType
	 */
	public void setType(TileType newType) {
		newType.applySprite(sprite);
		newType.applyShadow(shadow);
		sprite.setPosition(getPixelX(), getPixelY() + newType.elevation * elevationStep);
		shadow.setPosition(getPixelX(), getPixelY() + newType.elevation * elevationStep);
		if(isHighRes()) {
			if(newType == TileType.LAVA) {
				sprite.setBaseColor(lavaColor);
			} else {
				sprite.setBaseColor(Color.WHITE);
			}
		}
		this.type = newType;
	}

	public List<Tile> getAdjacent() {
		return adjacent;
	}

	public void setVisible(boolean b) {
		this.visible = b;
		// may need to undo dark overlay
		if (!revealed) {
			revealed = b;
		}

	}

	public Tile getParent() {
		return parent;
	}

	public boolean isReachable() {
		// MAX_DISTANCE or more in the flying cost counts as unreachable. Walking cost is not
		// consulted.
		return (costHigh < TilePathfinder.MAX_DISTANCE);
	}

	/**
	 * Alternative hex-coordinate
	 * @param tile The other tile to measure against
	 * @return the number of tiles away from the other tile
	 */
	public int hexDistance(Tile tile) {
		// Cube distance is half the summed axis differences. For example, (0,0,0) to (3,-1,-2)
		// gives 6 / 2 = 3.
		return (Math.abs(cubeX - tile.cubeX) + Math.abs(cubeY - tile.cubeY)
				+ Math.abs(cubeZ - tile.cubeZ))/2;
	}

	public float slopeTo(Tile t) {
		// Equal cubeX gives an infinite slope. Identical tiles give NEGATIVE_INFINITY.
		if (t.cubeX - cubeX == 0) {
			if (t.cubeY - cubeY > 0)
				return Float.POSITIVE_INFINITY;
			else
				return Float.NEGATIVE_INFINITY;
		}

		return (t.cubeY - cubeY) / (float) (t.cubeX - cubeX);
	}

	public TileType getType() {
		return type;
	}

	public Tile getNeighbor(Direction dir) {
		return getNeighbor(dir.index);
	}

	public Tile getNeighbor(int dir) {
		// Direction.NULL has index -1 and so throws here. Void neighbors are reported as null, the
		// same as missing ones.
		if (dir < 0 || dir > 5) {
			throw new IllegalArgumentException("dir out of range: " + dir);
		}
		Tile neighbor = neighbors[dir];
		if (neighbor == null || neighbor.isVoid()) {
			return null;
		}
		else {
			return neighbor;
		}
	}

	public int directionIndex(Tile neighbor) {
		// The -1 returned by angleTo for a missing sprite truncates to direction 0 here.
		return (int) (angleTo(neighbor) / 60 % 6);
	}

	/**
	 * Returns null as soon as a step leaves the map or meets a void tile. Zero steps returns this
	 * tile.
	 */
	public Tile walk(int dir, int steps) {
		Tile current = this;
		for (int i = 0; i < steps; i++) {
			current = current.getNeighbor(dir);
			if (current == null)
				return null;
		}
		return current;
	}

	/**
	 *
	 * @return The occupying Entity, or if none, the last Entity in the list
	 */
	Entity getTopEntity() {
		// The blocker wins over stacked entities. Otherwise the most recently added entity is on
		// top.
		if (this.blocker != null)
			return blocker;
		else if (this.entities.isEmpty())
			return null;
		return this.entities.get(this.entities.size()-1);
	}

	public float getPixelX() {
		return pixelX;
	}

	public float getPixelY() {
		return pixelY;
	}

	/**
	 * @return True if the Tile is occupied by an Altar
	 */
	public boolean hasFeature() {
		if (this.blocker != null)
			return blocker instanceof Altar;
		else
			return false;
	}

	/**
	 * @return True while the fade effect is still running
	 */
	public boolean isFading() {
		// Treats a remainder below 0.01 as finished, so a tiny leftover timer does not keep the
		// tile fading.
		return fadeTimer > 0.01f;
	}

	public boolean hasObstacle() {
		if (this.blocker != null)
			return blocker instanceof Prop;
		else
			return false;
	}

	/**
	 *
	 * @return True if there are entities but not an occupying Entity
	 */
	public boolean hasStackedOnly() {
		return this.blocker == null && !this.entities.isEmpty();
	}

	public boolean isVoid() {
		return this.type == TileType.VOID;
	}

	public boolean hasItem() {
		for (Entity ent : this.entities) {
			// Only a Spear counts as an item.
			if (ent instanceof Spear) return true;
		}
		return false;
	}

	/**
	 * Shows the info menu for the top Entity, or for this Tile if it is empty
	 */
	public void showDetails() {
		// Falls back from the blocker to the last stacked entity, and then to the tile itself.
		ItemInfo info = blocker;
		if (info == null) {
			if (this.entities.isEmpty())
				info = this;
			else
				info = this.entities.get(this.entities.size() - 1);
		}

		World.get().mode.showMenu(
				new OverlayMenu.InfoMenuBuilder().fromObject(info));
	}

	public boolean canPlace(Entity entity) {
		if (!this.isPassable()) {
			return false;
		}

		if (entity.isBodyReady() && this.hasBlocker()) {
			return false;
		}

        return true;
    }

	/**
	 *
	 * @return True if the Tile is occupied by an Entity
	 */
	public boolean hasBlocker() {
		return blocker != null;
	}

	/**
	 * Check if both Tiles are on the same straight hex line.
	 * @param tile
	 * @return
	 */
	public boolean isStraightLine(Tile tile) {
		if (this.sameCoords(tile)) {
			return false;
		}
		int dx = tile.cubeX - this.cubeX;
		int dy = tile.cubeY - this.cubeY;
		int dz = tile.cubeZ - this.cubeZ;
		// A straight hex line keeps one cube axis constant. The same tile returns false.
		return (dx == 0 || dy == 0 || dz == 0);
	}

	@Override
	public String getKey() {
		return this.type.getKey();
	}

	/**
	 * Check if both Tiles are in the same diagonal.
	 * @param tile
	 * @return
	 */
	public boolean isDiagonal(Tile tile) {
		if (this.sameCoords(tile)) {
			return false;
		}
		int dx = tile.cubeX - this.cubeX;
		int dy = tile.cubeY - this.cubeY;
		int dz = tile.cubeZ - this.cubeZ;
		// A hex diagonal has two equal cube deltas, for example (2,-1,-1). The same tile returns
		// false.
		return (dx == dy || dx == dz || dy == dz);
	}

	/**
	 * Adds the Entity to this Tile if it can be placed here.
	 */
	@Override
	public boolean addEntity(Entity entity) {
		// A non-intact entity makes the tile impassable,
		// and a body-ready entity becomes the blocker. There is no duplicate check, so the same
		// entity can be added twice.
		if (canPlace(entity)) {
			if (!entity.isIntact()) {
				this.blocked = true;
			}

			if (entity.isBodyReady()) {
				this.blocker = entity;
			}

			if (entity instanceof LockableEntity) {
				this.hasSpecial = true;
				this.specialEntity = entity;
			}

			this.entities.add(entity);

			return true;
		}

		return false;
	}

	public boolean isRevealed() {
		return this.revealed;
	}

	/**
	 * Removes the Entity from this Tile if present.
	 */
	@Override
	public boolean removeEntity(Entity entity) {
		// List.remove drops only the first occurrence.
		// The cover entity is recomputed afterwards so the drawing follows the new top of the
		// stack.
		if (this.entities.remove(entity)) {

			if (!entity.isIntact()) {
				blocked = false;
			}

			if (entity.equals(blocker)) {
				this.blocker = null;
			}

			entity.clearTile();

			updateCover();

			return true;
		}

		return false;
	}

	public boolean isPassable() {
		return this.type.passable && !blocked;
	}

	@Override
	public String getCategory() {
		return null;
	}

	/**
	 * Player movement checks if this tile is allowed.
	 * @param entity
	 */
	public boolean canEnter(Entity entity) {
		return isEnterable();
	}

	public float getScreenX() {
		if (staggered)
			return col * spacingX;
		else
			return col * spacingX + (row % 2) * (spacingX / 2);
	}

	public boolean isMarked() {
		return markCount > 0;
	}

	@Override
	public String getTag() {
		return "";
	}

	public boolean containsNeighbor(Tile neighbor) {
		return this.adjacent.contains(neighbor);
	}

	@Override
	public Tile getOrigin() {
		return this;
	}

	public boolean canMoveWith(Locomotion locomotion) {
		if (locomotion == null) return false;
		// Walkers need an enterable tile, fliers only a passable one. A null locomotion can never
		// move.
		if (this.isEnterable() && locomotion.isWalking()) {
			return true;
		}
		if (this.isPassable() && locomotion.isFlying()) {
			return true;
		}
		return false;
	}

	@Override
	public Drawable getIcon() {
		return this.sprite.getDrawable();
	}

	public float getScreenY() {
		// Staggered layout drops odd columns by half a row, using integer division. For example,
		// hi-res col 3, row 2 gives y = 56 + 14 = 70.
		if (staggered)
			return row * spacingY + (col % 2) * (spacingY / 2);
		else
			return row * spacingY;
	}

	public boolean blocksSight() {
		return this.type.blocksSight;
	}

	@Override
    public int compareTo(Tile t2) {
		// Orders by column, then row.
		if (this.col > t2.col) return 1;
		if ((this.col == t2.col) && (this.row > t2.row)) return 1;
		if ((this.col == t2.col) && (this.row == t2.row)) return 0;
        return -1;
    }

	/**
	 * @return true if Tile can be seen
	 */
	public boolean isLit() {
		return visible;
	}

	/**
	 * True if player entity can occupy space this Tile.
	 */
	public boolean isEnterable() {
		return this.type.enterable && !this.blocked;
	}

	public boolean sameCoords(Tile tile) {
		if (tile == null) return false;
		return this.col == tile.col && this.row == tile.row;
	}

	public void drawBase(SpriteBatch batch, float delta) {

		if (this.type != TileType.VOID) {
			// fadeColor's alpha scales with the remaining fraction of fadeTime, falling from 1
			// toward 0.
			if (fadeTimer > 0) {
				fadeColor.a = fadeTimer/fadeTime;
				fadeTimer -= delta;
			}
			if (isHighRes()) {
				this.sprite.draw(batch, delta);
				if (this.topEntity != null) {
					if (hasSpecial) {
						specialEntity.graphic.draw(batch, delta);
					}
					this.topEntity.draw(batch, delta);
				}
			}
			else {
				if (this.revealed) {
					if (this.visible) {
						if (topEntity == null) {
							this.sprite.draw(batch, delta);
						}
						// no shadow under a forced-fall body
						else if (topEntity.body != null && topEntity.body.forcedFall) {
							this.topEntity.draw(batch, delta);
						}
						else {
							this.shadow.draw(batch, delta);
							this.topEntity.draw(batch, delta);
						}
					}
					// fog
					else {
						// only entities without locomotion are drawn in fog
						if (topEntity != null && topEntity.locomotion == null) {
							if (topEntity.body != null && topEntity.body.forcedFall) {
								this.topEntity.graphic.drawStatic(batch);
							}
							else {
								this.shadow.drawStatic(batch);
								this.topEntity.graphic.drawStatic(batch);
							}
						}
						else {
							this.sprite.drawStatic(batch);
						}
						if (fadeTimer > 0) {
							// Fogged tiles cancel their fade instead of letting it run out.
							fadeTimer = -1;
						}
					}
				}
			}

		}
	}

	/**
	 * From 0 to 360 kind of like a clock.
	 * @param tile
	 * @return
	 */
	public float angleTo(Tile tile) {
		if (tile.sprite == null || this.sprite == null) return -1;
		// Measured between sprite positions, which include the elevation offset, so tiles of
		// different elevation give a slightly shifted angle. Returns -1 when either sprite is
		// null.
		return (450
				- MathUtils.atan2(tile.sprite.positionY - this.sprite.positionY,
				tile.sprite.positionX - this.sprite.positionX) * MathUtils.radiansToDegrees) % 360;
	}

	public void drawOverlay(SpriteBatch batch, float highlightAlpha) {
		if (this.type != TileType.VOID) {
			if (revealed) {
				// Priority order: mark, then highlight, then fog, then the low-res damage fade.
				// Each drawn case returns so only one overlay shows.
				if (markCount > 0) {
					overlay.setBaseColor(ColorUtil.markColor());
					overlay.sprite.draw(batch);
					return;
				}
				// select check
				else if (highlight != Highlight.NONE) {
					selectColor.a = highlightAlpha;
					overlay.setBaseColor(selectColor);
					overlay.sprite.draw(batch);
					return;
				}
				// revisited check
				else if (!visible) {
					overlay.setBaseColor(overlayColor);
					overlay.sprite.draw(batch);
					return;
				}
				else if (fadeTimer > 0.001f && !isHighRes()) {
					overlay.setBaseColor(fadeColor);
					overlay.sprite.draw(batch);

				}
			}
		}
	}

	public Entity getEntity() {
		return blocker;
	}

	/**
	 * Reset the entity list and related state
	 */
	public void clearEntities() {
		this.entities.clear();
		this.blocker = null;
		this.blocked = false;
		this.fadeTimer = -1;
		// Clearing also hides the tile again, so it needs setVisible(true) to show.
		this.revealed = false;
		this.hasSpecial = false;
		updateCover();
	}

	public char getSymbol() {
		Entity ent = getTopEntity();
		if (ent instanceof Player) {
			return '$';
		}
		else if (ent instanceof LockableEntity) {
			return '^';
		}
		else if (ent instanceof Prop) {
			return 's';
		}

		if (isEnterable()) {
			return ' ';
		}

		if (isPassable()) {
			return '~';
		}
		return '#';
	}

	/**
	 * Reapply the current type and recompute pixel positions
	 */
	public void refresh() {
		if (this.type != TileType.VOID) {
			// setType places the sprite and shadow from the old pixelX/pixelY. The repositioning
			// at the end of this method is what makes them follow the new coordinates.
			setType(this.type);
		}
		this.pixelX = getScreenX();
		this.pixelY = getScreenY();
		if (!this.entities.isEmpty() && debug) {
			Log2.debug(this, "setting entity locations to " + pixelX + ", " + pixelY);
		}
		for (Entity entity : this.entities) {
			entity.setPosition(pixelX, pixelY);
		}
		if (largeMode) {
			overlay.setSpriteAndColor("tile_overlay_large", ColorUtil.defaultColor());
            overlay.setSizeAndOrigin(40,34, 20,17);
		}
		else {
			// reset/replace due to overlay size change
			overlay = new SpriteComponent();
			overlay.setSpriteAndColor("tile_overlay", ColorUtil.defaultColor());
		}
		overlay.setPosition(pixelX, pixelY);

		int y = type.elevation * elevationStep;
		shadow.setPosition(pixelX, pixelY + y);
		sprite.setPosition(pixelX, pixelY + y);

	}

	Entity getBelowEntity() {
		if (this.entities.size() > 1)
			return this.entities.get(this.entities.size()-2);
		else
			return null;
	}

	public int getMoveCost(Entity entity) {
		Locomotion move = entity.locomotion;
		// Entities without locomotion cost nothing.
		if (move == null)
			return 0;
		if (move.isFlying())
			return this.costHigh;
		else
			return this.costLow;
	}

	public int directionFromAngle(float angle) {
		// The % 6 folds angles near 360 back to direction 0. For example, 340 / 60 = 5.67 rounds
		// to 6, which becomes 0.
		return Math.round(angle/60f) % 6;
	}

	public int getCost(boolean highGround) {
		if (highGround) return costHigh;
		else return costLow;
	}

	/**
	 * Marks the tile visible and refreshes it.
	 */
	public void onMoved(int toCol, int toRow) {
		setVisible(true);
		refresh();
	}

	public Tile getNeighborFor(boolean highGround) {
		if (highGround) {
			return neighborHigh;
		} else {
			return neighborLow;
		}
	}

	public void setCost(int i, boolean highGround) {
		if (highGround) {
			costHigh = i;
		} else {
			costLow = i;
		}
	}

	public int getDirectionTo(Tile neighbor) {
		return directionTo(neighbor, true);
	}

	public void setNeighborFor(Tile tile, boolean highGround) {
		if (highGround) {
			neighborHigh = tile;
		} else {
			neighborLow = tile;
		}
	}

	public String toString() {
		return "Tile(" + col + "," + row + ")@" + Integer.toHexString(hashCode());
	}

	/**
	 * Find the Direction of the passed Tile relative to this one.
	 *
	 * This only gives basic directions, not arbitrary angles;
	 * use angleTo for the angle.
	 *
	 * @param tile The target tile
	 * @param shouldRound if false, only near-exact directions are returned
	 * @return One of the directions, or -1
	 */
	public int directionTo(Tile tile, boolean shouldRound) {
		if (containsNeighbor(tile)) {
			for (int i = 0; i < DIRECTION_COUNT; i++) {
				Tile neighbor = neighbors[i];
				if (neighbor != null && neighbor.sameCoords(tile)) {
					return i;
				}
			}
			Log2.error("Tile", "getDirOfTile failed");
			return -1;
		}
		// diagonal: randomly pick one of the two nearest directions
		else if (isDiagonal(tile)) {
			if (!shouldRound) {
				return -1;
			}
			int initial = Math.round(angleTo(tile) / 30f) % 12;
			int add = MathUtils.randomBoolean() ? 1 : -1;
			// Rounds to a 30-degree step, moves one half-step at random, then halves back to a
			// 60-degree direction. For example, angle 30 gives initial 1, and then direction 1 or
			// 0. Initial 11 plus 1 gives 12 / 2 % 6 = 0, and initial 0 minus 1 truncates to 0.
			return (initial + add) / 2 % 6;
		}
		else {
			float angle = angleTo(tile);
			if (shouldRound) {
				return directionFromAngle(angle);
			}
			else {
				float f = angle % 60;
				// Without rounding, only angles within 5 degrees of a multiple of 60 count as a
				// direction.
				if (Math.abs(f) < 5 || Math.abs(f) > 55) {
					return directionFromAngle(angle);
				}
				else {
					return -1;
				}
			}
		}
	}

	public void applyAi(DamageType damageType) {
		applyAi(damageType, 0);
	}

	/**
	 * Apply a temp AI effect (flames, bash, etc.) with a matching visual.
	 * @param delay
	 */
	public void applyAi(DamageType damageType, float delay) {

		if (damageType == DamageType.RAW) {
			// shielded or invulnerable blockers show as protected
			if (blocker != null && (blocker.isShielded() || blocker.hasStatus(Status.StatusType.INVULN))) {
				damageType = DamageType.PROTECT;
			}
		}

		if (visible) {
			if (isHighRes()) {
				// In high-res the timer is restarted for every type, including NONE and PROTECT,
				// which create no effect.
				fadeTimer = fadeTime;
				switch (damageType) {
					case RAW: {
						if (this.blocker == null || this.blocker.mortality == null) {
							break;
						}
						new Effect.BloodEffect(this);
						break;
					}
					case BASH: {
						new Effect.BashEffect(this);
						break;
					}
					case FIRE: {
						// A target with mortality gets the larger 1.5 fireball.
						if (this.blocker != null && this.blocker.mortality != null) {
							new Effect.FireballEffect(this, 1.5f, delay);
							break;
						}
						new Effect.FireballEffect(this, 1, delay);
						break;
					}
				}
			}
			else {
				if (damageType != DamageType.NONE) {
					fadeTimer = fadeTime;
					fadeColor.set(damageType.color);
				}
				else {
					fadeTimer = 0;
				}
			}

		}
		else {
			// A negative timer cancels any running fade on tiles out of sight.
			fadeTimer = -1;
		}
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public void setFScore(int fScore) {
		this.fScore = fScore;
	}

	public Entity getSpecialEntity() {
		return specialEntity;
	}

	/**
	 * Update tile to draw topmost entity in front
	 */
	public void updateCover() {
		Entity newTop = getTopEntity();
		// An entity whose graphic is hidden does not count as cover. In low-res, the shadow is
		// tinted with the color of the entity beneath the top one.
		if (newTop != null && newTop.graphic.visible) {
			topEntity = newTop;
			if (!isHighRes()) {
				Entity belowEntity = getBelowEntity();
				if (belowEntity != null) {
					Log2.debug(this, "covered");
					shadow.setOverlay(belowEntity.getColor());
				}
				else {
					shadow.setOverlay(null);
				}
			}
		}
		else {
			topEntity = null;
			if (!isHighRes()) {
				shadow.setOverlay(null);
			}
		}
	}

    public int getFScore() {
        return fScore;
    }

	public void setSortKey(int tileSortKey) {
        sortKey = tileSortKey;

	}

	public Entity getCoverEntity() {
		return topEntity;
	}

	public void setMarkCount(int i) {
		this.markCount = i;
	}

	/**
	 *
	 * @return Does this Tile contain a LockableEntity
	 */
	public boolean hasSpecialEntity() {
		return hasSpecial;
	}
}
