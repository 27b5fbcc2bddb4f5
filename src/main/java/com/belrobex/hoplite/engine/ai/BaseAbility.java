package com.belrobex.hoplite.engine.ai;

import com.belrobex.hoplite.engine.TilePathfinder;
import com.belrobex.hoplite.engine.common.TweenAction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Movement;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.StringUtils;
import com.belrobex.hoplite.engine.utility.TileUtils;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.abilities.LungeAbility;
import com.belrobex.hoplite.game.monsters.Monster;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAbility {

    /**
     * Shared by every ability and read by activate and attemptUse, so it must be set before any
     * ability is used.
     */
    public static World world;
    public String label;
    static final boolean DEBUG=false;

    public enum AreaShape {NONE, RING, CIRCLE,USER_TO_TARGET,RAY_FROM_USER,CONE_120}

    /**
     * The general form for where an ability can go. See computeTargetable
     * for how each mode selects its tiles.
     */
    public enum TargetMode {
        /** Default mode. Uses the range and the various target flags*/
        OLD,
        /** targets the user's own tile*/
        SELF,
        /** never targeted directly*/
        PASSIVE,
        /** freely targets anything adjacent*/
        MELEE,
        /** targets 6 directions*/
        DIR,
        AXIS,
        LOS

    }

    public Entity user=null;

    public DamageType damageType=DamageType.SLASH;
    public TweenAction listener=null;
    public boolean enabled = true;
    public boolean showOverlay = true;
    public boolean selectable = true;

    public boolean showsCooldownSprite=false;

    //if true, collect tiles along all 6 directions
    public boolean allDirections = false;

    public boolean stopsAtBlockers = false;

    public boolean includeEmpty = true;

    public boolean allowsEmptyTiles = true;

    public boolean allowsOccupiedTiles = true;

    public TargetMode targetMode = TargetMode.OLD;
    public boolean pierces = false;
    public boolean passesWalls = false;

    public int minRange=0;
    public int maxRange=0;

    public boolean dashes=false;
    public int radius=0;
    public AreaShape shape=AreaShape.NONE;
    public int cost=0;
    public boolean endsTurn = true;

    public String castSound;
    public String impactSound;

    public int cooldown=0;
    public int cooldownRemaining=0;

    //scoring
    public float oppositeScore=5, sameScore=-6, baseScore=-1;

    public int force=1;

    public Movement.MoveType actionType = Movement.MoveType.SHOOT;

    /** The item this ability belongs to, if any. */
    public Item owner;

    /**
     * Does not call onInit, unlike the constructor that takes an entity.
     */
    protected BaseAbility() {
    }

    public void tickCooldown()
    {
       // Counts down only while positive. When a stunning ability reaches zero, a Monster user's
       // cooldown sprite is cleared.
       if(cooldownRemaining>0)
       {
           cooldownRemaining--;
           if(showsCooldownSprite && cooldownRemaining==0)
           {
               if(user instanceof Monster)((Monster) user).setCooldownSprite(false);
           }
       }
    }

    /**
     * Used to initialize the ability name and other data. Called from the
     * constructor that takes an entity.
     */
    protected void onInit(){

    }

    /**
     * Lets the player use the ability: self targeting abilities are used at once on the
     * player's tile, others wait for a target to be chosen.
     */
    public final void activate(){
        //if self targeting continue with our user as the target; otherwise
        //wait for one to be chosen
        user=world.player;
        // The user has just been replaced by the player, so a self targeting ability always lands
        // on the player's tile.
        if (isSelfTargeting()) {
            attemptUse(user.getOrigin());
        } else {
            world.player.startTargeting(this);
        }
    }

    /**
     * Sets the user and tries to use this ability on a specific tile.
     * To trigger a self targeting ability for the player, just use {@link #activate()}.
     */
    public final boolean useFrom(Entity user, Tile target) {
        this.user=user;
        return attemptUse(target);
    }

    public final boolean useOnEntity(Entity target) {

        // Only self targeting abilities may be used this way. The target entity becomes the user,
        // and its own tile is the target.
        if(!isSelfTargeting())throw new IllegalStateException("no target set for ability: "+this);
        if(!target.hasTile()){
            Log2.error(this,target+" trying to use self targeting ability but has no tile");
            return false;
        }else{
            return useFrom(target,target.getOrigin());
        }

    }

    /** Bumps the user into the target, then damages the affected tiles and plays the impact. */
    @Deprecated
    protected final void bumpAt(Tile target){
        // Affected tiles are worked out when the bump finishes, from the user's origin at that
        // moment.
        user.startTween(user.getOrigin(),target,Movement.MoveType.BUMP,(trigger) -> {
            applyDamageToAffected(target);
            playImpact(target);
        });
    }

    /** Bumps the user into the target, then damages the given tiles and plays the impact on each. */
    protected final void bumpAtTiles(Tile target,List<Tile> affected){
        // Unlike bumpAt, the affected list is fixed when this is called, not when the bump
        // finishes.
        user.startTween(user.getOrigin(),target,Movement.MoveType.BUMP,(trigger) -> {
            applyDamageTo(affected);
            for(Tile t:affected){
                playImpact(t);
            }
        });
    }

    /**
     * This is what actually resolves the ability on the selected tile, either through the
     * listener, a created entity, or directly when dashing.
     * Don't call this from within an ability - that will turn flow control over
     * to the other ability (and the order of events will be hard to track).
     */
    private final boolean attemptUse(Tile userSelectedTile) {

        if(user==null || userSelectedTile==null){
            Log2.error(this,"both user and target must be set");
            return false;
        }

        if(!isAvailable()){
            Log2.debug(this,"not avaliable");
            return false;
        }

        //if a listener is attached,hand off the targeting to it
        Tile userTile=user.getOrigin();

        // Computed from the user's current origin before anything moves. Only the dash branch uses
        // this list.
        List<Tile> affected=affectedTiles(userSelectedTile);

        if(!canUseOn(userSelectedTile)){
            return false;
        }

        // Every user gets start, but only the player's use is executed at once.
        if (listener != null) {
            listener.start(this,userTile,userSelectedTile);
            if (user.equals(world.player)) {
                listener.execute();
            }
        } else {
            if(castSound!=null) Assets.INSTANCE.playSound(castSound);

            //tween the created entity to the target and resolve the hit on arrival
            Entity projectile=createEntity(userSelectedTile);
            // With no created entity and no dash, nothing is damaged here. Cooldown and player
            // bookkeeping below still run.
            if(projectile!=null){

                // Affected tiles are computed again on arrival, from wherever the user stands
                // then.
                projectile.startTween(userTile,userSelectedTile,actionType,(trigger) -> {
                    applyDamageToAffected(userSelectedTile);
                    onHit(projectile,userSelectedTile);
                });
            }else if(dashes){
                applyDamageTo(affected);
                playImpact(userSelectedTile);
            }
        }

        // A cooldown of 0 or 1 sets nothing, so the ability is usable again at once. A cooldown of
        // 3 needs three tickCooldown calls before isAvailable is true.
        if(cooldown>1){
            cooldownRemaining=cooldown;
            if(showsCooldownSprite && user instanceof Monster){
                ((Monster) user).setCooldownSprite(true);
            }
        }

        // Only the player ends the turn and pays the owner's stat bar. A LungeAbility never pays
        // its cost here.
        if(user.equals(world.player)) {

            if(endsTurn) world.player.takeTurn();

            if(targetMode==TargetMode.PASSIVE) if(owner!=null)owner.updateView();
            if(owner!=null && owner.statBar!=null && !(this instanceof LungeAbility))
            owner.statBar.spend(cost);

        }

        return true;
    }

    /**
     * Called when a created entity reaches its target. Plays the impact by default.
     */
    public void onHit(Entity projectile,Tile target){
       playImpact(target);
    }

    /** May be overridden*/
    public void playImpact(Tile target){
        if(impactSound!=null) Assets.INSTANCE.playSound(impactSound);
    }

    /** True if this ability affects any of the tiles affected by targeting the given tile*/
    protected boolean canUseOn(Tile target){
        // The loop never stops early, so affectsTile runs on every affected tile. This matters
        // when it has side effects.
        boolean anyAffected=false;
        for(Tile t:affectedTiles(target)){
            if(affectsTile(t)){
                anyAffected=true;
            }
        }
        return anyAffected;
    }

    protected boolean affectsTile(Tile t){
        // DEBUG is false, so an ability can only be used if a subclass overrides affectsTile or
        // canUseOn.
        return DEBUG;
    }

    public void applyDamageToAffected(Tile target){
        // NONE damage skips the tiles entirely.
        if (damageType!=DamageType.NONE) {
            for (Tile t : affectedTiles(target)) {

                 t.applyAi(damageType);

            }
        }
    }

    public final void applyDamageTo(List<Tile> targets){
        if (damageType!=DamageType.NONE) {
            for (Tile t : targets) {

                t.applyAi(damageType);

            }
        }
    }

    public List<Entity>entitiesAffected(Tile target){
        List<Entity> affected=new ArrayList<>();
        for (Tile t:affectedTiles(target)){
            affected.addAll(t.getEntities());
        }
        return affected;

    }

    /**
     * The tiles affected when targeting the given tile from the user's origin. Used by
     * damage application. Returns an empty list when there is no user.
     */
    public List<Tile> affectedTiles(Tile target) {
        // Always measured from the user's origin. The caller's idea of where the user stands is
        // not used.
        if(user!=null) return computeAffectedTiles(user.getOrigin(),target);
        return new ArrayList<>();
    }

    /** Called by affectedTiles*/
    public List<Tile> computeAffectedTiles(Tile current, Tile intended){

       List<Tile> tiles=new ArrayList<>();
       Tile target;
        // Self targeting ignores the intended tile, even when it is null.
        if(isSelfTargeting()){
            target=current;
        }else if(intended==null){
            Log2.error(this,"getAffectedTiles called with invalid target");
            return tiles;
        }else{
            target=intended;
        }

        switch (shape) {
            case NONE:
                tiles.add(target);
                break;
            case RING:
                if(radius==1){
                    tiles.addAll(target.getAdjacent());
                }else{
                    tiles.addAll(TilePathfinder.INSTANCE.getRing(target,radius));
                }
                break;
            // The target and its neighbours are always included, even at radius 0. Radius 2 adds
            // the ring at distance 2.
            case CIRCLE:
                tiles.add(target);
                tiles.addAll(target.getAdjacent());
                if(radius>1){
                    for(int i=2;i<=radius;i++){
                        tiles.addAll(TilePathfinder.INSTANCE.getRing(target,i));
                    }
                }
                break;
            case USER_TO_TARGET:
                int d=current.getDirectionTo(target);
                int len=target.hexDistance(current);
                // Walks from distance 1 up to the target's distance, so the user's own tile is
                // never included.
                tiles.addAll(TilePathfinder.INSTANCE.collectInDirection(current,d,1,len,false,!stopsAtBlockers,null));
                break;
            case RAY_FROM_USER:
                d=current.getDirectionTo(target);
                // Returned directly. The length is the radius, not the distance to the target.
                return TilePathfinder.INSTANCE.collectInDirection(current,d,1,radius,false,!stopsAtBlockers,null);
            case CONE_120:

                // The cone grows with radius: radius 1 gives the target plus the user's two
                // neighbours either side of d.
                d=current.getDirectionTo(target);

                //long side
                if(radius>1){
                    // (d+1)%6 and (d+5)%6 are one direction index either side of d, wrapping: with
                    // d=0 they are 1 and 5.
                    int side=(d+1)%6;
                    StringUtils.addIfNotNull(tiles, current.walk(side,2));
                    side=(d)%6;
                    StringUtils.addIfNotNull(tiles,current.walk(side,2));
                    side=(d+5)%6;
                    StringUtils.addIfNotNull(tiles,current.walk(side,2));

                    //approximate to short side
                    side=(d+1)%6;
                    StringUtils.addIfNotNull(tiles,target.getNeighbor(side));
                    side=(d+5)%6;
                    StringUtils.addIfNotNull(tiles,target.getNeighbor(side));

                }

                //center narrow, wide  and medium tiles
                if(radius>0){
                    tiles.add(target);
                    Tile tile=current.getNeighbor((d+1)%6);
                    if(tile!=null)tiles.add(tile);
                    tile=current.getNeighbor((d+5)%6);
                    if(tile!=null){
                        tiles.add(tile);
                    }
                }

                break;
        }
        return tiles;

    }

    /** The overridden destination for the target, or the user's origin if there is none*/
    public final Tile resolveDestination(Tile target){
        Tile destination=targetOverride(target);
        // A null override means the user stays put. The user must be set.
        return destination==null ? user.getOrigin() : destination;
    }

    /** The tile the user ends up on when using this on the target, or null if it doesn't move*/
    public Tile targetOverride(Tile target){
        return null;
    }

    public final boolean isSelfTargeting(){
        // Reads as (OLD and maxRange 0) or SELF, so an OLD ability with no range targets its user.
        return targetMode==TargetMode.OLD && maxRange==0 || targetMode==TargetMode.SELF;
    }

    /**
     * Used on the entity creation tween.
     * @param target target of ability
     * @return null by default, which will result in an instant effect.
     */
    public Entity createEntity(Tile target) {
        return null;
    }

    /**
     * Determines an abstract score representing the utility of a use of this ability. It
     * should not change the state of the game in any way.
     *
     * @param tile      the target of the tile
     */
    public float scoreTile(Tile tile) {
        // baseScore is -1, so a tile with no one on it scores -1. One enemy brings it to 4, and
        // one ally to -7.
        float total = this.baseScore;

        //score all affected entities
        for (Entity entity : this.entitiesAffected(tile)) {
            total += this.scoreEntity(entity);
        }

        return total;
    }

    /**
     * Scores an entity by its faction relative to the user.
     *
     * @param other the entity being evaluated
     * @return an abstract numerical score representing ability's utility in this situation
     */
    public float scoreEntity(Entity other) {
        if (user != null) {
            // Factions are opposite when one is the negation of the other, e.g. 1 and -1. Faction
            // 0 hits the same-faction branch first. Any other pairing scores 0.
            if (user.faction == other.faction) return sameScore;
            else if (user.faction == -other.faction) return oppositeScore;
        }
        return 0;
    }

    /**
     * The tiles targetable from the user's origin, or an empty list when there is no user.
     */
    public final List<Tile> targetableTiles(){
        if(user!=null) return targetableTilesFrom(user.getOrigin());
        return new ArrayList<>();
    }

    /**
     * Provides the full list of tiles that are targetable from start.
     *
     * @param from             the position the ability is used from
     * @return a list of all tiles that this action could be used on.
     */
    public final List<Tile> targetableTilesFrom(Tile from){
        return computeTargetable(from,false);
    }

    /**
     * Called by targetableTilesFrom and allTilesInRange. Returns a list of tiles that could be used.
     *
     * @param from             where we are
     * @param targetAnything   lets the sweep pass impassable tiles and blockers when collecting along directions.
     * @return tiles
     */
    public List<Tile> computeTargetable(Tile from, boolean targetAnything){

        List<Tile> ret=new ArrayList<>();

        // targetAnything lets the sweep pass impassable tiles and blockers.
        boolean passesWalls=this.passesWalls || targetAnything;
        boolean passesBlockers=pierces || targetAnything;

        switch (targetMode){
            case OLD:
                // In this branch passesWalls and passesBlockers are not used. includeEmpty and
                // stopsAtBlockers decide instead.
                if(allDirections){
                    for (int i = 0; i < Tile.DIRECTION_COUNT; i++) {
                        ret.addAll(TilePathfinder.INSTANCE.collectInDirection(from,i,minRange,maxRange,includeEmpty,!stopsAtBlockers,null));
                    }
                } else {

                    // Scans the whole board. The range is inclusive at both ends: with min 2 and
                    // max 4, distances 2, 3 and 4 qualify.
                    for(Tile t:HexBoard.allTiles){
                        if(!allowsOccupiedTiles && t.hasBlocker())continue;
                        if(t.isVoid())continue;
                        if(!allowsEmptyTiles && !t.isEnterable())continue;

                        int d=t.hexDistance(from);
                        if(d>=minRange && d<=maxRange){
                            ret.add(t);
                        }
                    }


                }
                break;
            case MELEE:
                // Ignores minRange and maxRange.
                ret.addAll(from.getAdjacent());
                break;
            case SELF:
                ret.add(from);
                break;
            case PASSIVE:
                // Logs and returns an empty list.
                Log2.error(this, "passive abilities should never call getTargetableTiles");
                break;
            case DIR:
            case AXIS:
                // DIR and AXIS collect tiles the same way.
                Entity who=findTargetEntity();
                if (who==null){
                    for (int i = 0; i < Tile.DIRECTION_COUNT; i++) {
                        ret.addAll(TilePathfinder.INSTANCE.collectInDirection(from,i,minRange,maxRange,passesWalls,passesBlockers,user));
                    }
                }else{
                    for (int i = 0; i < Tile.DIRECTION_COUNT; i++) {
                        for(Tile t:TilePathfinder.INSTANCE.collectInDirection(from,i,minRange,maxRange,passesWalls,passesBlockers,user)){
                            TileUtils.addIfPlaceable(ret,t,who);
                        }
                    }
                }
                break;
            case LOS:
                Entity target=findTargetEntity();
                if(target==null){
                    // Returned directly when there is no entity to filter by.
                    return TileUtils.tilesInSight(from,minRange,maxRange);
                }else{
                    for(Tile t:TileUtils.tilesInSight(from,minRange,maxRange)){
                        TileUtils.addIfPlaceable(ret,t,target);
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * The entity used to filter targetable tiles, or null for no filtering.
     * If you override this remember that the user may be null.
     */
    public Entity findTargetEntity(){

        return null;
    }


    /**
     * The tiles targetable from the user's origin, the sweep passing impassable tiles and blockers.
     */
    public final List<Tile> allTilesInRange(){
        if(user!=null) return computeTargetable(user.getOrigin(),true);
        return new ArrayList<>();
    }



    /** True if using this on the tile scores above zero*/
    public boolean isWorthwhile(Tile tile){
        // A small margin above zero, so float rounding near zero doesn't count as worthwhile.
        return scoreTile(tile)>0.001f;
    }

    /** False while cooling down or when the owner's stat bar can't afford the cost*/
    public boolean isAvailable(){
        if(this.cooldownRemaining>0)return false;
        // No owner, or an owner with no stat bar, means cost is never checked.
        return owner==null || owner.statBar==null || owner.statBar.canAfford(cost);
    }

    /** Does nothing by default*/
    public void prepareTiles(List<Tile> targets){

    }



    protected BaseAbility(Entity origin) {
        // An Item origin becomes the owner and leaves user null until a use sets it.
        if (origin instanceof Item) {
            this.owner = (Item) origin;
        } else {
            this.user = origin;
        }
        // Runs before any subclass constructor body, so values a subclass sets afterwards override
        // those set in onInit.
        onInit();
    }


}
