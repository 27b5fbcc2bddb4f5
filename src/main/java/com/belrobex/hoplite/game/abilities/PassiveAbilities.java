/*
 * A group of passive choices that fire from usability checks. Each override of canApply or canUse
 * applies its effect (energy, healing, invulnerability) and then returns true. The combo passives
 * share one cycle: onSelect fills the player's skull resource to a kill threshold, canUse fires at
 * most once per turn when that resource is full, and finishTurn clears the per-turn flags.
 */
package com.belrobex.hoplite.game.abilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.component.mortality.ThresholdMortality;
import com.belrobex.hoplite.engine.component.passive.AreaChoice;
import com.belrobex.hoplite.engine.component.passive.TargetedChoice;
import com.belrobex.hoplite.engine.component.passive.UsableChoice;
import com.belrobex.hoplite.engine.component.status.Status;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;

public class PassiveAbilities {
	/**
	 * Adds charge to the player's energy only when a tile next to the destination holds a Player.
	 * The scan stops at the first such tile, so energy is added once even with several adjacent
	 * players.
	 */
	public static class ChargePassive extends AreaChoice {
		public int charge = 0;

		@Override
		public boolean canApply(Entity user, Entity target, Tile from, Tile to) {
			for (Tile t : to.getAdjacent()) {
				if (t.getEntity() instanceof Player) {
					World.get().player.energyResource.add(charge);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Grants energy that grows with the number of times this choice has been used.
	 */
	public static class BloodlustPassive extends TargetedChoice {
		static final int MULTIPLIER = 3;

		@Override
		public String buildDescription() {
			return Assets.getText("CHOICE_BLOODLUST_DESC", getEnergyBonus());
		}

		@Override
		public String getName() {
			return Assets.getText("CHOICE_BLOODLUST_NAME");
		}

		@Override
		public boolean canUse(Entity user, Entity target) {
			World.get().player.energyResource.add(getEnergyBonus());
			return true;
		}

		public int getEnergyBonus() {
			// With MULTIPLIER at 3, uses = 0 gives 3 energy and uses = 2 gives (2 + 1) * 3 = 9.
			return (uses + 1) * MULTIPLIER;
		}
	}

	public static class FleecePassive extends UsableChoice {

		public FleecePassive() {
			key = "PASSIVE_FLEECE";
		}

		@Override
		public boolean canUse(Entity user) {
			// Each use heals the user by 1 and always reports success.
			user.mortality.heal(1);
			return true;
		}
	}

	public static class ProtectionPassive extends UsableChoice {

		@Override
		public Drawable getIcon() {
			if (Tile.isHighRes()) {
				return super.getIcon();
			} else {
				// Low-resolution icons are tinted with the invulnerability status color, which
				// ties the icon to the effect it grants.
				return Assets.INSTANCE.getTintedRegion("icon_protection", Status.invulnColor);
			}
		}

		@Override
		protected String buildDescription() {
			return "Become temporarily invulnerable after taking damage.";
		}

		@Override
		public String getName() {
			return "Protection";
		}

		@Override
		public void onSelect(Entity user) {
			((ThresholdMortality) World.get().player.mortality).passiveChoice = this;
		}

		@Override
		public boolean canUse(Entity user) {
			// Invulnerability lasts for 1 unit of the status timer.
			user.addStatusFor(Status.StatusType.INVULN, 1);
			return true;
		}
	}

	public static abstract class ComboPassive extends TargetedChoice {

		int killThreshold = 3;
		Color color = ColorUtil.fromHue(0);
		protected boolean consumable = false;
		protected boolean alwaysTriggers = false;
		/**
		 * triggered records that the effect is pending for finishTurn, and fired limits firing to
		 * once per turn. Both are cleared only by finishTurn.
		 */
		private boolean triggered = false;
		private boolean fired = false;

		@Override
		public void onSelect(Entity user) {
			Log2.log(this, "gained");
			Player p = (Player) user;
			// The skull resource becomes the kill counter: its max is set to the threshold (3 by
			// default), it is reset, and it is shown on the HUD in this combo's color.
			p.skullResource.setMax(killThreshold);
			p.skullResource.reset();
			p.skullResource.setTint(color);
			p.addHud("consecutiveKillTurns", p.skullResource, true);
			p.mindset = this;
		}

		abstract boolean applyEffect(Player user);

		@Override
		public boolean canUse(Entity user, Entity target) {
			Player p = (Player) user;
			if (!fired && p.skullResource.isFull()) {
				// With alwaysTriggers, applyEffect is skipped here and runs from finishTurn
				// instead. Otherwise a false result from applyEffect leaves fired unset, so a
				// later call in the same turn can retry. The method still returns true in that
				// case.
				if (alwaysTriggers || applyEffect(p)) {
					fired = true;
					triggered = true;
					Assets.INSTANCE.playSound("kill3");
					if (consumable) {
						p.setRegenPassive(this);
					}
				}
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Must run once per turn. It applies any deferred effect to the world's player and then
		 * re-arms canUse.
		 */
		public void finishTurn() {
			if (alwaysTriggers && triggered) {
				applyEffect(World.get().player);
			}
			triggered = false;
			fired = false;
		}

		@Override
		public Drawable getIcon() {
			if (Tile.isHighRes()) {
				return super.getIcon();
			} else {
				return Assets.INSTANCE.getTintedRegion("icon_skull", color);
			}
		}
	}


	public static class RefreshCombo extends ComboPassive {

		public RefreshCombo() {
			alwaysTriggers = true;
			color = ColorUtil.fromHue(60);
			key = "COMBO_REFRESH";
		}

		@Override
		boolean applyEffect(Player player) {
			// Each equipment stat bar is changed only if it exists: the buckler's bar gets 100
			// added, and the boots' and weapon's bars are set to 0.
			if (player.buckler.statBar != null) {
				player.buckler.statBar.add(100);
			}
			if (player.boots.statBar != null) {
				player.boots.statBar.setValue(0);
			}
			if (player.weapon.statBar != null) {
				player.weapon.statBar.setValue(0);
			}
			// If the weapon is held by anything other than the player, it is put back in the
			// player's container.
			if (!player.equals(player.weapon.getContainer())) {
				player.weapon.setContainer(player);
			}

			return true;
		}
	}


	public static class AgilityCombo extends ComboPassive {

		public AgilityCombo() {
			color = ColorUtil.fromHue(120);
			key = "COMBO_AGILITY";
		}

		@Override
		boolean applyEffect(Player player) {
			// Grants an extra turn and resets the swift state.
			player.bonusTurn = true;
			player.resetSwift();
			return true;
		}
	}

	public static class HealCombo extends ComboPassive {

		public HealCombo() {
			consumable = true;
			key = "COMBO_HEAL";
		}

		@Override
		boolean applyEffect(Player player) {
			// At full health nothing happens, and the false result keeps the combo from firing.
			if (player.healthResource.isFull()) {
				return false;
			}
			player.mortality.heal(1);
			return true;
		}
	}
}
