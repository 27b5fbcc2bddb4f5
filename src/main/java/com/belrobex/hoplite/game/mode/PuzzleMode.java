/*
 * Runs a tutorial puzzle mode: a lobby lists the puzzle levels, and picking one rebuilds the world
 * from that level's character layout with a fresh player whose items are partly disabled by flag
 * bits. Each level walks through a list of phases that highlight a tile or select a HUD slot.
 * setupPhase activates the phase at phaseIndex. handlesOption and onFrame decide when to advance,
 * either at once or after the phase reports it is satisfied. Reaching the exit (onAction) records
 * progress, unlocks the next level and loads it. write and read save and restore the level, phase
 * and fail counter.
 */
package com.belrobex.hoplite.game.mode;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.ScreenRenderer;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Ladder;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.LevelLayout;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.monsters.Archer;
import com.belrobex.hoplite.game.monsters.Demolitionist;
import com.belrobex.hoplite.game.monsters.Footman;
import com.belrobex.hoplite.game.monsters.Wizard;
import com.belrobex.hoplite.game.screens.TitledScreen;

public class PuzzleMode extends GameMode {

	/** Go to welcome screen **/
	public static final int ACTION_START_PUZZLE = 2001;

	/** Advance to the next phase **/
	public static final int ACTION_NEXT_PHASE = 2005;

	/** Reset the state of the current phase **/
	public static final int ACTION_CLEAR_PHASE = 2006;

	/** Set up the current phase **/
	public static final int ACTION_SETUP_PHASE = 2007;

	/**
	 * Tested against a level's requiredFlags in applyPuzzleFlags: bit 1 disables boots, bit 2 the
	 * buckler, bit 4 the weapon; for example 0b101 disables boots and weapon but leaves the
	 * buckler usable.
	 */
	private static final int FLAG_BIT_1 = 1;
	private static final int FLAG_BIT_2 = 1 << 1;
	private static final int FLAG_BIT_4 = 1 << 2;

	/**
	 * Index 105 matches the case in handlesOption that reloads the current puzzle as a restart, so
	 * choosing it increments failCount.
	 */
	public static final MenuOption RESTART_OPTION = new MenuOption.IndexOption("MENU_PUZZLE_RESTART", 105);

	PuzzleMode.PuzzleLevel currentPuzzle;
	/**
	 * Position in currentPuzzle.phases; it may step one past the end, after which currentPhase
	 * returns null and no phase is active.
	 */
	int phaseIndex;
	/**
	 * Number of restarts since the puzzle was last loaded fresh; compared with each phase's
	 * maxFails to decide whether that phase runs.
	 */
	int failCount;
	/**
	 * Neither field is written by write; loadPuzzle rebuilds exitTile from the board, and
	 * awaitingPhaseEnd is set by ACTION_NEXT_PHASE and polled by onFrame.
	 */
	transient Tile exitTile;
	transient boolean awaitingPhaseEnd = false;


	/**
	 * Builds the lobby with one image button per level in enum order; only unlocked levels get a
	 * tap listener, locked ones are shown disabled.
	 */
	@Override
	public void newGame () {
		Log2.log(this, "show lobby");
		PuzzleLevel first = PuzzleLevel.values()[0];
		// Recording a best of 0 for the first level unlocks it, so the lobby never opens with
		// every level locked.
		if (isLocked(first.key)) recordBest(first.key, 0);
		currentPuzzle = null;

		MenuScreen screen = new TitledScreen(game, Assets.getText("MENU_PUZZLE_TITLE"));
		MenuPanel panel = screen.getPanel();

		for (PuzzleLevel level : PuzzleLevel.values()) {

			Button but = panel.addImageButton(getProgressIcon(level.key), Assets.getText(level.titleKey));

			if (!isLocked(level.key)) {
				but.addListener(new ActorGestureListener() {
					@Override
					public void tap (InputEvent event, float x, float y, int count, int button) {
						// A fresh load resets failCount to 0, so phases needing earlier failures
						// are skipped on the first attempt.
						loadPuzzle(level, false);
						game.switchScreen(new ScreenRenderer(game), false);
						onPuzzleLoaded(level);
					}
				});
			} else but.setDisabled(true);
		}

		game.switchScreen(screen, false);
	}

