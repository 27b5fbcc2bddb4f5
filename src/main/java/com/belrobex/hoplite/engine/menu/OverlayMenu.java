/*
 * Modal overlay that shows builder-described content over a dimmed backdrop filling the stage. A
 * MenuBuilder collects objects of many kinds, and build() turns each into widgets on the HUD's
 * single actionMenu by type, recording itself as that menu's builder. onShow sizes the panel to
 * its content up to maxHeight, centres it on centerY, fades the backdrop in and locks HUD input;
 * onHide pops the builder from the world mode, fades out and unlocks. onShow relies on maxHeight
 * and centerY, which only onResize sets.
 */
package com.belrobex.hoplite.engine.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.common.ItemInfo;
import com.belrobex.hoplite.engine.component.Interaction;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.entity.Ladder;
import com.belrobex.hoplite.engine.entity.LockableEntity;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.upgrades.Upgrade;

public class OverlayMenu extends MenuPanel {
	static boolean debug;

	public abstract static class MenuBuilder {
		protected CharSequence title;
		private String soundName;
		/**
		 * Marks whether configureOnce has already run configure; build resets it to false.
		 */
		boolean applied;
		/**
		 * Objects turn into widgets in insertion order; null entries are skipped at build time.
		 */
		protected GameArray<Object> menuObjects = new GameArray<>();

		protected MenuBuilder addObject(Object object) {
			this.menuObjects.add(object);
			return this;
		}

		void configure(OverlayMenu menu) {}

		/**
		 * Clears title, sound and objects but leaves applied as it is.
		 */
		public final void reset() {
			title = null;
			soundName = null;
			menuObjects.clear();
		}

		public final OverlayMenu build() {
			// Every builder fills the same HUD menu, so building replaces whatever it showed
			// before.
			final OverlayMenu menu = Hud.getCurrent().actionMenu;
			applied = false;
			menu.builder = this;
			// Stays false unless a MessageOption is among the objects, in which case backdrop taps
			// close the menu.
			menu.closeOnAction = false;

			menu.contentTable.clear();
			menu.soundName = soundName;
			if (title != null) menu.addLabel(title, Align.center, Hud.captionLabelStyle);

			configure(menu);

			// Branch order matters: TextItem is tested before String, and Player before Entity, so
			// with high-res tiles a Player falls through to addEntity.
			for (Object menuObject : menuObjects) {
				if (debug) Log2.log(this, "menu object = " + menuObject);

				if (menuObject == null) continue;

				if (menuObject instanceof TextItem) {
					menu.addLabel(((TextItem) menuObject).text, Align.center, Hud.captionLabelStyle);
				} else if (menuObject instanceof String) {
					menu.addCaption((String) menuObject);

				} else if (menuObject instanceof UpgradeInstanceItem) { // from SimpleMenuBuilder.addUpgrade()
					// Only the class of the instance is kept, so the button is built from the
					// upgrade that getByClass returns for it.
					menu.addButton(ChoiceButton.fromUpgrade(Upgrade.getByClass((
						(UpgradeInstanceItem) menuObject).upgradeClass)));
				} else if (menuObject instanceof Upgrade) {
					final Upgrade upgrade = (Upgrade) menuObject;

					// Tapping an enabled button hides the menu first and then uses the upgrade
					// with null arguments; disabled buttons ignore taps.
					final Button button = new ChoiceButton(upgrade);
					button.addListener(new ActorGestureListener() {
						@Override
						public void tap(InputEvent event, float x, float y, int count, int button1) {
							if (!button.isDisabled()) {
								menu.onHide();
								upgrade.use(null, null);
							}
						}
					});
					menu.addButton(button);

				} else if (menuObject instanceof MenuOption) {
					menu.addOptionButton((MenuOption) menuObject);
					if (menuObject instanceof MenuOption.MessageOption) {
						menu.closeOnAction = true;
					}
				} else if (menuObject instanceof Player && !Tile.isHighRes()) {
					// The icon follows the world's player rather than the object itself; crowned
					// takes precedence over fleece.
					Player player = World.get().player;
					String s;
					if (player.isCrowned) {
						s = "ui_victory";
					} else if (player.hasFleece) {
						s = "ui_fleece";
					} else {
						s = "ui_player";
					}

					menu.addWidget(new DrawableWidget(Assets.INSTANCE.getTintedRegion(s, Color.WHITE)));
				} else if (menuObject instanceof Entity) {
					menu.addEntity((Entity) menuObject);

				} else if (menuObject instanceof Tile) {
					menu.addWidget(new DrawableWidget(((Tile) menuObject).getIcon()));

				} else if (menuObject instanceof TintedDrawable.TextureDrawable) {
					menu.addImage(((TintedDrawable.TextureDrawable) menuObject).getDrawable());

				} else if (menuObject instanceof String[]) {
					String[] strings = (String[]) menuObject;
					for (String string : strings) {
						menu.addLabel(string, Align.left, Hud.captionLabelStyle);
					}
				} else if (menuObject instanceof String[][]) {

					// Each inner array is one table row. A "?" entry becomes a help button for
					// FleeceMode.SCORE_OPTION; other entries are right-aligned labels.
					Table table = new Table();

					// Cells fill with gap spacing, and uniform() gives every added cell the same
					// size.
					table.defaults().fill().space(Hud.gap);

					String[][] strings2D = (String[][]) menuObject;
					for (String[] strings1 : strings2D) {
						table.row();
						for (String string : strings1) {
							// Empty strings add no cell. Example:
							// {{"Score","10","?"},{"Depth","3",""}} gives a first row of two
							// labels, a help button and an empty cell, and a second row of two
							// labels and an empty cell.
							if (!string.isEmpty()) {
								if (string.equals("?")) {

									table.add(menu.createCircleButton("?", FleeceMode.SCORE_OPTION)).uniform();
								} else {
									Label text = new Label(string, Hud.captionLabelStyle);
									text.setAlignment(Align.right, Align.right);
									table.add(text).uniform();
								}
							}
						}
						// Each row ends with one trailing empty cell.
						table.add();
					}
					menu.addRow(table);

				} else {
					// Any other type is logged and skipped.
					Log2.warn(this, "unhandled menuObject: " + menuObject.getClass());
				}
			}
			return menu;
		}

