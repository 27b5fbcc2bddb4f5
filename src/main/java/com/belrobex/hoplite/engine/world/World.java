/*
 * Runs one game session as a single shared instance: create or load builds it, sets static
 * back-references on Entity and BaseAbility, and clears the shared entity and mind lists. save
 * writes the mode, tiled non-item entities and lava tile indices to JSON, and load reads them
 * back. Each render call draws the board, entities and overlays, then advances a turn cycle: the
 * player's action resolves, every entity completes its turn, the player may interact with its
 * tile, and minds plan actions that play from actionQueue one at a time. After that, cooldowns
 * tick and the world is saved. setTurnState runs most transitions itself, often chaining several
 * states in one call, and GAMEOVER can only be left for RESET.
 */
package com.belrobex.hoplite.engine.world;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.BoardCamera;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.common.TweenAction;
import com.belrobex.hoplite.engine.component.mind.Mind;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.managers.ClassRegistry;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.tile.TileType;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.InputGestures;
import com.belrobex.hoplite.engine.utility.Log2;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Only one instance is reachable through the static accessors, and each create or load replaces
 * it.
 */
public final class World {

    public GameMode mode;
    public HexBoard level;

    public Player player;

    public static final boolean DEBUG = false;

    private static World instance;

    /**
     * A normal turn runs WAITING_FOR_PLAYER, DRAWING_PLAYERS_TURN, WAITING_FOR_PLAYER_INTERACTION,
     * POST_PLAYER_INTERACTION, CALCULATE_MONSTERS_TURN and DRAWING_MONSTERS_TURN, then returns to
     * WAITING_FOR_PLAYER; RESET, GAMEOVER and ABANDONED stop the cycle.
     */
    public enum TurnState {RESET, WAITING_FOR_PLAYER, DRAWING_PLAYERS_TURN,
        WAITING_FOR_PLAYER_INTERACTION, POST_PLAYER_INTERACTION,
        CALCULATE_MONSTERS_TURN, DRAWING_MONSTERS_TURN, GAMEOVER, ABANDONED}

    /**
     * Starts at RESET, where render returns at once, until load or setReady moves the state on.
     */
    private TurnState turnState = TurnState.RESET;
    private final SpriteBatch batch = new SpriteBatch();

    public boolean debugCrash = false;


    public boolean ready =true;
    /**
     * Minds that produced a plan in the current monster phase; rebuilt from empty on every
     * CALCULATE_MONSTERS_TURN.
     */
    public List<Mind> activeMinds = new ArrayList<>();
    /**
     * The head is the action being played: startNextAction only peeks and executes it, and render
     * removes it once it reports finished.
     */
    public Queue<TweenAction> actionQueue = new LinkedList<>();

    /**
     * When true, updateTurn does nothing; render clears it at the start of every frame, so only a
     * value set later in that same frame holds the turn step back.
     */
    public boolean blocked = false;
    /**
     * Set by interactWithTile and cleared by beginInteraction; entering WAITING_FOR_PLAYER while
     * it is true clears the player's action queue.
     */
    public boolean playerMoved = false;

    private final Color backgroundColor = ColorUtil.gray(0.1f);

    /**
     * Time since the last FPS refresh on desktop; starting above 1 makes the first frame refresh
     * it immediately.
     */
    float pulseTimer = 2f;
    /**
     * Grows while the player is targeting something and is passed to renderOverlays.
     */
    float flashTime = 0f;

    public transient boolean pendingRedraw = false;

    /**
     * Where a swipe-mode touch began, kept so pan can measure the swipe from it.
     */
    transient float touchX, touchY;

    /**
     * The static world references are set before anything else, so code running later, such as
     * entity reading in load, can reach this world through them. Field initializers, including the
     * batch and gesture detector, have already run when this body starts.
     */
    private World(){
        Entity.world =this;
        BaseAbility.world = this;
        Entity.entities.clear();
        Mind.registry.clear();
        game = HopliteGame.getInstance();
        backgroundRegion =Assets.INSTANCE.findRegion("1x1");
        camera = new BoardCamera(this);
    }

