/*
 * Models one game object on a hex tile grid: it carries components (mind, body, locomotion,
 * mortality), timed statuses, stacking passives and a tween state machine that animates its sprite
 * between tiles. Each instance is queued into the static entities collection on construction and
 * queued out again by removeFromWorld. Hits enter through act, attack or takeDamage. Each of these
 * stores the attacker, which finishDeath later notifies and finishAction clears. A movement first
 * claims the destination tile through assignTile, then startTween sets up the animation,
 * updateTween advances it each frame via advanceTween, and finishTween snaps the position and
 * fires the callback. Movements requested mid-animation wait in tweenQueue. Only the tile index
 * and status turns are serialized.
 */
package com.belrobex.hoplite.engine.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.common.ItemInfo;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.component.body.FlyingBody;
import com.belrobex.hoplite.engine.component.locomotion.Locomotion;
import com.belrobex.hoplite.engine.component.mind.Mind;
import com.belrobex.hoplite.engine.component.mortality.Mortality;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.component.passive.CheckedChoice;
import com.belrobex.hoplite.engine.component.passive.Choice;
import com.belrobex.hoplite.engine.component.passive.TargetedChoice;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.component.status.Status.StatusType;
import com.belrobex.hoplite.engine.entity.Movement.MoveType;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.managers.DeferredCollection;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.EntityCallback;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;

import java.util.EnumSet;
import java.util.LinkedList;

public class Entity implements ItemInfo, Json.Serializable {
	public static World world;
	static final float TWEEN_SCALE = 0.2f;

	/**
	 * Shared registry of live entities, changed only through queued adds and removes.
	 */
	public static DeferredCollection<Entity> entities = new DeferredCollection<>();
	static boolean debugTween = false;

	public static final Interpolation defaultInterp = Interpolation.fade;
	/**
	 * Rises from 0 to 0.5 at p = 0.5 and falls back to 0 at p = 1, so the sprite travels halfway
	 * toward the target and returns.
	 */
	public static final Interpolation bumpInterp = new Interpolation() {
		@Override
		public float apply(float p) {
			return -2 * p * (p - 1);
		}
	};
	/**
	 * Used only as a vertical offset for ARC: arcInterp.apply(0, 13, 0.5) gives 13 * 0.5 = 6.5
	 * pixels of lift at mid-flight and 0 at both ends.
	 */
	public static final Interpolation arcInterp = new Interpolation() {
		@Override
		public float apply(float p) {
			return -2 * p * (p - 1);
		}
	};

	public static int ENABLED = 1;
	public static int DISABLED = 0;
	public static int UNSET = -1;
	//Variables required to tween an entity between tiles/positions
	transient float tweenDuration;
	/**
	 * Seconds elapsed in the current tween; advanceTween clamps it to tweenDuration.
	 */
	transient float tweenElapsed = 0;
	transient float fromX;
	transient float fromY;
	transient float toX;
	transient float toY;
	/**
	 * Tile whose cover finishTween refreshes once the animation lands.
	 */
	transient Tile toTile;
	/**
	 * Fired once per tween: at the midpoint for BUMP, otherwise by finishTween.
	 */
	transient EntityCallback tweenCallback;
	//Entity class attributes
	public Mind mind;
	public FlyingBody body;
	public Locomotion locomotion;
	public Mortality mortality;
	/**
	 * Holder used by getOrigin when the entity has no tile of its own.
	 */
	protected TargetSelector container;
	/**
	 * Receives every kill notification this entity gets, recursively up the chain.
	 */
	public Entity parent;
	protected boolean dead = false;
	private transient Tile tile;
	public String typeName = "unknown";
	/**
	 * Set by beginAction and attack and kept until finishAction; finishDeath reports the kill to
	 * it.
	 */
	protected transient Entity attacker = null;
	/**
	 * True when the current action began as not exciting, as in killBy; forwarded to notifyKilled.
	 */
	protected boolean silent = false;
	public DamageType aiType = DamageType.NONE;
	public int faction = DISABLED;
	public SpriteComponent graphic = new SpriteComponent();
	public GameArray<Interaction> components = new GameArray<>(true, 4);
	/**
	 * Master list of passives; each one is also kept in every typed list below whose interface it
	 * implements.
	 */
	protected GameArray<Choice> passives = new GameArray<>(false);
	private GameArray<TargetedChoice> killPassives = new GameArray<>(false);
	protected GameArray<AreaChoice> movePassives = new GameArray<>(false);
	private GameArray<CheckedChoice> turnPassives = new GameArray<>(false);
	/**
	 * Statuses that addStatusFor refuses; starts holding only DUMMY.
	 */
	private EnumSet<StatusType> blockedStatuses = EnumSet.of(StatusType.DUMMY);
	/**
	 * Holds at most one Status per type, because addStatusFor extends an existing one instead of
	 * adding another.
	 */
	private GameArray<Status> statuses = new GameArray<>(false, 4);
	protected boolean lockRotation = false;
	/**
	 * While true, updateTween freezes the animation but keeps the world blocked.
	 */
	public transient boolean skipTween = false;