		/**
		 * Runs configure at most once between builds.
		 */
		void configureOnce(OverlayMenu menu) {
			if (!applied) {
				configure(menu);
				applied = true;
			}
		}

		protected MenuBuilder setSoundName(String soundName) {
			this.soundName = soundName;
			return this;
		}

		@Override
		public String toString() {
			return title.toString();
		}
	}

	/**
	 * Shown as a centred caption, whereas a plain String goes through addCaption().
	 */
	public static class TextItem {
		String text;

		public TextItem(String text) {
			this.text = text;
		}
	}

	public static class UpgradeTypeItem {
		Class<? extends Upgrade> upgradeClass;

		public UpgradeTypeItem(Class<? extends Upgrade> upgrade) {
			upgradeClass = upgrade;
		}
	}

	public static class UpgradeInstanceItem {
		Class<? extends Upgrade> upgradeClass;

		public UpgradeInstanceItem(Upgrade upgrade) {
			// Only the class is stored; the instance itself is not kept.
			upgradeClass = upgrade.getClass();
		}
	}

	public static class SimpleMenuBuilder extends MenuBuilder {
		@Override
		public SimpleMenuBuilder addObject(Object object) {
			super.addObject(object);
			return this;
		}

		public SimpleMenuBuilder addText(String text) {
			super.addObject(new TextItem(text));
			return this;
		}

		public SimpleMenuBuilder addUpgrade(Upgrade upgrade) {
			super.addObject(new UpgradeInstanceItem(upgrade));
			return this;
		}

		public MenuBuilder fromEntity(Entity entity) {
			// Reset first, so a reused builder drops earlier objects, title and sound.
			reset();
			title = entity.getFoundText();
			// With zero or one component the entity itself is shown before its choices.
			if (entity.components.size() < 2) {
				menuObjects.add(entity);
			}
			for (Interaction component : entity.components) {
				// Upgrades become choice buttons; other components appear only while not
				// triggered, as ComponentOptions.
				if (component instanceof Upgrade) {
					menuObjects.add(component);

				} else if (!component.triggered) {
					menuObjects.add(new MenuOption.ComponentOption(entity, component));
				}
			}
			return this;
		}

		@Override
		public SimpleMenuBuilder setSoundName(String soundName) {
			super.setSoundName(soundName);
			return this;
		}

		public SimpleMenuBuilder withTitle(String title) {
			reset();
			this.title = title;
			super.setSoundName(null);
			return this;
		}
	}

	public static class InfoMenuBuilder extends MenuBuilder {
		/**
		 * Entities and tiles get a picture; a locked Ladder shows premium messages and a purchase
		 * option instead of its info text, and every menu ends with okOption so a backdrop tap
		 * closes it.
		 */
		public MenuBuilder fromObject(ItemInfo object) {
			reset();
			title = object.getTitle();
			if (object instanceof Entity) {
				addObject(object);
			} else if (object instanceof Tile) {
				addObject(object);
			}

			// The cast relies on every Ladder being a LockableEntity.
			if (object instanceof Ladder && ((LockableEntity) object).isLocked()) {
				addObject(Assets.getText("MENU_PREMIUM_MESSAGE_1"));
				addObject(Assets.getText("MENU_PREMIUM_MESSAGE_2"));
				addObject(MenuOption.premiumOption);
			} else {
				// One caption per line of the key; "A\nB" gives captions "A" and "B".
				String[] info = object.getKey().split("\n");
				for (String s : info) {
					addObject(s);
				}

				CharSequence category = object.getCategory();
				// Categories of a single character or fewer are left out.
				if (category != null && category.length() > 1) {
					this.addObject(category);
				}
			}
			addObject(MenuOption.okOption);
			return this;
		}
	}

