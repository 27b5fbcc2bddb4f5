/*
 * Keeps a registry of every upgrade instance, filled by the static fields below and looked up by
 * class or by key, and provides the shared behaviour those upgrades override. Taking an upgrade
 * runs take(), which applies its effect, records it with the game mode when that mode is
 * FleeceMode, and refreshes the item's HUD icon. By default the effect goes to the player item
 * chosen by targetType through doEffectOnTarget, and subclasses override either that hook or
 * applyEffect. Icons, names, descriptions and sort order are derived from targetType and key.
 */
package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.belrobex.hoplite.engine.GameMode;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.common.UnlockState;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.items.Boots;
import com.belrobex.hoplite.game.items.Buckler;
import com.belrobex.hoplite.game.items.Spear;
import com.belrobex.hoplite.game.mode.FleeceMode;

import java.util.ArrayList;
import java.util.List;

public class Upgrade extends Interaction implements Comparable<Upgrade> {
    /**
     * Both maps are declared before the register calls because static initializers run in text
     * order; placed after them, register would find null maps.
     */
    public static final ObjectMap<Class<? extends Upgrade>, Upgrade> upgradesByClass = new ObjectMap<>();
    /**
     * A second upgrade registered with the same key replaces the earlier entry here.
     */
    public static final ObjectMap<String, Upgrade> upgradesByKey = new ObjectMap<>();

    //upgrades are constructed with a fixed random seed
    static {
        MathUtils.random.setSeed(0L);
    }

    public static final Upgrade HEAL = register(new HealUpgrade());
    public static final Upgrade FORTITUDE = register(new FortitudeUpgrade());
    public static final Upgrade WAIT = register(WaitUpgrade.create());
    public static final Upgrade BASH_CONE = register(BashConeUpgrade.create());
    public static final Upgrade BASH_RING = register(BashRingUpgrade.create());
    public static final Upgrade BASH_CONE2 = register(BashCone2Upgrade.create());
    public static final Upgrade BASH_SELF_KNOCK = register(BashSelfKnockUpgrade.create());
    public static final Upgrade BASH_COOLDOWN = register(BashCooldownUpgrade.create());
    public static final Upgrade BASH_COOLDOWN2 = register(BashCooldown2Upgrade.create());
    public static final Upgrade BASH_PROTECTION = register(BashProtectionUpgrade.create());
    public static final Upgrade BASH_PROTECTION2 = register(BashProtection2Upgrade.create());
    public static final Upgrade BASH_FORCE = register(BashForceUpgrade.create());
    public static final Upgrade BASH_FORCE2 = register(BashForce2Upgrade.create());
    public static final Upgrade LEAP_DIST = register(LeapDistUpgrade.create());
    public static final Upgrade LEAP_STUN = register(LeapStunUpgrade.create());
    public static final Upgrade BLOODLUST = register(new BloodlustUpgrade());
    public static final Upgrade BLOODLUST2 = register(new Bloodlust2Upgrade());
    public static final Upgrade BLOODLUST3 = register(new Bloodlust3Upgrade());
    public static final Upgrade BLOODLUST4 = register(new BloodlustLevel4Upgrade());
    public static final Upgrade LEAP_ENERGY = register(LeapEnergyUpgrade.create());
    public static final Upgrade LEAP_ENERGY2 = register(LeapEnergy2Upgrade.create());
    public static final Upgrade LEAP_ENERGY3 = register(LeapEnergy3Upgrade.create());
    public static final Upgrade LEAP_ENERGY4 = register(LeapEnergy4Upgrade.create());
    public static final Upgrade LEAP_STRIKE = register(LeapStrikeUpgrade.create());
    public static final Upgrade LEAP_SWIFT = register(LeapSwiftUpgrade.create());
    public static final Upgrade LUNGE_DEPTH = register(LungeDepthUpgrade.create());
    public static final Upgrade LUNGE_WIDTH = register(LungeWidthUpgrade.create());
    public static final Upgrade LUNGE_SWORD = register(LungeSwordUpgrade.create());
    public static final Upgrade THROW_DISTANCE = register(ThrowDistanceUpgrade.create());
    public static final Upgrade THROW_DISTANCE2 = register(ThrowDistance2Upgrade.create());
    public static final Upgrade THROW_DISTANCE3 = register(ThrowDistance3Upgrade.create());
    public static final Upgrade THROW_RECALL = register(ThrowRecallUpgrade.create());
    public static final Upgrade THROW_FOLLOW = register(ThrowFollowUpgrade.create());
    public static final Upgrade THROW_STANDARD = register(ThrowStandardUpgrade.create());
    public static final Upgrade THROW_BEAM = register(ThrowBeamUpgrade.create());