	/**
	 * NONE means idle; any other value means a tween is running.
	 */
	transient MoveType tweenType = MoveType.NONE;
	transient Entity homingTarget = null;

	transient BaseAbility ai = null;
	/**
	 * Movements requested while a tween runs; started in order by advanceTween or completeTurn.
	 */
	transient LinkedList<Movement> tweenQueue = new LinkedList<Movement>();

	/**
	 * Every construction registers the entity with the shared collection through a queued add.
	 */
	protected Entity() {
		entities.queueAdd(this);
	}

	public Entity getAttacker() {
		return attacker;
	}

	/**
	 * Ticks each status once, passing this entity so the status can act on it.
	 */
	public void onTurnStart() {
		for (Status status : statuses) {
			status.tickDown(this);
		}
	}

	public CharSequence getCause() {
		return Assets.getText("ENTITY_" + typeName + "_CAUSE");
	}

	/**
	 * Returns progress as a fraction of the duration, from 0 to 1, for updateTween to interpolate
	 * with.
	 */
	final float advanceTween(float delta) {
		tweenElapsed += delta;
		// bump tweens report completion at the midpoint, when the entity touches the target
		if (tweenType == MoveType.BUMP && tweenElapsed >= (tweenDuration / 2) && tweenCallback != null) {
			tweenCallback.onComplete(this);
			// Cleared so finishTween does not fire the same callback a second time at the end.
			tweenCallback = null;
		}
		if (tweenElapsed >= tweenDuration) {
			// Clamping keeps the returned fraction at exactly 1 on the final frame.
			tweenElapsed = tweenDuration;
			finishTween();
			// A queued movement started here overwrites fromX through toY, so the caller's
			// setPosition already uses the new endpoints.
			if (!tweenQueue.isEmpty()) {
				startQueuedTween(tweenQueue.remove());
			}
		}
		world.blocked = true;
		return tweenElapsed / tweenDuration;
	}

	public Color getColor() {
		if (graphic != null) {
			return graphic.getColor();
		} else {
			return Color.WHITE;
		}
	}

	/**
	 * Builds a new list holding the main sprite followed by each status's effects, in status
	 * order.
	 */
	public GameArray<SpriteComponent> getGraphics() {
		GameArray<SpriteComponent> result = new GameArray<SpriteComponent>();
		if (graphic != null) {
			result.add(graphic);
		}
		for (Status status : statuses) {
			result.add(status.getEffects());
		}
		return result;
	}

	public CharSequence getFoundText() {
		return Assets.getText("ENTITY_" + typeName + "_FOUND");
	}