    /**
     * Does nothing without a world, and setTurnState ignores it once the game is over.
     */
    public static void abandon(){
        if(instance!=null){
            instance.setTurnState(TurnState.ABANDONED);
        }
    }

    /**
     * If the mode cannot be instantiated, the error is logged and the world is returned with mode
     * still null.
     */
    public static World create(Class<? extends GameMode> cls) {
        instance =new World();
        try {
            instance.mode = ClassReflection.newInstance(cls);

        } catch (final Exception e) {
            Log2.error("Failed to create instance of Mode: " + e);
        }
        return instance;
    }

    public static World get(){
        if (instance ==null) {
            throw new IllegalStateException("world does not exist");
        }
        return instance;
    }

    public static boolean isReady(){
        return instance !=null && instance.ready;
    }

    public static boolean isActive(){
        return instance !=null && instance.isActiveState();
    }


    /**
     * Rebuilds a world from the text written by save: the mode, then a fresh board, then lava,
     * then entities. The version field is not read, and the state ends at WAITING_FOR_PLAYER after
     * game.saveWorld.
     */
    public static World load(String saveData) {

        JsonReader reader = new JsonReader();
        JsonValue data = reader.parse(saveData);
        Json json =ClassRegistry.json;

        instance = new World();
        instance.mode = json.readValue(null, data.get("mode"));
        instance.level = HexBoard.build(instance, null);

        JsonValue lava = data.get("lava");
        // The lava array holds tile indices as written by save through tile.getIndex.
        int[] lavaTileKeys = json.readValue(int[].class, lava);

        for (int key : lavaTileKeys) {
            instance.level.tileFromIndex(key).setType(TileType.LAVA);
        }

        JsonValue entities = data.get("entities");

        // A null type lets each entry's class tag, written by save, choose the concrete entity
        // class; the returned value is not kept.
        json.readValue(null, entities);

        instance.player.refreshMindTargets();
        // initWorld runs only after all entities are read, as it does in setReady.
        instance.mode.initWorld(instance);
        instance.game.saveWorld();

        instance.setTurnState(TurnState.WAITING_FOR_PLAYER);
        return instance;
    }

    /**
     * When the queue is empty, every entity has skipTween cleared instead.
     */
    void startNextAction(){
        TweenAction w = actionQueue.peek();
        if(w!=null) {
            w.execute();
        }
        else{
            for(Entity entity : Entity.entities){
                entity.skipTween =false;
            }
        }
    }


    /**
     * render calls this with first true after the player's turn and with false once the monster
     * queue is empty.
     */
    void updateTurn(boolean first){
        if(turnState == TurnState.GAMEOVER || blocked){
            return;
        }
        runTurn(first);
    }

    /**
     * Runs every frame in WAITING_FOR_PLAYER, and the state changes only on the frame the player
     * reports its turn taken.
     */
    void drawPlayersTurn(){
        player.processNextAction();
        if(player.isTurnTaken()) {
            setTurnState(TurnState.DRAWING_PLAYERS_TURN);
        }
    }

    /**
     * Players and anything a Player contains are kept, and every mind is dropped from the registry
     * afterwards.
     */
    public void removeNonPlayers(){
        for(Entity entity : Entity.entities){
            if((entity instanceof Player) || (entity.getContainer() instanceof Player)){
                continue;
            }
            entity.removeFromWorld();
        }
        Mind.registry.clear();
    }

    /**
     * Resolves one half of a turn: each entity completes its turn, unless this is the player's
     * half and the mode has finished, then every entity finishes its action. The player's half
     * leads to interaction and the monsters' half ends the turn; the result reports whether any
     * entity moved.
     */
    boolean runTurn(boolean first){
        boolean movement = false;
        if(!(first && mode.isFinished())) {
            for (Entity entity : Entity.entities) {
                if (entity.completeTurn(first)) {
                    movement = true;
                }
            }
        }
        for (Entity entity : Entity.entities) {
            entity.finishAction();
        }

        Hud.getCurrent().refreshStatus();

        // If endGame ran during the loops above, the turn stops here, so finishTurn cannot save
        // the world again after its save file was deleted.
        if(turnState==TurnState.GAMEOVER){
            return false;
        }

        if(first){
            beginInteraction();
        }
        else{
            finishTurn();
        }
        player.refreshMindTargets();
        return movement;
    }