    public static final Upgrade HEART = register(new Upgrades.HeartUpgrade());
    public static final Upgrade RECYCLE = register(new Upgrades.RecycleUpgrade());
    public static final Upgrade ZEUS_AGILITY = register(new Upgrades.ZeusAgilityUpgrade());
    public static final Upgrade DUMMY = register(new Upgrades.DummyUpgrade());
    public static final Upgrade FORTITUDE_ABILITY = register(new Upgrades.FortitudeAbilityUpgrade());
    public static final Upgrade FORTITUDE2 = register(new Fortitude2Upgrade());
    public static final Upgrade FORTITUDE3 = register(new Fortitude3Upgrade());

    static {
        // Reseeding from the clock after registration means only the construction above sees the
        // fixed seed, and later random draws vary from run to run.
        MathUtils.random.setSeed(System.nanoTime());
    }

    /**
     * Declared after the constants so every entry is already built; placed above them, it would
     * hold nulls. It lists ten upgrades and, not being final, can be reassigned.
     */
    public static Upgrade[] FEATURED = new Upgrade[]{
            BASH_SELF_KNOCK,
            BASH_COOLDOWN2,
            BASH_PROTECTION,
            BASH_FORCE2,
            BLOODLUST2,
            LEAP_ENERGY3,
            THROW_DISTANCE3,
            THROW_RECALL,
            THROW_FOLLOW,
            ZEUS_AGILITY,
    };

    /**
     * Serves as the registry key and builds the text keys CHOICE_<key>_NAME and CHOICE_<key>_DESC;
     * compareTo also falls back on it.
     */
    protected String key;
    /**
     * Compared by exact class with ==, not instanceof, in getSortOrder, getDrawable and
     * getTargetEntity, so a subclass of Spear would count as no target.
     */
    public Class<? extends Entity> targetType;
    public boolean visible = true;
    public int level = 0;
    /**
     * Passed to the item's slot view when the HUD icon is shown; it is -1 until a subclass sets
     * it.
     */
    public int tier = -1;
    protected int priority = 0;
    public int amount = 0;
    /**
     * Null means the upgrade is always available and uses the always-unlocked icon; otherwise
     * reset unlocks it and isAvailable reads it.
     */
    protected UnlockState choice;
    public boolean unique = false;
    public boolean instant = false;

    /**
     * Both lists hold classes rather than instances, and getByClass turns them back into the
     * registered objects; neither list is read inside this class.
     */
    public List<Class<? extends Upgrade>> prerequisites = new ArrayList<>();
    public List<Class<? extends Upgrade>> exclusiveWith = new ArrayList<>();
    protected String iconName;

    protected Upgrade() { }

    /**
     * ObjectMap keeps no insertion order, so callers get the upgrades in hash order, not in the
     * order they were registered.
     */
    public static Iterable<Upgrade> all() {
        return upgradesByKey.values();
    }

    /**
     * Returns its argument so each static field can be initialized in one expression.
     */
    private static Upgrade register(Upgrade upgrade) {
        upgradesByClass.put(upgrade.getClass(), upgrade);
        upgradesByKey.put(upgrade.key, upgrade);
        return upgrade;
    }

    /**
     * Returns null for a class that was never registered; the unchecked cast holds because
     * register stores each upgrade under its own runtime class.
     */
    public static <T extends Upgrade> T getByClass(Class<T> clazz) {
        return (T) upgradesByClass.get(clazz);
    }

    public static Upgrade getByKey(String key) {
        return upgradesByKey.get(key);
    }

    /**
     * Final, so every upgrade follows the same order: effect first, then the FleeceMode record,
     * then the HUD icon, which therefore reflects the state after the effect.
     */
    public final void take() {
        Log2.info(this, "taken");
        applyEffect();
        GameMode mode = World.get().mode;
        if (mode instanceof FleeceMode) ((FleeceMode) mode).takePrayer(this);
        showHudIcon();
    }

    public void reset() {
        // An upgrade without a choice has nothing to reset.
        if (choice != null) choice.unlock();
    }

    //updates the hud icon in the inventory if the item currently has a visual representation
    public void showHudIcon() {
        if (!hasHudIcon()) return;
        // The cast assumes the target is an Item; a null target, as when targetType is unset or
        // the slot is empty, leaves the HUD unchanged.
        Item target = (Item) getTargetEntity();
        if (target == null) return;
        target.slotView.setIcon(tier, getHudIcon());
    }

    @Override
    public final boolean use(Object source, Entity owner) {
        take();
        return true;
    }

    public final boolean isInstant() {
        return instant;
    }

    @Override
    public final Drawable getIcon() {
        // Uses the outside-the-pool form, so the icon shows as disabled whenever isUnaffordable is
        // true.
        return getDrawable(false);
    }