	/**
	 * Crops an iconSize square at iconX, iconY out of the sprite region and tints it with the
	 * sprite colour.
	 */
	public Drawable getTextureIcon() {
		return new TintedDrawable(new TextureRegion(graphic.getRegion(), Tile.iconX, Tile.iconY, Tile.iconSize, Tile.iconSize), graphic.getColor());
	}

	/**
	 * Matches the exact runtime class, so a subclass of passiveClass is not found.
	 */
	public Choice getPassive(Class<? extends Choice> passiveClass) {
		for (Choice passive : passives) {
			if (passiveClass == passive.getClass()) {
				return passive;
			}
		}
		return null;
	}

	public final TargetSelector getContainer() {
		return container;
	}

	protected Status findStatus(StatusType statusType) {
		for (Status status : statuses) {
			if (status.type == statusType) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Treats the mind's first ability as the current one; returns null without a mind or
	 * abilities.
	 */
	public BaseAbility getCurrentAi() {
		if (mind != null && mind.abilities.size() > 0) {
			return mind.abilities.get(0);
		}
		return null;
	}

	public boolean hasComponents() {
		return !components.isEmpty();
	}

	public boolean hasPassive(Class<? extends Choice> passiveClass) {
		for (Choice passive : passives) {
			if (passiveClass == passive.getClass()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasStatus(StatusType statusType) {
		for (Status status : statuses) {
			if (status.type == statusType) {
				return true;
			}
		}
		return false;
	}

	public boolean hasTile() {
		return tile != null;
	}

	public void markDead() {
		graphic.hide();
		dead = true;
	}

	/**
	 * The first switch turns the hit into a forced action when the target is already weakened.
	 * PIERCE also counts bleeding. So a first SLASH or PIERCE hit only causes bleeding, and a
	 * later one deals 1 damage. A first BLUNT hit stuns, and a later one pushes the target via
	 * attack. pushDistance is used only by BASH. Any other damage type only records the attacker.
	 * For a forced BLUNT hit and for BASH, attacker must not be null.
	 */
	public void act(DamageType damageType, int pushDistance, boolean forcedAction, Entity attacker) {
		// Records the attacker and clears silent before anything else, so damage and death below
		// see them.
		beginAction(attacker, true);
		// Can only switch forcedAction on; a caller passing true keeps it.
		switch (damageType) {
			case SLASH:
				if (this.isStunned()) {
					forcedAction = true;
				}
				break;
			case PIERCE:
				if (isBleeding() || isStunned()) {
					forcedAction = true;
				}
				break;
			case BLUNT:
				if (isStunned()) {
					forcedAction = true;
				}
				break;
		}
		switch (damageType) {
			case SLASH:
			case PIERCE:
				if (forcedAction) {
					takeDamage(1, attacker);
				} else {
					bleed();
				}
				break;

			case BLUNT:
				if (forcedAction) {
					// Pushes one tile away from the attacker's tile; getOrigin throws if the
					// attacker has neither tile nor container.
					attack(attacker, attacker.getOrigin(), 1);
				} else {
					stun();
				}
				break;

			case RAW:
				takeDamage(1, attacker);
				break;

			case BASH:
				attack(attacker, attacker.getOrigin(), pushDistance);
				break;
		}
	}

	public final void forceMindIdle() {
		if (mind != null) {
			mind.forceIdle = true;
		}
	}

	public boolean isBleeding() {
		return hasStatus(StatusType.BLEEDING);
	}

	public boolean isBodyReady() {
		return body != null && body.active;
	}

	public boolean isDead() {
		return dead;
	}

	/**
	 * An entity without a body counts as intact.
	 */
	public boolean isIntact() {
		return body == null || body.grounded;
	}

	public boolean isShielded() {
		return hasStatus(StatusType.SHIELD);
	}

	public boolean isStunned() {
		return hasStatus(StatusType.STUNNED);
	}

	public final boolean isTweening() {
		return tweenType != MoveType.NONE;
	}

	public void attack(Entity entity, Tile pushFrom, int pushDistance) {
		attacker = entity;
		// The shield is used up, but the push below still happens.
		if (isShielded()) {
			removeStatus(StatusType.SHIELD);
		}
		if (body != null) {
			body.move(pushFrom, pushDistance);
		}
	}

	/**
	 * The parent is told before this entity's own kill passives run.
	 */
	public void notifyKilled(Entity otherEntity, boolean silent) {
		if (parent != null) {
			parent.notifyKilled(otherEntity, silent);
		}
		for (TargetedChoice passive : killPassives) {
			passive.canUse(this, otherEntity);
		}
	}

	@Override
	public String getKey() {
		return Assets.getText("ENTITY_" + typeName + "_DESC");
	}

	public void onMove(Entity mover, Tile from, Tile to) {
		for (AreaChoice passive : movePassives) {
			passive.canApply(this, mover, from, to);
		}
	}

	public void onTurnEnd() {
		for (CheckedChoice passive : turnPassives) {
			passive.canUse(this);
		}
	}

	/**
	 * A passive implementing several interfaces is taken out of each matching list.
	 */
	public void removePassive(Choice passive) {
		passives.remove(passive);
		if (passive instanceof TargetedChoice) {
			killPassives.remove((TargetedChoice) passive);
		}
		if (passive instanceof AreaChoice) {
			movePassives.remove((AreaChoice) passive);
		}
		if (passive instanceof CheckedChoice) {
			turnPassives.remove((CheckedChoice) passive);
		}
	}

	/**
	 * One line per passive description, then one line per status description.
	 */
	@Override
	public String getCategory() {
		StringBuilder result = new StringBuilder();
		for (Choice c : passives) {
			result.append(c.getDescription());
			result.append("\n");
		}
		for (Status s : statuses) {
			result.append(s.getDescription());
			result.append("\n");
		}
		return result.toString();
	}

	public void removeStatus(StatusType type) {
		for (int i=0; i < statuses.size(); i++) {
			Status x = statuses.get(i);
			if (x.type == type) {
				statuses.removeAt(i);
				return;
			}
		}
	}

	/**
	 * Writes the tile index, then one field per status labelled by its type with its remaining
	 * turns.
	 */
	@Override
	public void write(Json json) {
		if (tile == null) {
			throw new RuntimeException("write entity with no tile");
		}
		json.writeValue("tile", tile.getIndex());
		for (Status status : statuses) {
			json.writeValue(status.type.getLabel(), status.getTurns());
		}
	}

	public void draw(SpriteBatch batch, float alpha) {
		if (graphic.visible) {
			graphic.draw(batch, alpha);
			for (Status status : statuses) {
				status.render(batch, alpha);
			}
		}
	}

	@Override
	public String getTag() {
		String tag = "";
		tag += "owner: " + getContainer() + "\n";
		tag += "tile: " + getOrigin() + "\n";
		tag += "dead: " + dead + "\n";
		tag += "attacker: " + getAttacker() + "\n";
		tag += "graphic: " + graphic.visible + "\n";
		return tag;
	}


	public void refresh() {
		if (graphic != null) {
			graphic.reload();
		}
		for (Status status : statuses) {
			status.update();
		}
	}

	/**
	 * Falls back to the container's origin, so an entity held by another reports the holder's
	 * tile.
	 */
	public Tile getOrigin() {
		if (tile != null) {
			return tile;
		}
		if (container != null) {
			return container.getOrigin();
		}
		throw new RuntimeException("no tile for Entity: " + this);
	}

	/**
	 * Moves instantly: claims the tile, snaps the sprite and status effects to it, and refreshes
	 * the tile's cover.
	 */
	public final boolean setTile (Tile tile) {
		if (assignTile(tile)) {
			setPosition(tile.getPixelX(), tile.getPixelY());
			tile.updateCover();
			return true;
		} else {
			Log2.warn(this, "set tile failed");
			return false;
		}
	}

	@Override
	public Drawable getIcon() {
		return new TintedDrawable(graphic.getRegion(), graphic.getColor());
	}

	public final boolean tweenBetween(Tile oldTile, Tile newTile, MoveType type) {
		return tweenIfFree(oldTile, newTile, type, null);
	}
	/**
	 * Adding a passive that is already held stacks a use; a new one starts from reset uses and is
	 * registered in each typed list it implements.
	 */
	public void addPassive(Choice passive) {
		if (passives.containsExisting(passive, false)) {
			passive.addUse();
		} else {
			passive.resetUses();
			passives.add(passive);
			if (passive instanceof TargetedChoice) {
				killPassives.add((TargetedChoice) passive);
			}
			if (passive instanceof AreaChoice) {
				movePassives.add((AreaChoice) passive);
			}
			if (passive instanceof CheckedChoice) {
				turnPassives.add((CheckedChoice) passive);
			}
		}
		// Runs for both new and stacked passives.
		passive.onSelect(this);
	}
	/**
	 * The tile changes hands before the animation starts, so game logic sees the new position
	 * while the sprite is still moving.
	 */
	public final boolean tweenIfFree(Tile oldTile, Tile newTile, MoveType type, EntityCallback callback) {
		if (assignTile(newTile)) {
			startTween(oldTile, newTile, type, callback);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses a duration of -1 turns, as bleed does.
	 */
	public Status addStatus(StatusType statusType) {
		return addStatusFor(statusType, -1);
	}

	public final boolean tweenTo(Tile tile, MoveType type) {
		return tweenTo(tile, type, null);
	}

	@Override
	public CharSequence getTitle() {
		return Assets.getText("ENTITY_" + typeName + "_NAME");
	}

	public final boolean tweenTo(Tile tile, MoveType type, EntityCallback callback) {
		return tweenIfFree(getOrigin(), tile, type, callback);
	}

	/**
	 * Returns null when the type is blocked or a stun targets an entity without a mind; otherwise
	 * returns the new or extended status.
	 */
	public Status addStatusFor(StatusType statusType, int turns) {
		if (blockedStatuses.contains(statusType)) {
			return null;
		}
		if (statusType == StatusType.STUNNED && mind == null) {
			return null;
		}
		Status status = findStatus(statusType);
		if (status == null) {
			Log2.log(this, "adding new status with duration: " + turns);
			status = Status.create(statusType, turns);
			statuses.add(status);
			// Places the new status effect on the sprite's current position so it draws on the
			// entity.
			status.setOffset(graphic.positionX, graphic.positionY);
		} else {
			Log2.log(this, "extending status to duration: " + turns);
			status.extendTurns(turns);
		}
		return status;
	}

	/**
	 * An exciting action leaves silent false; killBy passes false, which makes the death silent.
	 */
	public void beginAction(Entity entity, boolean exciting) {
		attacker = entity;
		silent = !exciting;
	}

	protected void onInit() {
	}

	/**
	 * Notifies the killer, which passes the kill on through its parent chain and kill passives,
	 * and then the world mode; removal from the world is left to die.
	 */
	public void finishDeath() {
		dead = true;
		if (attacker != null) {
			attacker.notifyKilled(this, silent);
		}
		world.mode.onEntityDied(this, attacker);
	}

	/**
	 * Snaps the current tween and every queued one to its end state so the turn can close, firing
	 * each callback in order.
	 */
	public boolean completeTurn(boolean shouldReset) {
		if (isTweening()) {
			Log2.log(this, "turnComplete while still tweening");
			skipTween = false;
			finishTween();
			while (!tweenQueue.isEmpty()) {
				startQueuedTween(tweenQueue.remove());
				// A movement between unlit tiles has already finished in startTween.
				if (isTweening()) finishTween();
			}
		}
		// Returns false in this class whatever the tween state.
		return false;
	}

	/**
	 * Fails and leaves container unchanged if releasing from the old container or tile fails, or
	 * if the new container rejects the entity. removeEntity's result is treated as whether the
	 * release succeeded.
	 */
	public final boolean setContainer(TargetSelector newContainer) {
		if (this.container != null && !container.removeEntity(this)) {
			Log2.warn(this, "remove " + this + " from " + container + " failed");
			return false;
		}
		if (tile != null && !tile.removeEntity(this)) {
			Log2.warn(this, "remove " + this + " from " + tile + " failed");
			return false;
		}
		if (newContainer != null && !newContainer.addEntity(this)) {
			Log2.warn(this, "add " + this + " to " + newContainer + " failed");
			return false;
		}
		container = newContainer;
		return true;
	}


	/**
	 * Replaces the set with an empty one, so DUMMY is no longer blocked either.
	 */
	public void clearBlockedStatuses() {
		blockedStatuses = EnumSet.noneOf(StatusType.class);
	}

	public void setStatusBlocked(StatusType type, boolean blocked) {
		if (blocked) {
			blockedStatuses.add(type);
		} else {
			blockedStatuses.remove(type);
		}
	}

	public void clearPassives() {
		passives.clear();
		killPassives.clear();
		movePassives.clear();
		turnPassives.clear();
	}

	/**
	 * The new tile must accept the entity before the old tile and container are released, so a
	 * refused move leaves everything as it was.
	 */
	public boolean assignTile(Tile newTile) {
		if (newTile == null) {
			throw new IllegalArgumentException("cannot set tile to null");
		} else if (!newTile.addEntity(this)) {
			Log2.log(this, "could not set tile to " + newTile);
			return false;
		} else {
			if (tile != null) {
				tile.removeEntity(this);
			}
			if (container != null) {
				setContainer(null);
			}
		}
		// The field changes only after the new tile has accepted the entity.
		tile = newTile;
		return true;
	}

	/**
	 * Restores the tile first, then each status with a nonzero stored turn count, whether positive
	 * or negative; 0, the default for a missing field, means absent.
	 */
	@Override
	public void read(Json json, JsonValue jsonData) {
		int tileIndex = jsonData.getInt("tile");
		Tile tile = World.get().level.tileFromIndex(tileIndex);
		setTile(tile);
		for (StatusType type : StatusType.values()) {
			int turns = jsonData.getInt(type.getLabel(), 0);
			if (turns != 0) {
				// Goes through the normal rules, so a blocked type or a stun on a mind-less entity
				// is not restored.
				addStatusFor(type, turns);
			}
		}
		// Reloads the graphic and updates the statuses after the position and statuses are set.
		refresh();
	}

	/**
	 * Multiplies only the tween that is currently set up, so it must follow startTween, which
	 * overwrites the duration; 0.5 halves it.
	 */
	public void scaleTween(float amount) {
		tweenDuration *= amount;
	}

	/**
	 * Order matters: beginAction marks the death silent, finishDeath notifies before removal, and
	 * die then takes the entity out of the world.
	 */
	public final void killBy(Entity actor) {
		beginAction(actor, false);
		finishDeath();
		die();
	}

	public void setPosition(float pixelX, float pixelY) {
		graphic.setPosition(pixelX, pixelY);
		for (Status status : statuses) {
			status.setOffset(pixelX, pixelY);
		}
	}

	/**
	 * A duration of -1 turns, the same value addStatus uses.
	 */
	public final void bleed() {
		forceMindIdle();
		addStatusFor(StatusType.BLEEDING, -1);
	}

	/**
	 * Lasts 4 turns, or extends an existing shield through extendTurns.
	 */
	public final void raiseShield() {
		addStatusFor(StatusType.SHIELD, 4);
	}

	/**
	 * Invulnerability blocks the hit without using anything up. A shield absorbs exactly one hit
	 * and is removed. The mind is forced idle only when the entity survives.
	 */
	public final void takeDamage(int damageAmount, Entity entity) {
		beginAction(entity, true);
		if (hasStatus(StatusType.INVULN)) {
			Assets.INSTANCE.playSound("block");
			return;
		} else if (isShielded()) {
			Assets.INSTANCE.playSound("block");
			removeStatus(StatusType.SHIELD);
			return;
		}
		// Without mortality the hit has no effect beyond stopping the mind.
		if (mortality != null) {
			mortality.takeDamage(damageAmount, entity);
		}
		// Reads dead after mortality has handled the damage.
		if (!dead) {
			forceMindIdle();
		}
	}

	/**
	 * Applies ARCANE to every tile the current ability can target; does nothing without an
	 * ability.
	 */
	public void castArcane() {
		BaseAbility ai = getCurrentAi();
		if (ai != null) {
			for (Tile t : ai.targetableTiles()) {
				t.applyAi(DamageType.ARCANE);
			}
		}
	}

	@Override
	public String toString() {
		return typeName + "@" + Integer.toHexString(this.hashCode());
	}

	/**
	 * A dead entity is removed only now, after its action; a living one forgets the attacker and
	 * the silent flag.
	 */
	public void finishAction() {
		if (dead) {
			die();
		} else {
			attacker = null;
			silent = false;
		}
	}

	/**
	 * Two turns, or extends an existing stun; entities without a mind cannot be stunned.
	 */
	public final void stun() {
		addStatusFor(StatusType.STUNNED, 2);
	}

	protected void die() {
		Log2.log("Entity", this + " dies");
		removeFromWorld();
	}

	public final void startQueuedTween(Movement movement) {
		startTween(movement.from, movement.to, movement.type, movement.callback);
	}

	public void onIdle() {
	}

	public final void tweenNoCallback(Tile oldTile, Tile newTile, MoveType type) {
		startTween(oldTile, newTile, type, null);
	}

	public final void forceDie() {
		die();
	}

	/**
	 * Duration starts as the hex distance and ends up scaled by TWEEN_SCALE. For a distance of 3,
	 * LINEAR takes 0.6s, HOMING takes 0.3s, SHOOT takes 0.24s and NONE ends at once. BUMP always
	 * takes 0.2s and reports completion at 0.1s.
	 */
	public final void startTween(Tile oldTile, Tile newTile, MoveType type, EntityCallback callback) {
		if (oldTile == null || newTile == null || type == null) {
			Log2.warn(this, "tweenBetweenTiles: source, dest, type cannot be null");
			return;
		}
		// Queued with its callback and started once the running tween ends.
		if (isTweening()) {
			tweenQueue.add(new Movement(oldTile, newTile, type, callback));
			return;
		}
		tweenCallback = callback;
		fromX = oldTile.getPixelX();
		fromY = oldTile.getPixelY();
		toX = newTile.getPixelX();
		toY = newTile.getPixelY();
		toTile = newTile;
		// Duration begins as the hex distance between the tiles, in tiles, before the per-type
		// scaling below.
		float duration = oldTile.hexDistance(newTile);
		// nothing to animate when neither tile is visible
		if (!oldTile.isLit() && !newTile.isLit()) {
			// tweenType is still NONE here, so finishTween snaps to toX, toY and fires the
			// callback at once.
			finishTween();
			return;
		}
		boolean rotate = false;
		float halfDuration = 0.5f * duration;
		tweenType = type;
		switch (type) {
			case LINEAR:
				break;
			case NONE:
				setPosition(newTile.getPixelX(), newTile.getPixelY());
				// updateTween never advances NONE, so it finishes here and fires the callback.
				finishTween();
				return;
			case HOMING:
				homingTarget = newTile.getEntity();
				if (homingTarget == null) {
					// Without an entity on the target tile HOMING becomes LINEAR, still with the
					// halved duration.
					tweenType = MoveType.LINEAR;
				}
				duration = halfDuration;
				break;
			case SHOOT:
				rotate = true;
				duration *= 0.4f;
				break;
			case BUMP:
				// BUMP ignores distance: 1 * TWEEN_SCALE = 0.2s.
				duration = 1;
				break;
			// ARC lands here: for a distance of 2 it takes 1 * 0.2 = 0.2s.
			default:
				duration = halfDuration;
				break;
		}
		if (rotate) {
			// Rotates the sprite to face the flight direction; a shot moving straight right has
			// atan2 = 0 and gets 270 degrees.
			float angle = MathUtils.atan2(toY - fromY, toX - fromX) * MathUtils.radiansToDegrees + 270;
			graphic.sprite.setRotation(angle);
		}
		tweenDuration = duration * TWEEN_SCALE;
		world.blocked = true;
		tweenElapsed = 0f;
	}

	/**
	 * Snaps the sprite to the tween's final position, resets its state and then fires the
	 * callback.
	 */
	void finishTween() {
		switch (tweenType) {
			case ARC:
			case LINEAR:
			case SHOOT:
			case NONE:
				setPosition(toX, toY);
				break;
			case BUMP:
				// A bump ends back where it started.
				setPosition(fromX, fromY);
				break;
			case HOMING:
				// Lands on the homing target's current tile rather than on the stored toX, toY.
				setPosition(homingTarget.getOrigin().getPixelX(), homingTarget.getOrigin().getPixelY());
				break;
		}
		if (lockRotation) {
			graphic.sprite.setRotation(0);
		}
		// Reset before the callback, so a callback that calls startTween begins at once instead of
		// being queued.
		tweenType = MoveType.NONE;
		if (toTile == null) {
			Log2.warn(this, "tween to null tile??");
		} else {
			toTile.updateCover();
		}
		if (tweenCallback != null) {
			if (debugTween) {
				Log2.log(this, "calling tween complete");
			}
			tweenCallback.onComplete(this);
		}
	}

	public void clearTile() {
		tile = null;
	}

	/**
	 * Queues removal from the shared collection but leaves the tile, container and dead fields as
	 * they are.
	 */
	public void removeFromWorld() {
		if (mind != null) {
			mind.unregister();
		}
		if (tile != null) {
			tile.removeEntity(this);
		}
		if (container != null) {
			container.removeEntity(this);
		}
		entities.queueRemove(this);
	}

	/**
	 * Called each frame; LINEAR and SHOOT ease with fade, ARC adds the arc lift to y, and BUMP
	 * runs out and back.
	 */
	public void updateTween(float delta) {
		if (skipTween) {
			world.blocked = true;
			return;
		}
		switch (tweenType) {
			case LINEAR:
			case SHOOT: {
				float alpha = advanceTween(delta);
				setPosition(defaultInterp.apply(fromX, toX, alpha), defaultInterp.apply(fromY, toY, alpha));
				break;
			}
			case ARC:
			{
				float alpha = advanceTween(delta);
				setPosition(defaultInterp.apply(fromX, toX, alpha), defaultInterp.apply(fromY, toY, alpha) + arcInterp.apply(0, 13, alpha));
				break;
			}
			case BUMP:
			{
				float alpha = advanceTween(delta);
				setPosition(bumpInterp.apply(fromX, toX, alpha), bumpInterp.apply(fromY, toY, alpha));
				break;
			}
			case HOMING: {
				// Reads the target's sprite position every frame, so the tween follows a moving
				// target.
				SpriteComponent g = homingTarget.graphic;
				toX = g.positionX;
				toY = g.positionY;
				float alpha = advanceTween(delta);
				setPosition(defaultInterp.apply(fromX, toX, alpha), defaultInterp.apply(fromY, toY, alpha));
			}
			// An idle entity has nothing to advance.
			case NONE:
				break;
		}
	}
}
