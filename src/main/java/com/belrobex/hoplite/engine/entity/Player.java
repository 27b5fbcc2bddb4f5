/*
 * Controls the player-side entity on the hex board: it turns taps and selections into ability use,
 * single steps or queued multi-tile walks, runs movement side effects, tracks kills and turn
 * counters, draws a layered doll and saves and restores its own state as JSON. A selection is
 * previewed first by setSelectedTile, which fills the targetable, affected and path tile lists and
 * decides whether a confirming second tap is needed; activateSelected then commits it through
 * onTileTapped. A step longer than one tile is stored in actionQueue and replayed one tile per
 * processNextAction call. Per turn, takeTurn only sets a flag, onTurnEnd folds kills into counters
 * and ticks resources, and startTurn resets movement and checks for a stalemate. The constructor
 * registers the instance as World.get().player, and the static outline and hand sprites must be
 * built by createSprites before selection or drawing uses them.
 */
package com.belrobex.hoplite.engine.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.HUD.BoundedCounter;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.ai.InspectAbility;
import com.belrobex.hoplite.engine.common.TargetSelector;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.component.body.PushingBody;
import com.belrobex.hoplite.engine.component.locomotion.WalkingLocomotion;
import com.belrobex.hoplite.engine.component.mind.Mind;
import com.belrobex.hoplite.engine.component.mortality.ThresholdMortality;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.component.passive.Choice;
import com.belrobex.hoplite.engine.component.passive.UsableChoice;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.StringUtils;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.LeapAbility;
import com.belrobex.hoplite.game.abilities.MeleeBump;
import com.belrobex.hoplite.game.abilities.PassiveAbilities;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.items.Boots;
import com.belrobex.hoplite.game.items.Buckler;
import com.belrobex.hoplite.game.items.Spear;
import com.belrobex.hoplite.game.mode.ChallengeMode;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.mode.PuzzleMode;
import com.belrobex.hoplite.game.upgrades.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Player extends Entity implements TargetSelector {
  /**
   * Used as both the starting and the maximum value of the health counter.
   */
  static final int DEFAULT_HEALTH = 3;
  /**
   * Shared by every Player and null until createSprites runs; setSelectedTile, setTutorialTile and
   * drawTargetingSprites all dereference them.
   */
  static transient SpriteComponent outlineSprite;
  static transient SpriteComponent handSprite;

  /**
   * The high-res doll writes its hand sprite into this index, which equals LAYER_WEAPON, while
   * setDollArm uses ARM_LEFT_SLOT and ARM_RIGHT_SLOT directly as dollLayers indices.
   */
  static final int DOLL_HAND_LAYER = 4;
  static final int NO_LAYER = -1;
  static final int HAND_SLOT = 0;
  static final int ARM_LEFT_SLOT = 1;
  static final int ARM_RIGHT_SLOT = 2;
  static final int LAYER_BODY = 0;
  static final int LAYER_ROBE = 1;
  static final int LAYER_CLOAK = 2;
  static final int LAYER_SHIELD = 3;
  static final int LAYER_WEAPON = 4;
  static final int LAYER_OVERLAY = 5;
  /**
   * Evaluated once when the class loads, so the game instance must already exist by then.
   */
  static final boolean DEBUG = HopliteGame.getInstance().desktop;
  /**
   * Shown at most once, when the player taps their own tile with nothing to interact with and
   * isWaiting is false.
   */
  private static final Hint NO_WAITING = new Hint("NO_WAITING");
  static final Color HIGHLIGHT_COLOR = ColorUtil.highlight();

  /**
   * Static, so all Player instances share one object; each constructor resets its uses.
   */
  public static Choice defaultPassive = new PassiveAbilities.BloodlustPassive();

  public Spear weapon;
  public Boots buckler;
  public Buckler boots;
  public boolean swift = false;
  /**
   * Accumulates pendingKills in onTurnEnd and is cleared only on a turn that is not a bonus turn,
   * so kills made across a bonus turn add together.
   */
  public int killsThisTurn = 0;
  public boolean hasFleece = false;
  public boolean bonusTurn = false;
  public transient boolean isCrowned = false;
  /**
   * Kills since the last onTurnEnd; notifyKilled advances the skull counter only while this is
   * still zero, so at most one skull per turn.
   */
  public transient int pendingKills = 0;
  /**
   * When true, onTurnEnd skips ticking every counter and copies this value into swift.
   */
  public transient boolean skipResources = false;
  /**
   * Cleared by applyMoveEffects and by a leap that jumped over something; only startTurn sets it
   * back to true.
   */
  public transient boolean canMove = true;
  /**
   * Every counter registered through addHud, visible or not; all of them tick at turn end.
   */
  public HashMap<String, BoundedCounter> hudByName = new HashMap<>();
  public PassiveAbilities.ComboPassive mindset = null;
  /**
   * Gates ending the turn by tapping the player's own tile.
   */
  public transient boolean isWaiting = false;
  public BoundedCounter healthResource;
  public BoundedCounter energyResource;
  public BoundedCounter skullResource;
  public transient BaseAbility idleAbility;
  transient Tile tutorialTile;
  /**
   * Reused buffer for refreshMindTargets, cleared at the start of every call.
   */
  transient GameArray<Tile> awakeTiles = new GameArray<>();
  /**
   * Indicates the Player's doll needs to be regenerated.
   */
  public boolean dollDirty = true;
  /**
   * Holds a passive taken out of play by setRegenPassive until resetCooldowns re-adds it once;
   * saved only as the regen_used flag.
   */
  private Choice regenPassive = null;
  private transient BaseAbility activeAbility;
  private transient Tile selectedTile;
  /**
   * True when the selected tile is outside the active ability's targetable list, so
   * updateTargeting paints it INVALID.
   */
  private transient boolean targetInvalid;
  /**
   * Where the active ability would place the player; painted as PATH last in updateTargeting.
   */
  private transient Tile pathTarget;
  private transient boolean turnTaken = false;
  /**
   * Visible subset of hudByName, in insertion order, which is pushed to the HUD highlights.
   */
  private final List<BoundedCounter> hudElements = new ArrayList<>();
  /**
   * While true, the first non-forced activateSelected only clears this flag and a second one
   * commits the action.
   */
  private transient boolean needsConfirmation = false;
  /**
   * Replaced outright by the ability's list in startTargeting and emptied by clearSelection.
   */
  private transient List<Tile> targetableTiles = new ArrayList<>();
  /**
   * May be swapped for the active ability's own list in setSelectedTile, so clearing it can clear
   * that list.
   */
  private transient List<Tile> affectedTiles = new ArrayList<>();
  private transient List<Tile> pathTiles = new ArrayList<>();
  private transient Entity hoveredMonster = null;
  /**
   * Remaining steps of a multi-tile walk; processNextAction consumes the head, and any new
   * selection, Prop tap or interrupt empties it.
   */
  private final transient Queue<Tile> actionQueue = new LinkedList<>();
  /**
   * Five sprites created by initDoll and drawn before the base graphic.
   */
  private final SpriteComponent[] dollLayers = new SpriteComponent[5];

  public Player() {
    super();
    // Registered before anything else, so the Hud.updateSlots call at the end of construction
    // already sees this instance as the world's player.
    World.get().player = this;
    typeName = "PLAYER";

    dead = false;
    hasFleece = false;

    initDoll();
    defaultPassive.resetUses();

    Color energyColor =
        Tile.isHighRes() ? new Color(0.984f, 0.82f, 0.012f, 1f) : ColorUtil.hue(60); // yellow
    Color red = ColorUtil.hue(0);

    healthResource = new BoundedCounter("health", DEFAULT_HEALTH, DEFAULT_HEALTH, red);
    energyResource = new BoundedCounter("energy", 100, 100, energyColor);
    // The skull counter runs from 0 to 3 but is not put into hudByName here, so it does not tick
    // at turn end.
    skullResource = new BoundedCounter("skull",
        0, 3, ColorUtil.hue(60));

    hudElements.clear();
    // Health is shown on the HUD, while energy is registered under its name but kept out of the
    // visible list; both still tick each turn.
    addHud("health", healthResource, true);
    addHud("energy", energyResource, false);

    body = new PushingBody(this, true, true);
    mortality = new ThresholdMortality(this);
    faction = ENABLED;
    locomotion = new WalkingLocomotion(this);
    dollDirty = true;
    setStatusBlocked(Status.StatusType.STUNNED, true);
    addPassive(new SweepPassive());
    isWaiting = false;

    // clearSelection notifies the puzzle mode when this idle ability was the active one.
    idleAbility = new InspectAbility(this);
    Hud.getCurrent().updateSlots();
  }

  /**
   * Builds fresh static outline and hand sprites, using the "_large" asset suffix and explicit
   * sizes and origins only for high-res. Because the hand sprite is a new object and has lost its
   * position, the current player's tutorial tile is reapplied to move it back onto that tile.
   */
  public static void createSprites(boolean highRes) {
    String spriteName = highRes ? "_large" : "";
    outlineSprite = new SpriteComponent();
    outlineSprite.setSprite("tile_outline" + spriteName);
    outlineSprite.setBaseColor(ColorUtil.tone(1f, 0.8f));
    if (highRes) {
      outlineSprite.setSizeAndOrigin(40, 34, 20, 17);
    }
    handSprite = new SpriteComponent();
    handSprite.setAnimation(
        Assets.INSTANCE.findRegions("ui_hand" + spriteName),
        SpriteComponent.AnimationMode.PINGPONG_DWELL);
    if (highRes) {
      handSprite.setSizeAndOrigin(40, 42, 20, 17);
    }
    if (World.isActive()) {
      Player player = World.get().player;
      if (player != null) {
        player.setTutorialTile(player.tutorialTile);
      }
    }
  }

  /**
   * Returns true if either the player's origin or the given tile reports isReachable; a null tile
   * counts only the player's side. setSelectedTile uses the result to decide whether a confirming
   * tap is needed.
   */
  private boolean sharesWith(Tile selected) {
    boolean playerShares = this.getOrigin().isReachable();
    boolean selectedShares = (selected != null) && selected.isReachable();
    Log2.debug(this, "player shares = " + playerShares + ". tile shares = " + selectedShares);
    return playerShares || selectedShares;
  }

  /**
   * Rebuilds the doll sprites and clears dollDirty, so draw calls it only after something marked
   * the doll stale. High-res uses a fleece variant of the body and picks the hand sprite from the
   * weapon: full arm with no weapon, the spear sprite when its typeName is SPEAR, otherwise the
   * staff sprite or its cooldown variant depending on staffAbility. Low-res recolors robe and
   * cloak for the fleece, chooses crown or helm for the head, and fills the right hand from weapon
   * and the left hand from the boots field.
   */
  private void updateDoll() {
    Color dollColor = Color.WHITE;
    String body = "doll_body";
    if (Tile.isHighRes()) {
      if (hasFleece) {
        body = "doll_body_fleece";
      }
      String dollHand =
          !hasWeapon() ? "doll_fullarm" :
              weapon.typeName.equals("SPEAR") ? "doll_spear" :
                  weapon.staffAbility.isAvailable() ? "doll_staff" : "doll_staff_cd";
      dollLayers[DOLL_HAND_LAYER].setSpriteAndColor(dollHand, dollColor);
    }
    else {
      Color spriteColor = ColorUtil.dim(0.9f);

      if (hasFleece) {
        dollColor = FleeceMode.FLEECE_COLOR;
        dollLayers[LAYER_ROBE].setBaseColor(dollColor);
        dollLayers[LAYER_CLOAK].setBaseColor(dollColor);
        body = "doll_robe";
      }

      String headName;
      if (isCrowned) {
        headName = "doll_crown";
        spriteColor = FleeceMode.FLEECE_COLOR;

      } else {
        headName = "doll_helm";

      }
      dollLayers[LAYER_BODY].setSpriteAndColor(headName, spriteColor);
      if (hasWeapon()) {
        updateSlot(weapon, false);
      } else {
        clearDollSlot(ARM_RIGHT_SLOT);
      }
      Item dollBoots = boots;
      // A missing or disabled item empties the left-hand slot instead of drawing it.
      if (dollBoots == null || dollBoots.disabled) {
        clearDollSlot(HAND_SLOT);
      } else {
        updateSlot(dollBoots, true);
      }
    }
    graphic.setSpriteAndColor(body, dollColor);
    dollDirty = false;
  }

  /**
   * HAND_SLOT hides the shield layer and lowers the left arm, ARM_RIGHT_SLOT hides the weapon
   * layer and lowers the right arm, and any other value changes nothing.
   */
  private void clearDollSlot(int slot) {
    switch (slot) {
      case HAND_SLOT:
        dollLayers[LAYER_SHIELD].hide();
        setDollArm(true, false, false);
        break;
      case ARM_RIGHT_SLOT:
        dollLayers[LAYER_WEAPON].hide();
        setDollArm(false, false, false);
        break;
    }
  }

  /**
   * True when any equipped item's useAi is available; for the buckler field the ability must also
   * have at least one targetable tile. startTurn combines this with canMoveSomewhere to detect a
   * stalemate.
   */
  private boolean hasReadyAbility() {
    if (weapon != null && hasWeapon() && weapon.useAi != null && weapon.useAi.isAvailable()) {
      return true;
    }
    if (boots != null && boots.useAi != null && boots.useAi.isAvailable()) {
      return true;
    }
    return (buckler != null &&
        buckler.useAi != null &&
        buckler.useAi.isAvailable() &&
        !buckler.useAi.targetableTiles().isEmpty()
    );

  }

  /**
   * Only the adjacent tiles are checked, and a tile counts only if the player can be placed on it
   * and the walking locomotion can enter it.
   */
  private boolean canMoveSomewhere() {
    for (Tile t : getOrigin().getAdjacent()) {
      if (t.canPlace(this) && t.canMoveWith(locomotion)) {
        return true;
      }
    }
    if (DEBUG) {
      Log2.debug(this, "no movement is possible");
    }
    return false;
  }

  /**
   * Returns true only for a successful single tween onto an adjacent enterable tile, which is when
   * the caller spends the turn. For a farther tile it replaces actionQueue with the path and
   * returns false; for example, a destination three steps away queues [a, b, dest], and each later
   * processNextAction taps one of those adjacent tiles in order. An empty path leaves the queue as
   * it was.
   */
  private boolean moveTo(Tile dest) {
    if (getOrigin().isVoid()) {
      Log2.warn(this, "player has reached the edge of the level");
      return false;
    }
    if (DEBUG) {
      Log2.debug(this, "move from " + getOrigin() + " to " + dest);
    }
    if (DEBUG) {
      Log2.debug(this, "n:" + getOrigin().neighbors);
    }
    if (getOrigin().containsNeighbor(dest)) {
      if (dest.canMoveWith(locomotion)) {
        boolean moved = tweenTo(dest, Movement.MoveType.LINEAR);
        if (moved) {
          Assets.INSTANCE.playSound("step");
        }
        return moved;
      }
      return false;
    } else {
      if (DEBUG) {
        Log2.debug(this, "target tile is not neighbour");
      }

      List<Tile> dijkstraPath = findPath(dest);
      if (dijkstraPath.isEmpty()) {
        if (DEBUG) {
          Log2.debug(this, "no path to dest:" + getOrigin());
        }
        return false;
      } else {
        actionQueue.clear();
        actionQueue.addAll(dijkstraPath);
        return false;
      }
    }
  }

  /**
   * Items without dollRegions leave the doll untouched. HEAD items replace the body-layer head
   * sprite, HAND items go to the shield layer when left and the weapon layer otherwise and raise
   * that arm, and any other slot returns without a change.
   */
  private void updateSlot(Item item, boolean left) {
    if (item.dollRegions != null) {
      int layer;
      switch (item.slot) {
        case HEAD:
          layer = LAYER_BODY;
          break;
        case HAND:
          layer = left ? LAYER_SHIELD : LAYER_WEAPON;
          setDollArm(left, true, item.hidesArm);
          break;
        default:
          return;
      }
      dollLayers[layer].setFrames(item.dollRegions);
      dollLayers[layer].setBaseColor(item.getColor());
    }
  }

  public void useAbility(BaseAbility ability) {
    // Self-targeting abilities fire at once; the origin is captured first so applyMoveEffects can
    // tell whether the ability moved the player. All others enter targeting mode and wait for a
    // tile.
    if (ability.isSelfTargeting()) {
      Tile here = getOrigin();
      ability.useOnEntity(this);
      applyMoveEffects(here);
    } else {
      startTargeting(ability);
    }
  }

  /**
   * Collects the origin of each mind's owner that is not sleeping and has the pathfinder propagate
   * from that whole set, always with frontiers enabled.
   */
  public void refreshMindTargets() {
    awakeTiles.clear();
    boolean setFrontiers = true;
    for (Mind ai : Mind.registry) {
      if (!ai.owner.hasStatus(Status.StatusType.SLEEPING)) {
        awakeTiles.add(ai.owner.getOrigin());
      }
    }

    TilePathfinder.INSTANCE.propagateFromSet(awakeTiles, setFrontiers);
  }

  @Override
  public GameArray<SpriteComponent> getGraphics() {
    // Only visible doll layers are returned, ahead of the base entity graphics.
    GameArray<SpriteComponent> sprites = new GameArray<>();
    for (SpriteComponent s : dollLayers) {
      if (s.visible) sprites.add(s);
    }
    sprites.appendAll(super.getGraphics());
    return sprites;
  }

  /**
   * Example: with safe move on, tapping an adjacent tile sets needsConfirmation, so the first call
   * here only clears it and the second call moves. forced skips that stage. The selection is
   * cleared before onTileTapped so its preview lists and highlights are gone when the action runs.
   */
  public void activateSelected(boolean forced) {
    if (selectedTile == null) {
      return;
    }
    Log2.debug(this, "activating selected. forced = " + forced + ". confirmation = " + needsConfirmation);
    if (needsConfirmation && !forced) {
      needsConfirmation = false;
    } else {
      Tile tile = selectedTile;
      setSelectedTile(null);
      onTileTapped(tile);
      Hud.getCurrent().hideSwipe();
    }
  }

  public void refreshHud() {
    Hud.getCurrent().setHighlights(hudElements);
  }

  /**
   * Taps count only while the world is waiting for the player. With an ability active, only its
   * targetable tiles do anything, and a failed useFrom keeps targeting open. Without one, the tap
   * either interacts with the current tile, is handed to the game mode on the start tile, inspects
   * a Prop, interacts with an adjacent dead occupant or Altar, or tries to move.
   */
  public void onTileTapped(Tile tile) {
    if (world.getTurnState() != World.TurnState.WAITING_FOR_PLAYER) {
      return;
    }

    // The origin is captured before any ability or step runs, so applyMoveEffects can compare old and
    // new positions and fire movement effects only when the player actually moved.
    Tile here = getOrigin();
    if (hasActiveAbility()) {
      if (targetableTiles.contains(tile)) {
        if (activeAbility.useFrom(this, tile)) {
          // A leap that jumped over something skips applyMoveEffects, so movement passives do not fire,
          // but further movement is still blocked.
          if ((activeAbility instanceof LeapAbility) && ((LeapAbility) activeAbility).jumpedOver) {
            canMove = false;
          } else {
            applyMoveEffects(here);
          }
          clearSelection();
        }

      }
    } else {
      Entity occupant = tile.getEntity();
      if (!tile.isRevealed()) {
        return;
      }

      if (tile.sameCoords(here)) {
        if (!interactCurrentTile()) {
          if (isWaiting) {
            takeTurn();
          } else {
            NO_WAITING.showIfUnseen();
          }
        }
        return;
      }

      // Tapping the start tile may be handled by the game mode instead.
      if (tile == world.level.startTile && world.mode.handleOption(13)) {
        return;
      }

      // Props are inspected rather than walked into, and any queued walk stops.
      if (occupant instanceof Prop) {
        clearActionQueue();
        selectMonster(occupant);
        return;
      }
      if (occupant != null && (occupant.isDead() || occupant instanceof Altar) && here.containsNeighbor(tile)) {
        interactWith(occupant);
      } else {
        // Only a completed single step spends the turn and fires movement effects; a queued
        // multi-tile walk does neither here.
        if (moveTo(tile)) {
          takeTurn();
          applyMoveEffects(here);
        }
      }
    }
  }

  /**
   * Repaints every board tile from the current targeting state. Later loops overwrite earlier
   * ones, so precedence is targetable, then selected or invalid, then path, then affected, then
   * the path target as PATH; a tile both targetable and affected ends up AFFECTED.
   */
  void updateTargeting() {
    if (DEBUG) {
      Log2.debug(this, "update targeting");
    }
    for (Tile tile : HexBoard.allTiles) {
      tile.setHighlight(Tile.Highlight.NONE);
    }
    for (Tile t : targetableTiles) {
      t.setHighlight(Tile.Highlight.TARGETABLE);
    }
    if (selectedTile != null) {
      if (targetInvalid) {
        selectedTile.setHighlight(Tile.Highlight.INVALID);
      } else {
        selectedTile.setHighlight(Tile.Highlight.SELECTED);
      }
    }
    for (Tile tile : pathTiles) {
      tile.setHighlight(Tile.Highlight.PATH);
    }
    for (Tile tile : affectedTiles) {
      tile.setHighlight(Tile.Highlight.AFFECTED);
    }
    if (pathTarget != null) {
      pathTarget.setHighlight(Tile.Highlight.PATH);
    }
  }

  /**
   * Collects the tiles that the weapon's spearPassive and every movement passive would hit on a
   * move from here to dest, and keeps only those holding a Prop. Results are appended without
   * clearing, so callers clear affectedTiles first.
   */
  void addAffectedTiles(Tile here, Tile dest) {
    List<Tile> targets = new ArrayList<>();
    if (hasWeapon()) {
      targets.addAll(weapon.spearPassive.getTargets(weapon, this, here, dest));
    }
    for (AreaChoice areaPassive : movePassives) {
      targets.addAll(areaPassive.getTargets(this, this, here, dest));
    }
    for (Tile tile : targets) {
      if (tile.getEntity() instanceof Prop) {
        affectedTiles.add(tile);
      }
    }
  }

  /**
   * Every counter is stored by name and therefore ticks at turn end; only visible ones join the
   * HUD list. A repeated name replaces the map entry, while the visible list gets appended again.
   */
  public void addHud(String name, BoundedCounter hud, boolean visible) {
    hudByName.put(name, hud);
    if (visible) {
      hudElements.add(hud);
      Hud.getCurrent().setHighlights(hudElements);
    }
  }

  /**
   * Fires movement side effects only when the origin has actually changed since here, so failed
   * steps and abilities that stay in place trigger nothing. Order is game mode, weapon, buckler
   * field unless disabled, the player's own passives, then movement is locked for the turn. The
   * buckler field is dereferenced unchecked, so equipItems must have run.
   */
  void applyMoveEffects(Tile here) {
    Tile dest = getOrigin();
    if (dest.sameCoords(here)) {
      return;
    }
    if (DEBUG) {
      Log2.debug(this, "check movement passives");
    }
    world.mode.onTileMoved(here, getOrigin());
    if (hasWeapon()) {
      weapon.onMove(this, here, dest);
    }
    if (!buckler.disabled) {
      buckler.onMove(this, here, dest);
    }
    onMove(this, here, dest);
    canMove = false;
  }

  public void clearHud() {
    hudElements.clear();
    Hud.getCurrent().setHighlights(hudElements);
  }

  public void clearActionQueue() {
    actionQueue.clear();
  }

  /**
   * Also refreshes HUD slot 1 so its display matches the cleared flag.
   */
  public void resetSwift() {
    swift = false;
    skipResources = false;
    Hud.slots[1].onUpdate();
  }

  public void clearSelection() {
    // Checked before activeAbility is nulled, because afterwards the comparison could no longer
    // identify the idle ability.
    if (activeAbility == idleAbility) {
      World.get().mode.handleOption(PuzzleMode.ACTION_SETUP_PHASE);
    }
    activeAbility = null;
    targetableTiles.clear();
    affectedTiles.clear();
    pathTiles.clear();
    pathTarget = null;
    selectedTile = null;
    updateTargeting();
    Hud.getCurrent().setAimedSlot(null);
    Hud.getCurrent().refreshStatus();
  }

  /** A tap on the aimed (hovered) slot, which shows the cancel icon, ends the aim. */
  public void cancelAim() {
    clearSelection();
  }

  public void interrupt() {
    clearActionQueue();
    clearSelection();
  }

  /**
   * Ends the game as a loss with an empty cause.
   */
  public void forfeit() {
    world.endGame(false, "");
  }

  public void markCrowned() {
    isCrowned = true;
    // Only marks the doll stale; the crown appears on the next draw.
    dollDirty = true;
  }

  @Override
  public void markDead() {
    // The doll layers are drawn separately from the base graphic, so they are hidden here as well.
    super.markDead();
    for (SpriteComponent sprite : dollLayers) {
      sprite.hide();
    }
  }

  /**
   * Takes the passive out of play and hides the skull counter until resetCooldowns adds the
   * passive back; read uses this to restore a save that had regen_used.
   */
  public void setRegenPassive(Choice passive) {
    removePassive(passive);
    removeHud("consecutiveKillTurns", skullResource);
    this.regenPassive = passive;
  }

  /**
   * Takes one queued tile per call and treats it as a tap, so each step passes the same turn-state
   * check; an empty queue does nothing.
   */
  public void processNextAction() {
    Tile nextTile = actionQueue.poll();
    if (nextTile != null) {
      onTileTapped(nextTile);
    }
  }

  /**
   * Assumes the current mode is FleeceMode. The fleece passive is added only while the zone
   * difficulty is below FleeceMode.FINAL_DEPTH, while the fleece flag and doll change happen at
   * any depth.
   */
  public void applyFleece() {
    hasFleece = true;
    if (((FleeceMode) world.mode).zone.difficulty.get() < FleeceMode.FINAL_DEPTH) {
      addPassive(new PassiveAbilities.FleecePassive());
    }
    dollDirty = true;
  }

  public List<BoundedCounter> getHudElements() {
    return hudElements;
  }

  /**
   * Appends dest and drops the first element of the pathfinder result. For items [x, y] this
   * returns [y, dest]; for an empty result it adds dest and immediately removes it, returning an
   * empty list, which moveTo treats as no path.
   */
  List<Tile> findPath(Tile dest) {
    List<Tile> dijkstraPath =
        TilePathfinder.INSTANCE.findPath(getOrigin(), dest, this, true, true, false).getItems();
    dijkstraPath.add(dest);
    dijkstraPath.remove(0);
    return dijkstraPath;

  }

  BoundedCounter getHud(String label) {
    return hudByName.get(label);
  }

  /**
   * Maps the active ability's label to localized text; an unlisted label or no active ability
   * yields null.
   */
  public CharSequence getAbilityName() {

    if (activeAbility != null) {
      switch (activeAbility.label) {
        case "INSPECT": {
          return Assets.getText("ENTITY_INSPECT_ABILITY");
        }
        case "LEAP": {
          return Assets.getText("ENTITY_BOOTS_ABILITY");
        }
        case "BASH": {
          return Assets.getText("ENTITY_BUCKLER_ABILITY");
        }
        case "BEAM": {
          return Assets.getText("ENTITY_SPEAR_ALT_ABILITY");
        }
        case "THROW": {
          return Assets.getText("ENTITY_SPEAR_ABILITY");
        }
      }
    }
    return null;
  }

  public BaseAbility getActiveAbility() {
    return activeAbility;
  }

  public boolean hasSelection() {
    return (selectedTile != null);
  }

  public boolean hasWeapon() {
    // The weapon counts only while the player contains it and it is not disabled; while it sits on
    // a board tile the player is unarmed for doll, passives and readiness checks.
    return weapon != null && weapon.container == this && !weapon.disabled;
  }

  public boolean hasTutorialTile() {
    return tutorialTile != null;
  }

  /**
   * The skull counter moves only on the first kill since the last onTurnEnd; if it was already
   * full it is reset before the 1 is added, so a full counter starts over. In FleeceMode every
   * kill clears pacifist, WIZARD and DEMOLITIONIST kills clear partisan, a last hit sets
   * killedThisTurn, and the kills counter grows by one.
   */
  @Override
  public void notifyKilled(Entity victim, boolean lastHit) {
    if (pendingKills == 0 && skullResource != null) {
      if (skullResource.isFull()) {
        skullResource.reset();
      }
      skullResource.add(1);
    }
    pendingKills++;
    super.notifyKilled(victim, lastHit);
    GameMode gameMode = World.get().mode;
    if (gameMode instanceof FleeceMode) {
      FleeceMode mode = (FleeceMode) gameMode;
      mode.pacifist = false;
      if (victim.typeName.equals("WIZARD") || victim.typeName.equals("DEMOLITIONIST")) {
        mode.partisan = false;
      }
      if (lastHit) {
        mode.killedThisTurn = true;
      }
      mode.kills.add(1);
    }
  }

  public boolean hasHoveredMonster() {
    return (hoveredMonster != null);
  }

  /**
   * Creates fresh items on every call, replacing any held before, then refreshes the HUD so its
   * slots point at the new items.
   */
  public void equipItems() {
    weapon = Spear.create(this);
    buckler = Boots.create(this);
    boots = new Buckler();
    boots.setContainer(this);
    dollDirty = true;
    refreshHud();
    Hud.getCurrent().setSlotItems(this);
  }

  /**
   * Always accepts the entity. Items get the counter registered under their label as statBar, and
   * the weapon or any TEMP-slot item is shown in HUD slot 2.
   */
  @Override
  public boolean addEntity(Entity entity) {
    entity.container = this;
    if (entity instanceof Item) {
      Item item = (Item) entity;

      if (item.label != null) {
        item.statBar = getHud(item.label);
      }

      if ((entity == weapon || item.slot == Item.EquipSlot.TEMP)) {
        Hud.slots[2].setEntity(item);
      }
    }
    dollDirty = true;
    return true;
  }

  /**
   * Order matters: pendingKills is folded into killsThisTurn and checked before it is zeroed at
   * the end. Example: two kills in a normal FleeceMode turn give killsThisTurn 2, raise
   * consecutiveKills by one and then clear killsThisTurn. A bonus turn instead stuns force-idle
   * minds and keeps killsThisTurn and the skull count for the next turn.
   */
  @Override
  public void onTurnEnd() {
    swift = skipResources;
    Hud.slots[1].onUpdate();
    killsThisTurn += pendingKills;
    if (skullResource != null && pendingKills == 0) {
      skullResource.reset();
    }

    if (mindset != null) {
      mindset.finishTurn();
    }
    super.onTurnEnd();

    if (bonusTurn) {
      stunMinds();
    } else {
      if (skullResource != null && skullResource.isFull()) {
        skullResource.reset();
      }
      GameMode mode = world.mode;
      if (mode instanceof FleeceMode) {
        FleeceMode zone = (FleeceMode) mode;
        if (killsThisTurn > 0) {
          zone.consecutiveKills++;
        } else {
          zone.consecutiveKills = 0;
        }
        zone.addTurn();
      }
      killsThisTurn = 0;
    }
    TilePathfinder.INSTANCE.propagateFrom(getOrigin(), false);

    if (!skipResources) {
      if (DEBUG) {
        Log2.debug(this, "updating resources");
      }
      // Only counters registered through addHud tick here. The skull counter (registered when a
      // combo passive is chosen) does nothing on tick, so it changes only through kills and resets.
      for (BoundedCounter hud : hudByName.values()) {
        hud.tick();
      }

      if (boots != null && boots.statBar != null) {
        boots.statBar.tick();
      }
      if (buckler != null && buckler.statBar != null) {
        buckler.statBar.tick();
      }
      if (weapon != null && weapon.statBar != null) {
        weapon.statBar.tick();
        // The weapon cooldown can switch the high-res doll between staff and staff-cooldown
        // sprites, so the doll is rebuilt after ticking.
        world.player.dollDirty = true;
      }
    } else {
      if (DEBUG) {
        Log2.debug(this, "skipped updating resources");
      }
    }
    pendingKills = 0;

  }

  /**
   * All five layers start hidden until updateDoll assigns sprites; robe and shield are mirrored.
   */
  void initDoll() {
    for (int i = 0; i < 5; i++) {
      dollLayers[i] = new SpriteComponent();
      dollLayers[i].hide();
    }
    dollLayers[LAYER_ROBE].setFlipped(true);
    dollLayers[LAYER_SHIELD].setFlipped(true);
  }

  /**
   * Assumes the entity is an Item. Only the weapon loses its container link here, which makes
   * hasWeapon false; the result is always true.
   */
  @Override
  public boolean removeEntity(Entity entity) {
    if (DEBUG) {
      Log2.debug(this, "removing");
    }
    Item i = (Item) entity;
    i.leaveSlot();
    i.statBar = null;
    if (entity == weapon) {
      entity.container = null;
    }

    dollDirty = true;
    return true;

  }

  /**
   * Iterates over a copy because interactions may change the tile's contents. Other entities are
   * used in order, while a lockable one is handled last and its first component's result replaces
   * theirs; with several lockables, the last one found is used.
   */
  public boolean interactCurrentTile() {
    if (DEBUG) {
      Log2.debug(this, "interact with current tile");
    }
    boolean interacted = false;
    Tile tile = getOrigin();
    List<Entity> ents = new ArrayList<>(tile.getEntities());
    LockableEntity lock = null;
    for (Entity ent : ents) {
      if (ent instanceof LockableEntity) {
        lock = (LockableEntity) ent;
      } else {
        if (interactWith(ent)) {
          interacted = true;
        }
      }
    }

    if (lock != null) {
      Interaction unlockComponent = lock.components.get(0);
      return unlockComponent.use(lock, this);

    } else {
      return interacted;
    }
  }

  /**
   * Triggered components fire right away; any other component means the entity has a menu. A
   * non-prayable Altar returns false before the menu even though triggered components have fired.
   * A prayable Altar sets the FleeceMode features and always opens the menu.
   */
  public boolean interactWith(Entity ent) {
    boolean hasMenuComponents = false;
    boolean passedCheck = false;

    for (Interaction eac : ent.components) {
      if (eac.triggered) {
        eac.use(ent, this);
      } else {
        hasMenuComponents = true;
      }
    }

    if (ent instanceof Altar) {
      Altar altar = (Altar) ent;
      if (altar.hasStatus(Status.StatusType.PRAYABLE)) {
        Altar.prayHint.showIfUnseen();
        FleeceMode zone = (FleeceMode) World.get().mode;
        zone.setFeatures(altar);
        passedCheck = true;
      } else {
        return false;
      }
    }

    if (passedCheck || hasMenuComponents) {
      Assets.INSTANCE.playSound("click");
      world.mode.showMenu(new OverlayMenu.SimpleMenuBuilder().fromEntity(ent));
      return true;
    }
    return false;
  }

  /**
   * Persists the player's state.
   */
  @Override
  public void write(Json json) {
    // Only non-default values are written, matching the fallbacks used in read. This expects the
    // boots field to have a statBar, while the weapon's may be missing.
    super.write(json);

    json.writeValue("hp", healthResource.getCurrent());
    json.writeValue("energy", energyResource.getCurrent());
    if (hasFleece) {
      json.writeValue("fleece", true);
    }
    if (weapon.getContainer() != this) {
      json.writeValue("spearTile", weapon.getOrigin().getIndex());
    }
    int bashCD = boots.statBar.getCurrent();
    if (bashCD > 0) {
      json.writeValue("bash_cd", bashCD);
    }
    int beamCD = weapon.statBar == null ?
        0 : weapon.statBar.getCurrent();
    if (beamCD > 0) {
      json.writeValue("beam_cd", beamCD);
    }

    if (mindset != null) {
      json.writeValue("consec", skullResource.getCurrent());
    }
    if (swift) {
      json.writeValue("swift", true);
    }

    if (regenPassive != null) {
      json.writeValue("regen_used", true);
    }
    if (killsThisTurn > 0) {
      json.writeValue("kills_this_turn", killsThisTurn);
    }
    if (bonusTurn) {
      json.writeValue("bonus_turn", true);
    }
  }

  @Override
  public void draw(SpriteBatch batch, float parentAlpha) {
    // Rebuilding happens lazily here, at most once per frame, however many times dollDirty was
    // set.
    if (dollDirty) {
      updateDoll();
    }
    for (SpriteComponent s : dollLayers) {
      s.draw(batch, parentAlpha);
    }
    super.draw(batch, parentAlpha);
  }

  public boolean isOnStartTile() {
    return getOrigin() == world.level.startTile;
  }

  public boolean isOnFeature() {
    return getOrigin().getSpecialEntity() instanceof Portal;
  }

  public boolean isBucklerReady() {
    // Readiness here comes from the buckler field's energyAbility, not the useAi checked in
    // hasReadyAbility.
    return (buckler != null && buckler.energyAbility.isAvailable());

  }

  public boolean canReach(Tile dest) {
    // True when the pathfinder returns a non-empty path from the player's origin to dest.
    return !TilePathfinder.INSTANCE.findPath(getOrigin(), dest, this, true, true, true).isEmpty();
  }

  public boolean hasActiveAbility() {
    return (activeAbility != null);
  }

  public boolean isTurnTaken() {
    return turnTaken;
  }

  @Override
  public void finishDeath() {
    // The sound plays only if the dead flag is not already set when death finishes.
    if (!dead) {
      Assets.INSTANCE.playSound("die");
    }
    super.finishDeath();
  }

  /**
   * Fills energy and zeroes the boots and weapon cooldowns. With AgilityCombo as the mindset, a
   * full skull and a pending bonus turn, every mind's owner is stunned for one turn; bonusTurn is
   * cleared in both cases. A stored regen passive is re-added once.
   */
  public void resetCooldowns() {
    energyResource.fill();

    if (boots != null) {
      boots.statBar.setValue(0);
    }

    if (weapon != null && weapon.statBar != null) {
      weapon.statBar.setValue(0);
    }

    if (mindset instanceof PassiveAbilities.AgilityCombo && skullResource.isFull() && bonusTurn) {
      for (Mind mind : Mind.registry) {
        mind.owner.addStatusFor(Status.StatusType.STUNNED, 1);
      }
      bonusTurn = false;
    } else {
      bonusTurn = false;
    }
    resetSwift();

    for (Choice passive : passives) {
      if (passive instanceof PassiveAbilities.FleecePassive) {
        ((UsableChoice) passive).canUse(this);
      }
    }

    if (regenPassive != null) {
      addPassive(regenPassive);
      regenPassive = null;
    }
  }

  public void startTurn() {
    // Per-turn flags are reset before the stalemate check, which shows the stalemate message when
    // no adjacent move and no ready ability exist and clears it otherwise.
    turnTaken = false;
    canMove = true;

    hoveredMonster = null;

    skipResources = false;
    Hud.slots[2].onUpdate();

    if (!canMoveSomewhere() && !hasReadyAbility()) {
      world.mode.showStalemate(Assets.getText("MENU_STALEMATE_GENERAL"), true);
    } else {
      world.mode.clearStalemate();
    }

  }

  @Override
  public boolean assignTile(Tile dest) {
    // A null tile throws, and the camera follows only when the base class accepted the tile.
    if (dest == null) {
      throw new IllegalArgumentException("cannot set tile to null");
    } else {
      if (DEBUG) {
        Log2.debug(this, "player set tile to " + dest);
      }
      if (super.assignTile(dest)) {
        world.camera.focusTile(dest);
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Drops the counter from both the name map and the visible list, so it neither ticks nor shows.
   */
  public void removeHud(String label, BoundedCounter hud) {
    hudByName.remove(label);
    hudElements.remove(hud);
    Hud.getCurrent().setHighlights(hudElements);
  }

  @Override
  public void read(Json json, JsonValue jsonData) {
    // Order matters: the fleece is applied before equipItems recreates the items, upgrades are
    // reapplied to the new items, and the saved counter values are set last so they are not
    // overwritten. In FleeceMode each taken upgrade also lowers maximum health through increaseMax
    // with its negated base cost, so a cost of 1 turns a maximum of 3 into 2 before hp is
    // restored.
    super.read(json, jsonData);
    if (jsonData.has("fleece")) {
      applyFleece();
    }
    equipItems();
    GameMode mode = World.get().mode;
    if (mode instanceof FleeceMode) {
      FleeceMode fleeceMode = (FleeceMode) mode;
      for (Upgrade up : fleeceMode.zone.takenUpgrades) {
        up.applyEffect();
        healthResource.increaseMax(-up.getBaseCost());
      }
    } else if (mode instanceof ChallengeMode) {
      ChallengeMode zone = (ChallengeMode) mode;
      for (Upgrade up : zone.getUpgrades()) {
        up.take();
      }
    }

    // The spear tile is written only while the spear is away from the player. Restoring it also
    // hands the throw's follow-up item back to the player.
    if (jsonData.has("spearTile")) {
      int index = jsonData.getInt("spearTile");
      weapon.setTile(world.level.tileFromIndex(index));
      Entity followUpItem = weapon.pierceAbility.followUpItem;
      if (followUpItem != null) {
        followUpItem.setContainer(this);
      }
    }
    healthResource.setValue(jsonData.getInt("hp"));
    energyResource.setValue(jsonData.getInt("energy"));
    // Missing keys fall back to 0, and zero values are skipped so the fresh counters keep their
    // defaults.
    int consec = jsonData.getInt("consec", 0);
    if (consec > 0) {
      skullResource.setValue(consec);
    }
    if (jsonData.has("swift")) {
      swift = true;
      Hud.slots[1].onUpdate();
    }

    int bashCD = jsonData.getInt("bash_cd", 0);
    if (bashCD > 0) {
      boots.statBar.setValue(bashCD);
    }

    int beamCD = jsonData.getInt("beam_cd", 0);
    if (beamCD > 0) {
      weapon.statBar.setValue(beamCD);
    }

    if (jsonData.has("regen_used")) {
      // Passes whatever mindset is held at this point, so the regen passive to store comes from
      // it.
      setRegenPassive(mindset);
    }
    if (jsonData.has("bonus_turn")) {
      bonusTurn = true;
    }
    // Always overwritten, defaulting to 0 when the save holds no kills for the turn.
    killsThisTurn = jsonData.getInt("kills_this_turn", 0);

  }

  /**
   * Positions are set earlier by setTutorialTile and setSelectedTile; here each sprite is drawn
   * only while its tile is set.
   */
  public void drawTargetingSprites(SpriteBatch batch, float parentAlpha) {
    if (tutorialTile != null) {
      handSprite.draw(batch, parentAlpha);
    }
    if (selectedTile != null) {
      outlineSprite.draw(batch, parentAlpha);
    }
  }

  @Override
  public void setPosition(float x, float y) {
    // Keeps every doll layer aligned with the entity itself.
    super.setPosition(x, y);
    for (SpriteComponent sprite : dollLayers) {
      sprite.setPosition(x, y);
    }
  }

  /**
   * Low-res only. A lowered arm shows the full arm sprite, a raised arm for an item that hides it
   * is hidden, and any other raised arm shows the short arm sprite.
   */
  void setDollArm(boolean left, boolean raise, boolean swing) {

    if ((Tile.isHighRes())) {
      return;
    }
    int layer = left ? ARM_LEFT_SLOT : ARM_RIGHT_SLOT;
    if (!raise) {
      dollLayers[layer].setSprite("doll_fullarm");
    } else if (swing) {

      dollLayers[layer].hide();
    } else {
      dollLayers[layer].setSprite("doll_shortarm");
    }
  }

  /**
   * Re-selecting the current tile is a no-op. In a tutorial only the tutorial tile passes and
   * advances the puzzle phase; otherwise an existing HUD selection cancels the new one. Unrevealed
   * and VOID tiles become null. Then either the preview is cleared, the active ability's preview
   * is built, or a walk preview is built with a single-tile path for neighbours and findPath for
   * farther tiles.
   */
  public void setSelectedTile(Tile tile) {
    if (DEBUG) {
      Log2.debug(this, "new selection = " + tile + ". current selection = " + selectedTile);
    }
    if (StringUtils.objectsEqual(tile, selectedTile)) {
      return;
    }

    if (tutorialTile != null) {
      if (tile == tutorialTile) {
        World.get().mode.handleOption(PuzzleMode.ACTION_NEXT_PHASE);
      } else {
        Hud.getCurrent().hideSwipe();
        tile = null;
      }
    } else {
      if (Hud.getCurrent().hasSelection()) {
        Hud.getCurrent().hideSwipe();
        tile = null;
      }
    }
    clearActionQueue();
    if (tile != null && (!tile.isRevealed() || tile.type == TileType.VOID)) {
      tile = null;
    }
    if (tile != null) {
      outlineSprite.setPosition(tile.getPixelX(), tile.getPixelY());
    }
    selectedTile = tile;


    if (selectedTile == null) {
      affectedTiles.clear();
      pathTiles.clear();
      pathTarget = null;

    } else if (activeAbility != null) {
      // Confirmation while aiming requires the ability to show an overlay, a reachable tile on
      // either side and safe move enabled.
      needsConfirmation = activeAbility.showOverlay && sharesWith(tile) &&
          HopliteGame.getInstance().getSafeMoveActive();
      if (targetableTiles.contains(selectedTile)) {
        targetInvalid = false;
        pathTiles.clear();
        affectedTiles = activeAbility.affectedTiles(tile);
        pathTarget = activeAbility.resolveDestination(tile);
        // An ability whose destination is the player's own tile shows no path; a leap over units
        // onto an occupied tile skips the movement-passive preview.
        if ((pathTarget).sameCoords(getOrigin())) {
          pathTarget = null;
        } else if (!(activeAbility instanceof LeapAbility && ((LeapAbility) activeAbility).leapOverUnits && selectedTile.hasObstacle())) {
          addAffectedTiles(getOrigin(), pathTarget);
        }
      } else {
        affectedTiles.clear();
        pathTiles.clear();
        targetInvalid = true;
        pathTarget = null;
      }
    } else {
      pathTarget = null;
      affectedTiles.clear();
      pathTiles.clear();
      // Occupied tiles get no walk preview and no confirmation.
      if (selectedTile.hasObstacle()) {
        needsConfirmation = false;
      } else {
        if (getOrigin().getAdjacent().contains(tile)) {
          addAffectedTiles(getOrigin(), tile);
        }
        // Neighbours get confirmation only with safe move on; farther tiles use sharesWith
        // instead.
        if (getOrigin().getAdjacent().contains(tile)) {
          pathTiles.add(tile);
          needsConfirmation = HopliteGame.getInstance().getSafeMoveActive();
        } else {
          pathTiles.addAll(findPath(selectedTile));
          needsConfirmation = sharesWith(selectedTile);
        }
      }
      targetInvalid = false;
    }
    Log2.debug(this, "selected changed. confirmation = " + needsConfirmation);

    updateTargeting();
    Hud.getCurrent().refreshStatus();
  }

  /**
   * Low-res shows a tombstone after hiding the doll. The cause text comes from this player when
   * the recorded killer is a Player, otherwise from that killer, and stays empty when none is
   * recorded.
   */
  @Override
  public void die() {
    if (DEBUG) {
      Log2.debug(this, "die");
    }
    if (!Tile.isHighRes()) {
      markDead();
      graphic.setSprite("dung_tombstone");
    }
    CharSequence cause = "";
    if (attacker instanceof Player) {
      cause = getCause();
    } else if (attacker != null) {
      cause = attacker.getCause();
    }
    world.endGame(false, cause.toString());
  }

  public void startTargeting(BaseAbility ability) {
    // Any previous aim is dropped first, and the selection is cleared before the new ability
    // becomes active.
    if (activeAbility != null) {
      Hud.getCurrent().setAimedSlot(null);
    }
    setSelectedTile(null);
    activeAbility = ability;
    ability.user = this;
    // Targetable tiles are computed once, when targeting starts, and are not refreshed while
    // aiming.
    targetableTiles = ability.targetableTiles();
    updateTargeting();
    if (DEBUG) {
      Log2.debug(this, "now targeting ability: " + ability);
    }
    if (ability.owner != null && ability.owner.slotView != null) {
      Hud.getCurrent().setAimedSlot(ability.owner.slotView);
    } else {
      Log2.warn(this, "selecting target with null slot");
    }
    Hud.getCurrent().refreshStatus();
  }

  /**
   * Only sets the flag; a repeat call in the same turn just logs, and startTurn clears it.
   */
  public void takeTurn() {
    if (turnTaken) {
      Log2.debug(this, "turn already taken");

    } else {
      turnTaken = true;
    }
  }

  /**
   * Sets the tile the tutorial hand points at.
   */
  public void setTutorialTile(Tile tile) {
    Log2.debug(this, "setTutorialTileTappy");
    // A null tile stops the hand from being drawn without moving the sprite.
    tutorialTile = tile;
    if (tile != null) {
      Log2.debug(this, "tappy = " + tile.getPixelX() + ", " + tile.getPixelY());
      handSprite.setPosition(tile.getPixelX(), tile.getPixelY());

    }
  }

  public void selectMonster(Entity ent) {
    // The player's own targeting highlights are repainted first, so the monster's ranges draw over
    // them and vanish on the next repaint.
    updateTargeting();

    Assets.INSTANCE.playSound("click");
    // Tapping the same entity again turns the preview off; sleeping or stunned entities show no
    // range.
    if (ent == hoveredMonster) {
      hoveredMonster = null;
      return;
    }
    if (ent.hasStatus(Status.StatusType.SLEEPING) || ent.hasStatus(Status.StatusType.STUNNED)) {
      hoveredMonster = null;
      return;
    }
    hoveredMonster = ent;
    BaseAbility ai = ent.getCurrentAi();
    if (ai != null) {
      for (Tile tile : ai.allTilesInRange()) {
        tile.setHighlight(Tile.Highlight.MONSTER_IN_RANGE);
      }
      // Painted after the full range so targetable tiles win where both apply.
      for (Tile tile : ai.targetableTiles()) {
        tile.setHighlight(Tile.Highlight.MONSTER_TARGETABLE);
      }
    }
  }

  public void stunMinds() {
    // Only minds with forceIdle set are stunned, each for one turn.
    for (Mind ai : Mind.registry) {
      if (ai.forceIdle) {
        ai.owner.addStatusFor(Status.StatusType.STUNNED, 1);
      }
    }
  }

  /**
   * Hits the tiles adjacent to both the start and end of a move, which on the hex board are up to
   * two tiles flanking the step.
   */
  public static class SweepPassive extends AreaChoice {

    BaseAbility stabAbility = new StabAbility();

    @Override
    public List<Tile> getTargets(Entity owner, Entity target, Tile origin, Tile dest) {
      List<Tile> result = new ArrayList<>();
      List<Tile> sides = dest.getAdjacent();
      for (Tile tile : origin.getAdjacent()) {
        if (sides.contains(tile)) {
          result.add(tile);
        }
      }
      return result;
    }

    /**
     * Stabs each Prop among the flanking tiles and writes the number stabbed into FleeceMode
     * killsThisTurn, replacing its value; it always returns false.
     */
    @Override
    public boolean canApply(Entity owner, Entity target, Tile origin, Tile dest) {
      int count = 0;
      for (Tile tile : getTargets(owner, target, origin, dest)) {
        if (tile.getEntity() instanceof Prop) {
          stabAbility.useFrom(owner, tile);
          count++;
        }
      }
      GameMode mode = World.get().mode;
      if (mode instanceof FleeceMode) {
        ((FleeceMode) mode).killsThisTurn = count;
      }
      return false;
    }
  }

  /**
   * Raw-damage melee with no area shape; in FleeceMode each impact on a FOOTMAN Prop adds one to
   * leapStabKillsThisTurn.
   */
  public static class StabAbility extends MeleeBump {
    public StabAbility() {
      super(null, DamageType.RAW, BaseAbility.AreaShape.NONE);
      impactSound = "stab";
    }

    @Override
    public void playImpact(Tile tile) {
      super.playImpact(tile);
      Entity target = tile.getEntity();
      if (target instanceof Prop) {
        GameMode mode = World.get().mode;
        if (mode instanceof FleeceMode && target.typeName.equals("FOOTMAN")) {
          ((FleeceMode) mode).leapStabKillsThisTurn++;
        }
      }
    }
  }
}