	/**
	 * Does what tapping the first level does, and also lays the welcome overlay over the freshly
	 * loaded puzzle; reached through ACTION_START_PUZZLE.
	 */
	private void showWelcome () {
		HopliteGame game = HopliteGame.getInstance();
		PuzzleMode.PuzzleLevel puzzle = PuzzleMode.PuzzleLevel.values()[0];
		if (isLocked(puzzle.key)) recordBest(puzzle.key, 0);

		loadPuzzle(puzzle, false);

		game.switchScreen(new ScreenRenderer(game), false);
		OverlayMenu.SimpleMenuBuilder b = new OverlayMenu.SimpleMenuBuilder()
			.withTitle(Assets.getText("MENU_PUZZLE_WELCOME_TITLE"))
			.addText(Assets.getText("MENU_PUZZLE_WELCOME_DESC"))
			.addObject(MenuOption.okOption)
			;
		showMenu(b);

		onPuzzleLoaded(puzzle);
	}

	/**
	 * Shows the finishing phase's info text, if any, as a hint before moving the index on; callers
	 * then run setupPhase for the new index.
	 */
	private void advancePhase () {
		Log2.log(this, "phase complete");
		PhaseData cp = currentPhase();
		if (cp != null && cp.info != null) {
			showMenu(new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_PUZZLE_HINT_TITLE"))
				.addObject(Assets.getText(cp.info))
				.addObject(MenuOption.okOption)
			);
		}

		phaseIndex++;
	}

	/**
	 * A new Player is created on every load, so items disabled by a previous puzzle's flags never
	 * carry over. Flags are applied before the board is built, and phase 0 is set up last, after
	 * restartLevel.
	 */
	private void loadPuzzle (PuzzleLevel puzzle, boolean restart) {
		this.currentPuzzle = puzzle;

		if (!restart) {
			Log2.log(this, "resetting fail counter");
			failCount = 0;
		} else failCount++;

		world.reset();
		world.player = new Player();
		world.player.equipItems();
		world.player.resetCooldowns();

		applyPuzzleFlags();

		world.level = HexBoard.build(world, puzzle.board);
		exitTile = world.level.exitTile;
		new Ladder().setTile(exitTile);

		world.restartLevel();
		// These three early puzzles also strip the player's passive abilities.
		if (puzzle == PuzzleLevel.BASIC_MOVE || puzzle == PuzzleLevel.BASIC_INSPECT || puzzle == PuzzleLevel.BASIC_JUMP) {
			world.player.clearPassives();
		}

		phaseIndex = 0;
		setupPhase();
	}

	/**
	 * After disabling items, marks the doll dirty and pushes the slots to the HUD so the disabled
	 * items show, then sets health to 1 for every puzzle.
	 */
	private void applyPuzzleFlags () {
		int mask = currentPuzzle.requiredFlags;
		if ((mask & FLAG_BIT_1) != 0) {
			world.player.boots.disabled = true;
		}
		if ((mask & FLAG_BIT_2) != 0) {
			world.player.buckler.disabled = true;
		}
		if ((mask & FLAG_BIT_4) != 0) {
			world.player.weapon.disabled = true;
		}

		world.player.dollDirty = true; //force doll redraw
		Hud.getCurrent().setSlotItems(world.player);

		//apply default resource counts
		world.player.healthResource.setValue(1);

		world.player.clearHud();
	}

	private void onPuzzleLoaded (PuzzleLevel puzzle) {
	}

	@Override
	public void onFrame () {
		super.onFrame();

		PhaseData cp = currentPhase();
		// Only ReachPhase overrides isSatisfied; a waiting TilePhase inherits true and so ends on
		// the very next frame, while a ReachPhase waits until the player stands on its tile.
		if (awaitingPhaseEnd && cp != null && cp.isSatisfied()) {//When the player finishes a phase
			awaitingPhaseEnd = false;

			advancePhase();
			setupPhase();
		}
	}

	@Override
	public boolean isFinished () {
		return world.player.isOnStartTile() && world.player.hasWeapon();
	}

	@Override
	public void clearStalemate () {
		if (currentPuzzle == PuzzleLevel.BASIC_BASH) {
			setStalemate(null);
			return;
		}
		boolean hasEscape = world.player.isBucklerReady() || world.player.canReach(exitTile);
		if (!hasEscape) {
			showStalemate(Assets.getText("MENU_STALEMATE_ISLAND"), false);
		} else {
			setStalemate(null);
		}
	}

	@Override
	public void initWorld (World world) {
		exitTile = Entity.entities.firstOfType(LockableEntity.class).getOrigin();
		loadPuzzle(currentPuzzle, false);
	}

	@Override
	public void startRun (long seed) {
	}