	public OverlayMenu(HopliteGame game, Stage stage) {
		super(game, stage);

		setDebug(Hud.debugLayout);

		setBackground(Hud.backgroundDrawable);
		scrollPane.setFadeScrollBars(false);
		// Scrolling is allowed in both directions and the scroll bars stay visible.
		scrollPane.setScrollingDisabled(false, false);
		setVisible(true);
		contentTable.pad(Hud.gap).padBottom(Hud.gap);
		contentTable.setDebug(Hud.debugLayout);

		// Starts hidden, fills the stage, holds this panel and points back to it through its user object.
		overlay = new Table();
		{
			overlay.setFillParent(true);
			overlay.setBackground(new NinePatchDrawable(new NinePatch(Hud.blankRegion, ColorUtil.gray(0, 0.7f))));
			overlay.setVisible(false);
			overlay.setUserObject(this);
			overlay.addActor(this);

			// Events still reach the panel's children first; cancelling them here keeps taps
			// inside the panel from bubbling to the overlay's close listener, while scroll events
			// pass so the scroll pane keeps working.
			addListener(new EventListener() { // keeps input events other than scrolling from propagating
				@Override
				public boolean handle(Event event) {
					if (event instanceof InputEvent) {
						switch (((InputEvent) event).getType()) {
							case scrolled:
								break;
							default:
								event.cancel();
								return true;
						}
					}
					return false;
				}
			});

			overlay.setTouchable(Touchable.enabled);
			// Clicks on the dimmed backdrop close the menu only when closeOnAction is set.
			overlay.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (closeOnAction) onHide();
				}
			});
			stage.addActor(overlay);
		}
	}

	@Override
	public void onResize(float width, float height) {
		// Example: width 960, height 640, gap 16 and insets 20 and 10 give width 928, maxHeight
		// 640 − 32 − 20 − 10 = 578 and centerY (10 + 640 − 20) / 2 = 315.
		float[] cachedDimensions = engine.getSafeInsets();
		float margins = 2 * Hud.gap;
		setWidth(width - margins);
		maxHeight = height - margins - cachedDimensions[0] - cachedDimensions[1];

		centerY = (cachedDimensions[1] + height - cachedDimensions[0]) / 2;
		setX(Hud.gap);

		padding = width / 4;

		offset = getPrefWidth();
		// The minimum width is set to 90% of the preferred width.
		minWidth = getPrefWidth() * 0.9f;
	}

	public void closeIfOpen() {
		if (closeOnAction) onHide();
	}

	public void disableMenu() {
		// Hides the overlay at once, without a fade, without popping the builder and without
		// calling onMenuPressed.
		setTouchable(Touchable.disabled);
		overlay.setVisible(false);
		Hud.getCurrent().inputLocked = false;
	}

	MenuBuilder builder = null;
	boolean closeOnAction = false;
	float fadeDuration = 0.2f;

	@Override
	public void onHide() {
		if (debug) Log2.log(this, "hide");
		// The builder is popped from the world mode before the fade starts.
		if (builder != null) World.get().mode.popMenu(builder);
		// Touch is disabled at once so nothing is clicked during the fade-out.
		setTouchable(Touchable.disabled);
		overlay.addAction((Actions.sequence(Actions.fadeOut(fadeDuration, Interpolation.fade), Actions.visible(false))));
		Hud.getCurrent().inputLocked = false;
		Hud.getCurrent().onMenuPressed();
	}

	Table overlay;
	float maxHeight;
	float centerY;

	@Override
	public void onShow() {
		super.onShow();
		if (debug) Log2.log(this, "showing game menu");

		// Invalidating first lets getPrefHeight reflect the content that was just built.
		invalidate();

		float height = getPrefHeight();
		// Taller content is capped and left to scroll: a preferred 700 with maxHeight 578 becomes
		// 578, placed at y = 315 − 289 = 26.
		if (height > maxHeight) height = maxHeight;

		setHeight(height);
		setY(centerY - height / 2);

		setTouchable(Touchable.enabled);
		// Cancelling a running fade-out keeps its trailing visible(false) from hiding the newly
		// shown overlay.
		overlay.clearActions();
		overlay.setVisible(true);
		overlay.getColor().a = 0;
		overlay.addAction((Actions.fadeIn(fadeDuration, Interpolation.fade)));
		// Stays locked until onHide() or disableMenu() clears it.
		Hud.getCurrent().inputLocked = true;
	}
}
