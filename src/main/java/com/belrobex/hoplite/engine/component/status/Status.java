/*
 * Holds one status effect on an entity: its type, its remaining turns and the sprite drawn over
 * the entity. Instances come from create, whose private constructor stores the type and turns and
 * then sets up the sprite for that type; a DUMMY type throws there. Each tickDown lowers the
 * count, and when it reaches zero it asks the entity to remove its status of that type. A count of
 * zero or less is never lowered, so tickDown never removes such a status. update reloads the
 * sprite and render draws it.
 */
package com.belrobex.hoplite.engine.component.status;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;

/**
 * Essentially acts as an interface for getting status debuffs from entities.
 */
public class Status {
    public static enum StatusType {
        /**
         * The label forms the STATUS_<label>_DESC text key; DUMMY has an empty label and cannot be
         * applied.
         */
        DUMMY(""),
        STUNNED("STUNNED"),
        SLEEPING("SLEEPING"),
        SHIELD("SHIELD"),
        INVULN("INVULN"),
        BLEEDING("BLEEDING"),
        PRAYABLE("PRAYABLE");

        final String label;

        StatusType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Listed subset of types, leaving out BLEEDING and DUMMY.
     */
    public static StatusType[] displayedTypes = new StatusType[] {
        StatusType.STUNNED,
        StatusType.SLEEPING,
        StatusType.SHIELD,
        StatusType.INVULN,
        StatusType.PRAYABLE
    };

    public static final Color shieldColor = ColorUtil.fromHue(210);
    public static final Color invulnColor = ColorUtil.neutral();
    /**
     * Number of enum constants, seven with DUMMY included.
     */
    public static final int typeCount = StatusType.values().length;

    public SpriteComponent effects = new SpriteComponent();
    public StatusType type;
    int turns;

    protected Status() {
        super();
    }

    public static Status create(StatusType type, int count) {
        return new Status(type, count);
    }

    public CharSequence getDescription() {
        // Uses the label, so a STUNNED status reads the STATUS_STUNNED_DESC text.
        return Assets.getText("STATUS_" + type.label + "_DESC");
    }

    public SpriteComponent getEffects() {
        return effects;
    }

    public int getTurns() {
        return turns;
    }

    private void applyType(StatusType newType) {
        this.type = newType;

        // SHIELD and INVULN share one sprite and differ only in color; the stunned animation gets
        // a fixed 0.05 frame duration only in high-resolution mode.
        switch (type) {
            case STUNNED:
                effects.setSpriteAndColor("status_stunned", ColorUtil.gray(1));
                if (Tile.isHighRes()) {
                    effects.setModeAndDuration(SpriteComponent.AnimationMode.LOOP, 0.05f);
                } else {
                    effects.setAnimationMode(SpriteComponent.AnimationMode.LOOP);
                }
                break;
            case SHIELD:
                effects.setSpriteAndColor("status_shield", shieldColor);
                break;
            case INVULN:
                effects.setSpriteAndColor("status_shield", invulnColor);
                break;
            case SLEEPING:
                effects.setSpriteAndColor("status_sleeping", ColorUtil.gray(1));
                effects.setModeAndDuration(SpriteComponent.AnimationMode.LOOP, 0.2f);
                break;
            case BLEEDING:
                effects.setSpriteAndColor("status_bleed", ColorUtil.fromHue(0));
                effects.setModeAndDuration(SpriteComponent.AnimationMode.LOOP, 0.05f);
                break;
            case PRAYABLE:
                effects.setSpriteAndColor("status_prayable", ColorUtil.fromHue(0));
                effects.setPulseMode(SpriteComponent.PulseMode.FLICKER);
                break;
            case DUMMY:
                // Rejected here, so a DUMMY status can never be built through create.
                throw new IllegalArgumentException("cannot set type to dummy");
            default:
                break;
        }
    }

    public void render(SpriteBatch batch, float timeElapsed) {
        effects.draw(batch, timeElapsed);
    }

    public void update() {
        effects.reload();
    }

    /**
     * Never shortens a status: it keeps the larger value. For example, with 3 turns left,
     * extending to 2 stays at 3, and extending to 5 gives 5.
     */
    public void extendTurns(int minTurns) {
        turns = Math.max(minTurns, turns);
    }

    /**
     * Places the status effect sprite at the entity's pixel position.
     */
    public void setOffset(float pixelX, float pixelY) {
        effects.setPosition(pixelX, pixelY);
    }

    public void tickDown(Entity monster) {
        // For example, 2 turns become 1 and then 0, and at 0 the entity is asked to drop this
        // type.
        if (turns > 0) {
            turns--;
            if (turns == 0) {
                monster.removeStatus(type);
            }
        }
    }

    private Status(StatusType type, int turns) {
        this.type = type;
        this.turns = turns;
        applyType(type);
    }
}