    /**
     * The save file is deleted before GAMEOVER is set, and mode.onFinish is deferred to the
     * callback of the HUD panel fade.
     */
    public void endGame(final boolean won, final String finishMessage){
        game.deleteSaveFile();
        setTurnState(TurnState.GAMEOVER);

        Hud.getCurrent().fadeInPanelFor(new Runnable() {
            @Override
            public void run() {
                mode.onFinish(won, finishMessage);
            }
        }, 1.2f);
    }

    public TurnState getTurnState() {
        return turnState;
    }

    public boolean isActiveState(){
        switch (turnState){
            case RESET:
            case GAMEOVER:
            case ABANDONED:
                return false;
        }
        return true;
    }

    /**
     * Ends a full turn: menus flush, each entity gets onTurnStart and each mind ticks its
     * cooldowns. The world is saved only if at least one mind exists, so with an empty registry no
     * save happens here.
     */
    void finishTurn(){
        mode.flushMenus();
        boolean anyMinds = false;
        for(Entity entity : Entity.entities){
            entity.onTurnStart();
        }

        for(Mind mind : Mind.registry){
            mind.tickCooldowns();
            anyMinds = true;
        }

        if(anyMinds){
            game.saveWorld();
        }

        setTurnState(TurnState.WAITING_FOR_PLAYER);
    }

    /**
     * Because interactWithTile sets playerMoved, the WAITING_FOR_PLAYER entered below clears the
     * player's action queue; if the state is GAMEOVER, that request is ignored.
     */
    public void restartLevel(){
        interactWithTile(level.startTile);
        Hud.getCurrent().fadeOutPanel();
        player.resetCooldowns();
        mode.onResume();
        for(Mind mind : Mind.registry){
            mind.needsReplan = false;
        }

        setTurnState(TurnState.WAITING_FOR_PLAYER);
        game.saveWorld();
        Hud.getCurrent().refreshStatus();
    }

    public void interactWithTile(Tile tile){
        player.setTile(tile);
        playerMoved = true;
    }

    /**
     * Acts only while an interaction is pending; POST_PLAYER_INTERACTION then chains straight to a
     * bonus turn or to the monsters' planning.
     */
    public void confirmInteraction(){
        if(turnState==TurnState.WAITING_FOR_PLAYER_INTERACTION) {
            setTurnState(TurnState.POST_PLAYER_INTERACTION);
        }
    }

    /**
     * playerMoved is cleared before the transition, so the next WAITING_FOR_PLAYER clears the
     * action queue only if interactWithTile runs in between.
     */
    void beginInteraction(){

        player.onTurnEnd();
        mode.onFrame();
        playerMoved = false;
        setTurnState(TurnState.WAITING_FOR_PLAYER_INTERACTION);
    }

    public final BoardCamera camera;

    /**
     * In swipe mode a touch records a start point, dragging selects the neighbour of the player's
     * origin in the swipe direction, and tap, long press or release activates. Otherwise the tile
     * under the finger is selected, and a long press clears the selection.
     */
    public InputGestures.Listener inputHandler = new InputGestures.ListenerAdapter() {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            if(isSwipeMode()){
                touchX=x;
                touchY=y;

            }
            else{
                player.setSelectedTile(camera.pickScreenTile(x, y));
            }
            Hud.getCurrent().refreshStatus();
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            if(!isSwipeMode()){
                player.setSelectedTile(camera.pickScreenTile(x, y));
            }
            player.activateSelected(false);
            return true;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            player.activateSelected(isSwipeMode());
            Hud.getCurrent().refreshStatus();
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            if(isSwipeMode()){
                int slot = Hud.getCurrent().updateSwipe(touchX, touchY, x, y);
                // A slot of -1 or lower clears the selection; any other value names the neighbour
                // of the player's origin to select.
                if(slot>-1) {
                    player.setSelectedTile(player.getOrigin().getNeighbor(slot));
                }
                else{
                    player.setSelectedTile(null);
                }
            }
            else{
                player.setSelectedTile(camera.pickScreenTile(x, y));
            }
            return true;
        }

