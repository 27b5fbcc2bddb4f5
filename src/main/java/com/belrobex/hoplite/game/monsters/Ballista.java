/*
 * A stationary prop that alternates between reloading and firing a one-damage ray along its
 * facing, and turns toward the player between shots. Facing (0–5) and the charged flag are shared
 * with BallistaShot and BallistaReload, which flip charged through setCharged; every change to
 * either value repaints the sprite. create goes through the private constructor, so the three
 * ability fields already exist when initMind hands them to an IdleMind.
 */
package com.belrobex.hoplite.game.monsters;

import com.badlogic.gdx.math.MathUtils;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.ai.DamageType;
import com.belrobex.hoplite.engine.component.SpriteComponent.PulseMode;
import com.belrobex.hoplite.engine.component.body.StaticBody;
import com.belrobex.hoplite.engine.component.mind.IdleMind;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Prop;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;

import java.util.List;

public class Ballista extends Prop
{

    public
    static
    Ballista create(Tile t)
    {
        Ballista b = new Ballista();
        b.typeName = "ballista";
        // random(5) is inclusive, so this picks one of six directions; setFacing also paints the
        // uncharged sprite.
        b.setFacing(MathUtils.random(5));

        b.faction = UNSET;
        b.body = new StaticBody(b, true);
        b.initMind();

        b.setTile(t);
        return b;
    }

    public @Override String getKey()
    {
        return ("");
    }

    /**
     * Shared base of the shot and the reload: a five-tile ray whose start is fixed by facing, not
     * by the clicked tile.
     */
    class BallistaRay extends BaseAbility
    {
        BallistaRay(Entity u)
        {
            super(u);
            this.maxRange = 5;
            this.shape = AreaShape.RAY_FROM_USER;
            this.radius = 5;
        }

        public @Override
        List<Tile> affectedTiles(Tile clicked)
        {
            // The clicked tile is ignored; the ray always starts next to the user in the facing direction

            Tile target = user.getOrigin().getNeighbor(facing);
            return super.affectedTiles(target);
        }
    }

    int facing;
    boolean charged = false;

    BaseAbility fireAction = new BallistaShot(this, this);
    BaseAbility reloadAction = new BallistaReload(this, this);

    /**
     * Always scores 1, which is above reload's -1 when charged and below a charged shot's 999.
     */
    BaseAbility turnAction =
            new BaseAbility(this)
            {
                protected boolean canUseOn(Tile t)
                {
                    // Rotate one face toward the player, then reload if that is worthwhile
                    int dir = user.getOrigin().directionTo(world.player.getOrigin(), true);

                    // Adding 6 keeps the difference non-negative. With facing 2 and dir 1, 7 % 6 =
                    // 1, so it turns counterclockwise to 1. With facing 0 and dir 1, the offset is
                    // 5, so it turns clockwise to 1. An offset of 0 means it is already aligned
                    // and nothing turns.
                    int offset = (facing + 6 - dir) % 6;
                    Log2.debug(this, "offset = " + offset);

                    // An offset of 3 means the player is directly behind, where both ways are
                    // equally short, so the side is chosen at random.
                    if (offset == 3)
                    {
                        turnBy(MathUtils.randomBoolean()? 1 : -1);
                    }
                    else if (offset == 1 || offset == 2)
                    {
                        turnCounterClockwise();
                    }
                    else if (offset == 4 || offset == 5)
                    {
                        turnClockwise();
                    }

                    // The reload runs in the same call as the turn, so a ballista can rotate and
                    // charge in one action.
                    if (reloadAction.isWorthwhile(t))
                        reloadAction.useOnEntity(Ballista.this);

                    return true;
                }

                protected
                void onInit()
                {
                    damageType = DamageType.NONE;
                }

                public @Override
                float
                scoreTile(Tile tile)
                {
                    return 1;
                }
            };

    private
    Ballista()
    {
    }

    private
    void turnCounterClockwise()
    {
        // Adding 5 is subtracting 1 modulo 6, so facing 0 wraps to 5.
        setFacing((facing + 5) % 6);
    }

    private
    void turnBy(int n)
    {
        // Adding 6 makes turnBy(-1) from facing 0 land on 5 instead of -1.
        setFacing((facing + 6 + n) % 6);
    }

    private
    void turnClockwise()
    {
        setFacing((facing + 1) % 6);
    }

    private
    void setFacing(int n)
    {
        facing = n;
        updateSprite();
    }

    final
    void setCharged(boolean b)
    {
        charged = b;
        updateSprite();
    }

    private
    void initMind()
    {
        mind = new IdleMind(this);
        mind.addAbilities(fireAction, reloadAction, turnAction);
    }

    private
    void updateSprite()
    {
        if (charged)
        {
            graphic.setSpriteAndColor("mon_ballista_d" + facing,
                                                  ColorUtil.fromHue(0));
            graphic.setPulseMode(PulseMode.PULSE);
        }
        else
        {
            graphic.setSpriteAndColor("mon_ballista_d" + facing,
                                                  ColorUtil.fromHue(45));
            graphic.setPulseMode(PulseMode.STATIC);
        }
    }

}