    //sort by target item, then by key
    @Override
    public int compareTo(Upgrade other) {
        // A spear upgrade (8) against a boots upgrade (9) gives 8 - 9 = -1, so the spear upgrade
        // comes first; equal orders, such as the three order-6 restore upgrades, are ordered by
        // key.
        int a = getSortOrder();
        int b = other.getSortOrder();
        if (a == b) return key.compareTo(other.key);
        return a - b;
    }

    public boolean isAvailable() {
        // A null choice means no unlock is needed.
        return choice == null || choice.isUnlocked();
    }

    public void applyEffect() {
        // Subclasses that act on the player directly, such as the fortitude and wait upgrades,
        // override this method instead of doEffectOnTarget.
        doEffectOnTarget(getTargetEntity());
    }

    protected void doEffectOnTarget(Entity victim) {
        // Reached only when neither applyEffect nor this hook is overridden; it logs and changes
        // nothing.
        Log2.error(this, "doEffectOnTarget not overridden");
    }

    public Drawable getDefaultIcon() {
        if (choice != null) return choice.getIcon();
        else return UnlockState.ALWAYS_UNLOCKED.getIcon();
    }

    /**
     * A subclass that raises this makes isUnaffordable, and with it the disabled icons, depend on
     * current health.
     */
    public int getBaseCost() { return 0; }

    @Override
    public String getDescription() {
        // For key WAIT this looks up CHOICE_WAIT_DESC.
        return Assets.getText("CHOICE_" + key + "_DESC");
    }

    @Override
    public String getName() { return Assets.getText("CHOICE_" + key + "_NAME"); }

    public Drawable getDrawable(boolean inPool) {
        Drawable result = null;
        Color color;
        String icon;

        // Outside the pool an unaffordable upgrade uses the disabled art; inside the pool it never
        // does.
        boolean disabled = !inPool && isUnaffordable();

        // Low resolution tints one shared item icon by hue (buckler 0, boots 30, spear 60); high
        // resolution uses white art with a _disabled variant.
        if (targetType == Buckler.class) {
            color = ColorUtil.fromHue(0);
            icon = "item_buckler";
        }
        else if (targetType == Boots.class) {
            color = ColorUtil.fromHue(30);
            icon = "item_boots";
        }
        else if (targetType == Spear.class) {
            color = ColorUtil.fromHue(60);
            icon = "item_spear";
        }
        //upgrades without a target item show a skull
        else {
            // Low resolution has no skull here, so the result stays null.
            if (Tile.isHighRes()) {
                if (disabled) result = Assets.INSTANCE.getTintedRegion("ui_skull_empty", Color.WHITE);
                else result = Assets.INSTANCE.getTintedRegion("ui_skull_full", Color.WHITE);
            }
            return result;
        }

        if (!Tile.isHighRes()) return Assets.INSTANCE.getDrawable(icon, color);
        if (!disabled) result = Assets.INSTANCE.getDrawable(icon, Color.WHITE);
        else result = Assets.INSTANCE.getDrawable(icon + "_disabled", Color.WHITE);

        return result;
    }

    public Drawable getHudIcon() {
        // Relies on iconName being set; showHudIcon checks that through hasHudIcon before calling
        // this.
        return Assets.INSTANCE.getTintedRegion(iconName, Color.WHITE);
    }

    public String getKey() {
        // Fails fast rather than returning null, so a missing key surfaces at the caller.
        if (key == null) throw new IllegalStateException(this + " has null key");
        return key;
    }

    public final int getPriority() {
        return priority;
    }

    public int getSortOrder() {
        // Item upgrades sort after untargeted ones (4): spear, then boots, then buckler. The
        // fortitude and restore upgrades override this.
        if (targetType == Spear.class) return 8;
        if (targetType == Boots.class) return 9;
        if (targetType == Buckler.class) return 10;
        return 4;
    }

    public final Entity getTargetEntity() {
        // Returns null when targetType is unset or names none of the three item classes; otherwise
        // it returns whatever the player's slot holds, which may itself be null.
        if (targetType != null) {
            Player player = World.get().player;
            if (targetType == Buckler.class) return player.boots;
            if (targetType == Boots.class) return player.buckler;
            if (targetType == Spear.class) return player.weapon;
        }
        return null;
    }

    public final UnlockState getChoice() {
        return choice;
    }

    public final void setTargetType(Class<? extends Entity> type) {
        targetType = type;
    }

    public boolean isUnaffordable() {
        // Outside an active world nothing counts as unaffordable. With base cost 0 and current
        // health 3, the test 0 >= 3 is false, so the upgrade is affordable.
        return World.isActive() && getBaseCost() >= World.get().player.healthResource.getCurrent();
    }

    public boolean hasHudIcon() {
        // Needs both an icon name and the game's prayer-icon setting to be on.
        return iconName != null && HopliteGame.getInstance().getShowPrayerIcons();
    }
}
