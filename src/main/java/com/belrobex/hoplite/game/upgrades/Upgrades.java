/*
 * Groups several small upgrade classes: three mutually exclusive restore upgrades built on
 * different combo passives, a hidden dummy, a hidden fortitude passive that uses the fortitude
 * icon, and a protection passive with its own unlock choice. The first five are registered as
 * constants in Upgrade; PolaroidUpgrade is not among them.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.game.abilities.PassiveAbilities.AgilityCombo;
import com.belrobex.hoplite.game.abilities.PassiveAbilities.FleecePassive;
import com.belrobex.hoplite.game.abilities.PassiveAbilities.HealCombo;
import com.belrobex.hoplite.game.abilities.PassiveAbilities.ProtectionPassive;
import com.belrobex.hoplite.game.abilities.PassiveAbilities.RefreshCombo;

public class Upgrades {
    /**
     * Heart, Recycle and Zeus Agility exclude one another, so taking one rules out the other
     * two.
     */
    public static class HeartUpgrade extends RestoreUpgrade {
        public HeartUpgrade() {
            super(new HealCombo(), 1);
            instant = true;
            exclusiveWith.add(RecycleUpgrade.class);
            exclusiveWith.add(ZeusAgilityUpgrade.class);
            iconName = "icon_heart";
        }

        @Override
        public int getSortOrder() {
            // All three restore upgrades return 6, so compareTo orders them by key, after
            // untargeted upgrades (4) and before item upgrades (8 to 10).
            return 6;
        }
    }

    public static class RecycleUpgrade extends RestoreUpgrade {
        public RecycleUpgrade() {
            super(new RefreshCombo(), 1);
            instant = true;
            exclusiveWith.add(HeartUpgrade.class);
            exclusiveWith.add(ZeusAgilityUpgrade.class);
            level = 2;
            iconName = "icon_recycle";
        }

        @Override
        public int getSortOrder() {
            return 6;
        }
    }

    public static class ZeusAgilityUpgrade extends RestoreUpgrade {
        public ZeusAgilityUpgrade() {
            super(new AgilityCombo(), 1);
            // Of the three, only Zeus Agility has an unlock choice; Heart and Recycle keep a null
            // choice, so they are always available.
            choice = UnlockState.create("CHOICE_ZEUS_AGILITY", 0, true);
            instant = true;
            exclusiveWith.add(RecycleUpgrade.class);
            exclusiveWith.add(HeartUpgrade.class);
            level = 1;
            iconName = "icon_energy";
        }

        @Override
        public int getSortOrder() {
            return 6;
        }
    }

    public static class DummyUpgrade extends Upgrade {
        /**
         * Sets no target type and no effect override. The constructor is protected, but Upgrade
         * can still call it because both classes share a package.
         */
        protected DummyUpgrade() {
            instant = true;
            visible = false;
            key = "DUMMY";
        }
    }

    public static class FortitudeAbilityUpgrade extends PassiveUpgrade {
        public FortitudeAbilityUpgrade() {
            super(new FleecePassive(), 1);
            visible = false;
        }

        @Override
        public Drawable getDrawable(boolean inPool) {
            Drawable result = null;

            // Follows the same icon rule as the fortitude upgrades: fortitude art in high
            // resolution, with a disabled variant outside the pool, and a hue-0 tinted icon in low
            // resolution.
            boolean disabled = !inPool && isUnaffordable();
            if (Tile.isHighRes() && !disabled) result = Assets.INSTANCE.getTintedRegion("ui_fort", Color.WHITE);
            else if (Tile.isHighRes() && disabled) return Assets.INSTANCE.getTintedRegion("ui_fort_disabled", Color.WHITE);
            else result = Assets.INSTANCE.getTintedRegion("icon_fortitude", ColorUtil.fromHue(0));
            
            return result;
        }
    }

    public static class PolaroidUpgrade extends PassiveUpgrade {
        public PolaroidUpgrade() {
            super(new ProtectionPassive(), 0);
            // Unlike the restore upgrades, this one has its own unlock choice, and priority 99 is
            // the highest value set in these classes.
            choice = UnlockState.create("CHOICE_MISC_POLAROID", 0, true);
            priority = 99;
        }
    }
}
