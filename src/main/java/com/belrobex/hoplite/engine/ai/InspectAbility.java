/*
 * An ability that shows tile details within line of sight, up to 13 tiles away, without ending the
 * turn.
 */
package com.belrobex.hoplite.engine.ai;

import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;

public class InspectAbility extends BaseAbility {

    public static final String NAME="INSPECT";

    public InspectAbility() {
    }

    public InspectAbility(Entity user) {
        super(user);
        targetMode=TargetMode.LOS;
        label=NAME;
        maxRange=13;
        showOverlay=false;
        endsTurn=false;
    }

   /**
    * canUseOn calls this on each affected tile before use, so the details show there. Returning
    * true lets the use go ahead.
    */
   @Override
    protected boolean affectsTile(Tile t){
        t.showDetails();
       return true;
    }
}
