/*
 * Menu choices that pair a label with an action run when the choice is picked. Most subclasses
 * look up their label by text key through Assets, while ComponentOption uses its interaction's
 * description. On execute a choice does nothing, raises a system event on the game, passes an
 * index to the world's current mode, or applies an interaction. The static instances are shared
 * constants reused by every menu that adds them.
 */
package com.belrobex.hoplite.engine.menu;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.world.World;

public abstract class MenuOption {
	/**
	 * Its execute does nothing; OverlayMenu's build sets closeOnAction when it meets a
	 * MessageOption, so a tap on the backdrop then closes the menu.
	 */
	public static final MenuOption okOption = new MessageOption("MENU_MISC_OK");
	/**
	 * endGameOption and exitOption show the same OK label as okOption but raise different system
	 * events.
	 */
	public static final MenuOption endGameOption = new NavigationOption("MENU_MISC_OK", HopliteGame.SystemEvent.END_GAME);
	public static final MenuOption premiumOption = new NavigationOption("MENU_MISC_PREMIUM", HopliteGame.SystemEvent.PURCHASE_GAME);

	public static final MenuOption exitOption = new NavigationOption("MENU_MISC_OK", HopliteGame.SystemEvent.EXIT_TO_MAIN_MENU);

	/**
	 * When chosen, index 0 is handed to the current mode's handleOption.
	 */
	public static final MenuOption abandonOption = new IndexOption("MENU_MISC_ABANDON",  0);

	public abstract String getLabel();

	public abstract void execute();

	public static class MessageOption extends MenuOption {

		String key;

		private MessageOption() {}

		@Override
		public String getLabel() {
			return Assets.getText(key);
		}

		@Override
		public void execute() {

		}

		public MessageOption(String key) {
			this.key = key;
		}
	}

	public static class NavigationOption extends MenuOption {
		String key;
		HopliteGame.SystemEvent event;

		private NavigationOption() {}

		@Override
		public String getLabel() {
			return Assets.getText(key);
		}

		@Override
		public void execute() {
			HopliteGame.getInstance().onSystemEvent(event);
		}

		public NavigationOption(String key, HopliteGame.SystemEvent event) {
			this.key = key;
			this.event = event;

		}
	}

	public static class IndexOption extends MenuOption {
		String key;
		Integer index;

		private IndexOption() {}

		@Override
		public String getLabel() {
			return Assets.getText(key);
		}

		@Override
		public void execute() {
			World.get().mode.handleOption(index);
		}

		public IndexOption(String key, Integer index) {
			this.key = key;
			this.index = index;
		}
	}

	public static class ComponentOption extends MenuOption {
		Entity entity;
		Object target;
		Interaction component;

		private ComponentOption() {}

		@Override
		public String getLabel() {
			return component.getDescription().toString();
		}

		@Override
		public void execute() {
			// With no entity set, the world's player is used and stays stored in the field for
			// later calls.
			if (entity == null) entity = World.get().player;
			component.use(target, entity);
		}

		/**
		 * The entity is kept as the target the interaction is used on, not as the user.
		 */
		public ComponentOption(Entity target, Interaction componentRef) {
			this.target = target;
			this.component = componentRef;
		}
	}
}