	/** Creates the monster for a symbol of the level layout. **/
	@Override
	public Entity entityForChar (char symbol) {
		switch (symbol) {
			case 'S': {
				Entity monster = new Footman();
				// 'S' places a footman that starts asleep, while 's' places an awake one.
				monster.addStatus(Status.StatusType.SLEEPING);
				return monster;
			}
			case 'a':
				return new Archer();
			case 'd': {
				Entity monster = new Demolitionist();
				// Sets the demolitionist's first ability cooldown to 9 on spawn.
				monster.mind.abilities.get(0).cooldown = 9;
				return monster;
			}
			case 's':
				return new Footman();
			case 'w':
				return new Wizard();
			default:
				// Any other character yields no monster.
				return null;
		}
	}

	/**
	 * Each level holds a progress key, a title text key, a hint text key shown by onFinish after a
	 * loss, a board layout, its phase list and an item flag mask. Constant order sets the lobby
	 * order and next(), and read restores a level by ordinal, so reordering constants changes what
	 * saved games load.
	 */
	static enum PuzzleLevel {
		BASIC_MOVE("PUZZLE_BASIC_MOVE", "MENU_PUZZLE_MOVE", "", LevelLayout.fromChars(new char[][] {
				"   $   ".toCharArray(),
				"        ".toCharArray(),
				"         ".toCharArray(),
				"          ".toCharArray(),
				"           ".toCharArray(),
				"          ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"   ^   ".toCharArray()}),
			new PhaseData[] {
				new ReachPhase(4, 9),
			}, 0b111),
		BASIC_JUMP("PUZZLE_BASIC_JUMP", "MENU_PUZZLE_JUMP", "NOT POSSIBLE", LevelLayout.fromChars(new char[][] {
				"       ".toCharArray(),
				"        ".toCharArray(),
				"         ".toCharArray(),
				"          ".toCharArray(),
				" $~        ".toCharArray(),
				"          ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"   ^   ".toCharArray()}),
			new PhaseData[] {
				new MessagePhase(1),
				new TilePhase(4, 3),
				new ReachPhase(6, 6),
			}, 0b101),
		BASIC_INSPECT("PUZZLE_BASIC_INSPECT", "MENU_PUZZLE_INSPECT", "MENU_PUZZLE_INSPECT_HINT", LevelLayout.fromChars(new char[][] {
				"       ".toCharArray(),
				"     a  ".toCharArray(),
				"         ".toCharArray(),
				"          ".toCharArray(),
				" $       ^ ".toCharArray(),
				"          ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"       ".toCharArray()}),
			new PhaseData[] {
				new TilePhase(1, 6).setAwaitsPlayer(false),
				new ReachPhase(7, 3).setMaxFails(1),
				new ReachPhase(4, 7).setMaxFails(2),
				new MessagePhase(1).setMaxFails(2),
			}, 0b101),
		BASIC_STAB("PUZZLE_BASIC_STAB", "MENU_PUZZLE_STAB", "NOT POSSIBLE", LevelLayout.fromChars(new char[][] {
				"       ".toCharArray(),
				"        ".toCharArray(),
				"         ".toCharArray(),
				"          ".toCharArray(),
				" $S        ".toCharArray(),
				"    S     ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"   ^   ".toCharArray()}),
			new PhaseData[] {
				new ReachPhase(5, 1).setInfo("MENU_PUZZLE_STAB_INFO_DONE"),
				new ReachPhase(5, 3),
				new MessagePhase(1).setInfo("MENU_PUZZLE_STAB_INFO_HOW").setAwaitsPlayer(true),
			}, 0b101),
		BASIC_LUNGE("PUZZLE_BASIC_LUNGE", "MENU_PUZZLE_LUNGE", "MENU_PUZZLE_LUNGE_HINT", LevelLayout.fromChars(new char[][] {
				"       ".toCharArray(),
				"        ".toCharArray(),
				"         ".toCharArray(),
				"    S     ".toCharArray(),
				" $ s S     ".toCharArray(),
				"          ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"   ^   ".toCharArray()}),
			new PhaseData[] {
				new ReachPhase(4, 2).setInfo("MENU_PUZZLE_LUNGE_INFO"),
				new MessagePhase(1),
				new TilePhase(4, 4).setInfo("MENU_PUZZLE_LUNGE_INFO_LEAP"),
				new MessagePhase(2),
				new TilePhase(3, 4).setInfo("MENU_PUZZLE_LUNGE_INFO_NO_SPEAR").setAwaitsPlayer(true),
			}, 0b001),
		BASIC_BASH("PUZZLE_BASIC_BASH", "MENU_PUZZLE_BASH", "MENU_PUZZLE_BASH_HINT", LevelLayout.fromChars(new char[][] {
				"       ".toCharArray(),
				"        ".toCharArray(),
				"         ".toCharArray(),
				"          ".toCharArray(),
				" $s~ S~    ".toCharArray(),
				"          ".toCharArray(),
				"         ".toCharArray(),
				"        ".toCharArray(),
				"   ^   ".toCharArray()}),
			new PhaseData[] {
				new MessagePhase(0),
				new TilePhase(4, 2).setAwaitsPlayer(false),
				new ReachPhase(4, 4),
				new MessagePhase(0),
				new TilePhase(4, 5).setAwaitsPlayer(false),
			}, 0b110),
		;

		final String key, titleKey, hintKey;
		final LevelLayout board;
		final PhaseData[] phases;
		final int requiredFlags;

		PuzzleLevel (String key, String titleKey, String hintKey, LevelLayout board, PhaseData[] phases, int requiredFlags) {
			this.key = key;
			this.titleKey = titleKey;
			this.hintKey = hintKey;
			this.board = board;
			this.phases = phases;
			this.requiredFlags = requiredFlags;
		}

		/**
		 * Returns null after the last constant, BASIC_BASH, which onAction treats as the end of
		 * the puzzle series.
		 */
		public final PuzzleLevel next () {
			if (ordinal() == values().length - 1) return null;
			else return values()[ordinal() + 1];
		}
	}

	/**
	 * Null when no puzzle is loaded or when phaseIndex has passed the last phase.
	 */
	PhaseData currentPhase () {
		return currentPuzzle != null && phaseIndex < currentPuzzle.phases.length ? currentPuzzle.phases[phaseIndex] : null;
	}

	/**
	 * maxFails is the fail count required before the phase activates; awaitsPlayer makes
	 * ACTION_NEXT_PHASE wait for isSatisfied instead of advancing at once; info is a text key
	 * shown when the phase completes. The setters return this so phases can be configured inline
	 * in the level table.
	 */
	abstract static class PhaseData {
		int maxFails = 0;
		boolean awaitsPlayer = false;
		String info;

		PhaseData setMaxFails (int fails) {
			this.maxFails = fails;
			return this;
		}

		PhaseData setInfo (String text) {
			this.info = text;
			return this;
		}

		PhaseData setAwaitsPlayer (boolean b) {
			this.awaitsPlayer = b;
			return this;
		}

		boolean isSatisfied () {return true;}

		abstract void activate ();
	}

	/**
	 * Highlights the tile at col,row as the player's tutorial tile; awaitsPlayer defaults to true
	 * here, unlike the base class.
	 */
	static class TilePhase extends PhaseData {
		int col, row;

		public TilePhase (int col, int row) {
			this.col = col;
			this.row = row;
			this.awaitsPlayer = true;
		}

		@Override
		void activate () {
			World.get().player.setTutorialTile(getTile());
		}

		Tile getTile () {return World.get().level.tileAt(col, row);}
	}

	/**
	 * Selects a HUD slot by index; awaitsPlayer stays false unless set, so the next-phase action
	 * advances straight past it.
	 */
	static class MessagePhase extends PhaseData {
		int slotIndex;

		public MessagePhase (int index) {
			this.slotIndex = index;
		}

		@Override
		void activate () {
			Hud.getCurrent().selectSlot(slotIndex);
		}
	}

	/**
	 * Satisfied only when the player's origin is the same Tile object that tileAt returns for
	 * col,row.
	 */
	static class ReachPhase extends TilePhase {
		public ReachPhase (int col, int row) {
			super(col, row);
		}

		@Override
		boolean isSatisfied () {
			return World.get().player.getOrigin() == getTile();
		}
	}

	/**
	 * Every overlay menu built in this mode gets the restart option.
	 */
	@Override public void onMenuBuilt (OverlayMenu.SimpleMenuBuilder builder, boolean isBeginning) {
		builder.addObject(RESTART_OPTION);
	}

	@Override
	public boolean onAction (int actionId) {
		Log2.log(this,"at level exit");
		world.endGame(true, "puzzle complete");

		if (currentPuzzle == null) {
			Log2.warn("Completed puzzle but currentPuzzle is null");
			HopliteGame.getInstance().onSystemEvent(HopliteGame.SystemEvent.EXIT_TO_MAIN_MENU);
			return true;
		}

		recordBest(currentPuzzle.key, 1);
		trackEvent(currentPuzzle.key + "_complete");

		PuzzleLevel nextLevel = currentPuzzle.next();
		if (nextLevel == null) {
			Log2.log(this,"no levels left, returning to lobby");
			// On desktop the last level exits to the main menu; elsewhere a completion menu offers
			// to embark.
			if (HopliteGame.getInstance().desktop) {
				HopliteGame.getInstance().onSystemEvent(HopliteGame.SystemEvent.EXIT_TO_MAIN_MENU);
			} else {
				OverlayMenu.SimpleMenuBuilder b = new OverlayMenu.SimpleMenuBuilder()
					.withTitle(Assets.getText("MENU_PUZZLE_COMPLETE_TITLE"))
					.addObject(Assets.getText("MENU_PUZZLE_COMPLETE_DESC"))
					.addObject(new MenuOption.NavigationOption("MENU_FLEECE_EMBARK", HopliteGame.SystemEvent.TUTORIAL_EMBARK));
				showMenu(b);
			}
		} else {
			// Unlocks the next level the same way newGame unlocks the first, then loads it fresh,
			// which resets failCount.
			recordBest(nextLevel.key, 0);
			this.loadPuzzle(nextLevel, false);
			onPuzzleLoaded(nextLevel);
		}
		return true;
	}

	/**
	 * Clears the tutorial tile and any pending wait before activating the phase, so nothing from
	 * the previous phase stays highlighted.
	 */
	void setupPhase () {
		Log2.log(this, "setting up current phase:" + phaseIndex + " for puzzle " + currentPuzzle);

		reset();
		world.player.setTutorialTile(null);
		awaitingPhaseEnd = false;
		PhaseData phase = currentPhase();
		if (phase != null) {
			// A phase runs only once the player has restarted enough: ReachPhase(7,
			// 3).setMaxFails(1) in BASIC_INSPECT is skipped while failCount is 0 and runs after
			// one restart.
			if (phase.maxFails <= failCount) {
				phase.activate();
			} else {
				Log2.log(this, "skipping phase " + phaseIndex + " as player only died " + failCount + " times");
			}
		} else {
			Log2.log(this, "no phase to set up");
		}
	}

	@Override
	public void write (Json json) {
		super.write(json);
		json.writeValue("puzzle", currentPuzzle.ordinal());
		json.writeValue("phase", phaseIndex);
		json.writeValue("fails", failCount);
	}

	@Override
	public void onFinish (boolean playerWon, String source) {
		if (playerWon) {
			return;
		}

		showMenu(new OverlayMenu.SimpleMenuBuilder().withTitle(Assets.getText("MENU_PUZZLE_HINT_TITLE"))
			.addObject(Assets.getText(currentPuzzle.hintKey))
			.addObject(RESTART_OPTION)
		);
	}

	@Override
	public String getModeName () {
		return "puzzle";
	}

	/**
	 * Uses index 105 as well, so it follows the same restart path in handlesOption.
	 */
	@Override public MenuOption[] getExtraOptions () {
		return new MenuOption[] {
			new MenuOption.IndexOption("MENU_PUZZLE_REQUEST_RESTART", 105)
		};
	}

	@Override
	public CharSequence getTitle () {
		return Assets.getText("MENU_PUZZLE_TITLE");
	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		int index = jsonData.getInt("puzzle");
		currentPuzzle = PuzzleLevel.values()[index];
		phaseIndex = jsonData.getInt("phase");
		failCount = jsonData.getInt("fails");

	}

	@Override
	public boolean handlesOption (int option) {
		// Returns true for the options this mode handles. ACTION_NEXT_PHASE either arms
		// awaitingPhaseEnd, leaving onFrame to advance once the phase is satisfied, or advances
		// and sets up the next phase immediately.
		switch (option) {

			case ACTION_NEXT_PHASE:
				Log2.log(this, "inc current phase");
				PhaseData cp = currentPhase();
				if (cp != null && cp.awaitsPlayer) {
					reset();
					this.awaitingPhaseEnd = true;
				} else {
					advancePhase();
					setupPhase();
				}
				break;
			case ACTION_SETUP_PHASE:
				setupPhase();
				return true;
			case ACTION_CLEAR_PHASE:
				reset();
				break;
			case ACTION_START_PUZZLE:
				showWelcome();
				return true;
			case 105:
				// A restart keeps the level and increments failCount, which can unlock phases
				// gated by maxFails.
				loadPuzzle(currentPuzzle, true);
				return true;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void exitToTitle () {
		super.exitToTitle();
		this.currentPuzzle = null;
	}
}
