/*
 * An ability that shoots a projectile along the six hex directions, between a minimum and maximum
 * range, and deals RAW damage. Because a listener is set, BaseAbility hands each use to it and
 * does not run its own projectile tween.
 */
package com.belrobex.hoplite.engine.ai;

import com.badlogic.gdx.graphics.Color;
import com.belrobex.hoplite.engine.common.TweenAction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Projectile;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;

public class ProjectileAbility extends BaseAbility {

    String projectileName;
    Color projectileColor;

    /**
     * This constructor leaves the mode at OLD and maxRange at 0, so isSelfTargeting is true for
     * such an instance.
     */
    protected ProjectileAbility() {
        projectileName="projectile";}


    /**
     * Damages the entity on the projectile's tile, then removes the projectile.
     */
    @Override
    public void onHit(Entity projectile, Tile target){
        Log2.debug(this,"hits");
        super.onHit(projectile,target);
        // The hit entity comes from the projectile's current tile, not from the target argument.
        Entity hit=projectile.getOrigin().getEntity();
        if(hit!=null)hit.act(damageType,1,false,user);
        projectile.markDead();
    }

    @Override
    public boolean canUseOn(Tile target) {
        // Returning true skips the base per-tile check. That check would refuse every tile, since
        // affectsTile returns DEBUG, which is false.
        return true;
    }

    @Override
    public Entity createEntity(Tile target) {
        Log2.debug(this,"create arrow");
        return new Projectile(this,projectileName,projectileColor, target);
    }

    public ProjectileAbility(Entity origin) {
        this(origin,"fireball", ColorUtil.fromDegrees(0),2,4);
    }

    public ProjectileAbility(Entity origin,String projectileName, Color color,int min,int max){

        super(origin);
        this.projectileName=projectileName;
        this.projectileColor=color;
        targetMode=TargetMode.AXIS;
        // attemptUse calls this listener's execute only when the user is the player.
        listener=new TweenAction.ArrowShotAction();
        minRange=min;
        maxRange=max;
        label="Shoot";
        castSound="shoot";
        damageType=DamageType.RAW;
    }



}