        @Override
        public boolean longPress(float x, float y, int count) {
            if(isSwipeMode()){
                player.activateSelected(true);
            }
            else{
                player.setSelectedTile(null);
            }
            return true;
        }
    };

    /**
     * Swipe input is used only while the setting is on and the player has no active ability;
     * otherwise tiles are picked under the finger.
     */
    private boolean isSwipeMode(){
        return HopliteGame.getInstance().getSwipeEnabled() && !player.hasActiveAbility();
    }

    /**
     * Declared after inputHandler because field initializers run in textual order, and earlier it
     * would receive null.
     */
    public InputGestures gestureDetector = new InputGestures(20, 0.4f, 0.5f, 0.15f, inputHandler);


    private final HopliteGame game;
    private final TextureRegion backgroundRegion;

    /**
     * Draws one frame, then advances the turn state after the batch ends, so state changes made
     * here appear from the next frame.
     */
    public void render(float delta) {

        if(turnState ==TurnState.RESET){
            Log2.warn(this, "render called before initialise complete");
            return;
        }

        if(level==null){
            throw new IllegalStateException("render called will null level. turn = "+turnState);
        }

        if(game.desktop) {
            pulseTimer += delta;
            if (pulseTimer > 1f) {
                Hud.getCurrent().updateFps();
                pulseTimer = 0f;
            }
        }

        blocked=false;

        camera.update(delta);
        batch.setProjectionMatrix(camera.getProjection());
        batch.begin();

        batch.setColor(backgroundColor);
        // Spans three view widths and heights, starting one view size before viewX and viewY.
        batch.draw(backgroundRegion, camera.viewX - camera.viewWidth, camera.viewY - camera.viewHeight, camera.viewWidth * 3, camera.viewHeight * 3);

        // Tweens advance before tiles and entities are drawn, so this frame draws updated
        // positions.
        for(Entity entity : Entity.entities){
            entity.updateTween(delta);
        }

        level.renderTiles(batch, delta);



        for(Entity entity : Entity.entities){
            // A hidden entity is still drawn while it is tweening.
            if(entity.isTweening() || entity.graphic.isVisible()) {
                entity.draw(batch, delta);
            }
        }

        // flashTime resets when nothing is targeted and otherwise rises by twice the frame time
        // while below 0.4, so it can end above it; with delta 0.125 it goes 0, 0.25, 0.5 and
        // stops.
        if(!player.hasActiveAbility() && !player.hasSelection() && !player.hasHoveredMonster()){
            flashTime =0;
        }
        else if(flashTime <0.4f){
            flashTime += delta*2f;
        }
        level.renderOverlays(batch, flashTime);

        // A zero delta freezes the targeting sprite animation while the HUD locks input.
        if(Hud.getCurrent().inputLocked){
            player.drawTargetingSprites(batch, 0);
        }
        else {
            player.drawTargetingSprites(batch, delta);
        }

        batch.end();




        // Only WAITING_FOR_PLAYER, DRAWING_PLAYERS_TURN and DRAWING_MONSTERS_TURN advance per
        // frame; the other states wait for setTurnState or confirmInteraction.
        switch (turnState){
            case WAITING_FOR_PLAYER:
                if (debugCrash) {
                    throw new IllegalStateException("Debug crash");
                }
                drawPlayersTurn();
                break;
            case DRAWING_MONSTERS_TURN:
                // An empty queue ends the monsters' half; otherwise a finished head is dropped and
                // the next one is started, at most one per frame.
                if(actionQueue.isEmpty()){
                    updateTurn(false);
                    break;
                }
                if (actionQueue.peek().isFinished()) {
                    actionQueue.poll();
                    startNextAction();
                }
                break;
            case DRAWING_PLAYERS_TURN:
                updateTurn(true);
                break;
            case RESET:
                break;
            case ABANDONED:
            case GAMEOVER:
            case POST_PLAYER_INTERACTION:
            case WAITING_FOR_PLAYER_INTERACTION:
            case CALCULATE_MONSTERS_TURN:
                break;
        }
    }

    /**
     * RESET is the only state setTurnState accepts after GAMEOVER.
     */
    public void reset() {
        Entity.entities.clear();
        Mind.registry.clear();

        setTurnState(TurnState.RESET);
    }

    public void updateTiles(){
        for(Tile tile : HexBoard.allTiles){
            tile.refresh();
        }
    }

    /**
     * Only entities that have a tile and are not Items are written, each tagged with its concrete
     * class so load can read them without an expected type.
     */
    public String save(){

        Json json =ClassRegistry.json;
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        json.writeObjectStart();

        json.writeValue("version", HopliteGame.getInstance().versionCode);
        json.writeValue("mode", mode);

        json.writeArrayStart("entities");
        for(Entity entity : Entity.entities){
            if((entity.hasTile()) && !(entity instanceof Item)) {
                json.writeObjectStart(entity.getClass(), null);
                entity.write(json);
                json.writeObjectEnd();
            }
        }
        json.writeArrayEnd();

        json.writeArrayStart("lava");
        for(Tile tile : HexBoard.allTiles){
            if(tile.type == TileType.LAVA){
                json.writeValue(tile.getIndex());
            }
        }
        json.writeArrayEnd();
        json.writeObjectEnd();
        return writer.toString();
    }

    /** The zone has generated a level: the mode finds its features and the player starts on it. */
    public void setReady() {
        ready = true;
        mode.initWorld(this);
        restartLevel();
    }

    /**
     * Applies a state and immediately runs its entry step, which for several states calls
     * setTurnState again. For example, WAITING_FOR_PLAYER_INTERACTION with a player who can move
     * passes through POST_PLAYER_INTERACTION and CALCULATE_MONSTERS_TURN to DRAWING_MONSTERS_TURN
     * in one call.
     */
    public void setTurnState(TurnState state){
        // The same guard stops a chain of transitions from overwriting a game over reached partway
        // through it.
        if(turnState ==TurnState.GAMEOVER && state !=TurnState.RESET){
            return;
        }
        turnState = state;
        switch (turnState){
            case RESET:
            case GAMEOVER:
            case ABANDONED:
                break;
            case POST_PLAYER_INTERACTION:
                // A bonus turn is used up once and skips the monsters' phase.
                if(player.bonusTurn){
                    player.bonusTurn =false;
                    setTurnState(TurnState.WAITING_FOR_PLAYER);
                    break;
                }
                this.setTurnState(TurnState.CALCULATE_MONSTERS_TURN);
                break;
            case WAITING_FOR_PLAYER_INTERACTION:
                // The state stays waiting for confirmInteraction only when the player cannot move
                // and interactCurrentTile returns true; if canMove is true, interactCurrentTile is
                // not called.
                if(!player.canMove && player.interactCurrentTile()){
                    break;
                }
                this.setTurnState(TurnState.POST_PLAYER_INTERACTION);
                break;
            case WAITING_FOR_PLAYER:
                if(playerMoved){
                    player.clearActionQueue();
                }
                player.startTurn();
                break;
            case DRAWING_MONSTERS_TURN:
                break;
            case CALCULATE_MONSTERS_TURN:
                activeMinds.clear();
                actionQueue.clear();
                for(Mind mind : Mind.registry){
                    mind.refresh();
                }

                // Every mind finishes the first pass before any mind starts the second.
                for(Mind mind : Mind.registry){
                    if(mind.requestPlan(1, false)){
                        activeMinds.add(mind);
                    }
                }

                for(Mind mind : Mind.registry){
                    if(mind.requestPlan(2, false)){
                        activeMinds.add(mind);
                    }
                }

                // refresh and re-plan only the minds that produced a plan
                for(Mind mind : activeMinds){
                    mind.refresh();
                }

                for(Mind mind : activeMinds){
                    mind.requestPlan(2, true);
                }

                startNextAction();
                // Through setTurnState, so a first action that ended the game keeps GAMEOVER;
                // render then plays the queue from the next frame.
                setTurnState(TurnState.DRAWING_MONSTERS_TURN);
                break;
            case DRAWING_PLAYERS_TURN:
                ready =true;
                break;
        }
    }

}
