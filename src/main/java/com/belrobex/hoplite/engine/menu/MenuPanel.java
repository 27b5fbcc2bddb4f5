package com.belrobex.hoplite.engine.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.belrobex.hoplite.engine.Achievement2;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.common.ItemInfo;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.utility.GameArray;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.upgrades.Upgrade;

/**
 * A MenuPanel is a table sized to the stage whose rows are added to a
 * scrolling content table.
 */ 
public class MenuPanel extends Table {
	static boolean debugEnabled = false;
	float minWidth;
	Table contentTable;
	public ScrollPane scrollPane;
	public float padding;
	ScrollState scrollState;
	protected String soundName;
	float offset;
	float scrollSpeed = 0.2f;
	protected HopliteGame engine;
	protected Stage stage;
	public Table currentTable;
	int columns = 1;

	/**
	 * Remembers the vertical scroll position of a menu.
	 */
	public static class ScrollState {
		public float scrollY = 0;
	}

	public MenuPanel(HopliteGame engine, Stage stage) {
		setDebug(Hud.debugLayout);
		this.engine = engine;
		this.stage = stage;
		// This runs from the constructor, before currentTable is set and before initBaseTable. An
		// override can't add rows here, because currentTable is still null. A subclass override
		// also runs before that subclass's own field initializers.
		onResize(stage.getWidth(), stage.getHeight());

		defaults().space(Hud.gap).minHeight(Hud.rowHeight).expandX().fill();

		currentTable = this;
		// The order matters: currentTable points at the panel first, then initBaseTable moves it
		// to contentTable. An override that never reassigns currentTable makes every add method
		// put rows on the panel itself, and leaves scrollPane null.
		initBaseTable();
	}

	/**
	 * Gives the scroll pane the scroll focus, plays the panel's sound and
	 * shows the scrollbars.
	 */
	public void onShow() {
		stage.setScrollFocus(scrollPane);
		if (soundName != null) {
			Assets.INSTANCE.playSound(soundName);
		}

		showScrollbars();
	}


	/**
	 * Displays a small icon for an Entity.
	 */
	public void addEntity(Entity entity) {
		Table widget = new EntityComponentTable(entity);
		currentTable.row();
		if (Tile.isHighRes()) {
			currentTable.add(widget).expandY().maxWidth(padding).height(padding);
		} else {
			currentTable.add(widget).expandY().width(padding).minHeight(padding);
		}
	}

	/**
	 * Button that uses the MenuOption to identify label and action.
	 */
	public Button addOptionButton(MenuOption option) {
		Button button = addTextButton(option.getLabel());
		button.addListener(new ActorGestureListener() {
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				// The position is saved before the option runs, so it is the position the user
				// clicked at, even if the option clears or rebuilds this menu.
				onHide();
				option.execute();
			}
		});
		return button;
	}

	/**
	 * Button that runs a navigation option for the given event.
	 */
	public Button addNavigationButton(String label, HopliteGame.SystemEvent event) {
		return addOptionButton(new MenuOption.NavigationOption(label, event));
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void prepare() {}

	/**
	 * Button with an image and a text caption.
	 */
	public Button addImageButton(Drawable drawable, CharSequence caption) {
		return addButton(ChoiceButton.fromDrawable(drawable, caption));
	}

	/**
	 * Tinted image with the given width and height.
	 */
	public void addTintedImage(TextureRegion region, Color tint, float size) {
		Image image = new Image(new TextureRegionDrawable(region), Scaling.fit, Align.center);
		image.setColor(tint);
		currentTable.row();
		currentTable.add(image).expandY().width(size).height(size);
	}

	/**
	 * Entities show their sprites, other items show their icon.
	 */
	public void addItemIcon(ItemInfo item) {
		if (item instanceof Entity) {
			addEntity((Entity) item);
		} else {
			addImage(item.getIcon());
		}
	}

	/**
	 * 15x16 icon cut from an atlas region.
	 */
	public void addAtlasIcon(String name, Color color) {
		// Only the 15x16 corner at (0, 0) of the atlas region is used. It is sized to padding in
		// both directions.
		addTintedImage(new TextureRegion(Assets.INSTANCE.findRegion(name),
				0, 0, 15, 16), color, padding);
	}

	/**
	 * Adds an actor on a new row.
	 */
	public void addRow(Actor actor) {
		currentTable.row();
		currentTable.add(actor);
	}

	/**
	 * Button with a circle icon. The caller places it.
	 */
	public Button createCircleButton(CharSequence caption, MenuOption option) {
		LabelButton button = new LabelButton(caption);
		// The builder is captured once, when the button is made. Only panels that are OverlayMenus
		// show the builder again. All others skip that.
		final OverlayMenu.MenuBuilder builder = (this instanceof OverlayMenu ? ((OverlayMenu) this).builder : null);
		button.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				onHide();
				option.execute();
				if (builder != null) {
					World.get().mode.showMenu(builder);
				}
			}
		});
		return button;
	}

	/**
	 * Adds a widget sized to the padding.
	 */
	public void addWidget(DrawableWidget widget) {
		currentTable.row();
		currentTable.add(widget).expandY().width(padding).height(padding);
	}

	/**
	 * Make a standard scrolling list. Overwrite this method if you need
	 * to create a different base table.
	 */
	protected void initBaseTable() {
		contentTable = new ColumnTable();
		contentTable.setDebug(Hud.debugLayout);
		contentTable.defaults().space(Hud.gap).minHeight(Hud.rowHeight)
				.expandX().fill();

		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(
			null, null, null, null,
			new NinePatchDrawable(Hud.selectedDrawable));
		scrollPane = new ScrollPane(contentTable, scrollPaneStyle);
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(true);
		scrollPane.setScrollbarsOnTop(true);
		add(scrollPane).expand().fill();

		currentTable = contentTable;
	}

	/**
	 * Lays the content table's cells out in the given number of columns.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Content table whose row breaks start a new row only after every columns cells.
	 */
	class ColumnTable extends Table {
		@Override
		public Cell row() {
			if (getCells().size % columns != 0) return null;
			return super.row();
		}
	}

	/**
	 * Adds an empty row.
	 */
	public void addFillerRow() {
		currentTable.row();
		currentTable.add().height(0).expandY().fillX();
	}

	/**
	 * Caption label; returns null when there is no caption.
	 */
	public Label addCaption(CharSequence caption) {
		if (caption == null) {
			return null;
		}
		return addLabel(caption, Align.left, Hud.captionLabelStyle);
	}

	/**
	 * Text on a styled label.
	 */
	public Label addLabel(CharSequence caption, int alignment, Label.LabelStyle labelStyle) {
		Label label = new Label(caption, labelStyle);
		label.setWrap(true);
		label.setAlignment(alignment, alignment);
		currentTable.row();
		currentTable.add(label).padLeft(Hud.gap).padRight(Hud.gap);
		return label;
	}

	/**
	 * Caption text on a label.
	 */
	public void addLine(CharSequence caption) {
		addLabel(caption, Align.center, Hud.captionLabelStyle);
	}

	/**
	 * Button that opens up a web link.
	 */
	public Button addLinkButton(final String caption, final String url) {
		Button button = addTextButton(caption);
		// addTextButton has already registered the click-sound listener, so the sound listener
		// comes before this one.
		button.addListener(new ActorGestureListener() {
			public void tap(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.net.openURI(url);
			}
		});
		return button;
	}

	/**
	 * Removes the rows of the current table.
	 */
	public void clearContent() {
		// Only currentTable is cleared. The scroll pane and anything added directly to the panel
		// stay.
		currentTable.clearChildren();
	}

	/**
	 * Receives the stage size; does nothing by default.
	 */
	public void onResize(float vw, float vh) {}

	/**
	 * Restores the scroll position kept in the given state.
	 */
	public void setScrollState(ScrollState state) {
		// The state object is kept by reference. Later onHide calls write into this
		// same object, so a caller that reuses one ScrollState gets the position back the next
		// time the menu is built.
		this.scrollState = state;
		if (scrollPane != null) {
			scrollPane.layout();
			scrollPane.setScrollY(state.scrollY);
			scrollPane.updateVisualScroll();
		}
	}

	/**
	 * Horizontal scrolling stays disabled; vertical scrolling follows the flag.
	 */
	public void setVerticalScrolling(boolean scrollVertical) {
		if (scrollPane != null) {
			// Horizontal scrolling stays disabled whatever the flag says. The second argument is
			// the flag inverted.
			scrollPane.setScrollingDisabled(true, !scrollVertical);
		}
	}

	/**
	 * Shows the scrollbars of the current menu.
	 */
	public void showScrollbars() {
		// Unlike setScrollState, setVerticalScrolling and onHide, this has no null
		// check. So it, and onShow, need initBaseTable to have created scrollPane.
		scrollPane.setScrollbarsVisible(true);
	}

	/**
	 * Called as the panel goes; by default remembers where we were scrolling.
	 */
	public void onHide() {
		if (scrollState != null && scrollPane != null) {
			scrollState.scrollY = scrollPane.getScrollY();
		}
	}

	/**
	 * Adds a button on a new row.
	 */
	public Button addButton(Button button) {
		addRow(button);
		return button;
	}

	/**
	 * Button without an icon.
	 */
	public Button addTextButton(String label) {
		TextButton button = new TextButton(label, Hud.buttonStyle);
		button.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int pointer,
			                          int button) {
				Assets.INSTANCE.playSound("click");
			}
		});
		addButton(button);
		return button;
	}

	/**
	 * Button with an image and a centered text caption.
	 */
	public Button addTitledImageButton(Drawable drawable, CharSequence caption) {
		ChoiceButton button = new ChoiceButton(drawable, caption, null,
				Hud.textScale);
		button.centerTitle();
		return addButton(button);
	}

	/**
	 * Toggle button with the default icons.
	 */
	public Button addToggle(boolean on, boolean locked, String title) {
		return addButton(ChoiceButton.createToggle(on, locked, title));
	}

	/**
	 * Create button with toggle state and special icons.
	 */
	public Button addToggleWithIcons(boolean on, boolean locked, String title, final Drawable onIcon, final Drawable offIcon) {
		return addButton(ChoiceButton.createToggleWithIcons(on, locked, title, onIcon, offIcon));
	}

	/**
	 * Note shown only on desktop.
	 */
	public void addDesktopNote(String body) {
		if (HopliteGame.getInstance().desktop) {
			addLabel(body, Align.left, Hud.accentLabelStyle);
		}
	}

	/**
	 * Image sized a little larger than the padding.
	 */
	public void addImage(Drawable drawable) {
		Image image = new Image(drawable);
		currentTable.row();
		// For example, padding 20 gives a 24 by 24 image.
		currentTable.add(image).expandY().width(padding * 1.2f)
				.height(padding * 1.2f);
	}

	/**
	 * Shows the sprite components of an entity as stacked widgets.
	 */
	static class EntityComponentTable extends Table {
		TintedDrawable[] views;
		SpriteComponent[] components;
		int count;

		public EntityComponentTable(Entity entity) {
			GameArray<SpriteComponent> allComponents = entity.getGraphics();
			// The arrays are sized once from the entity's graphics. Components added to the entity
			// later are not shown.
			count = allComponents.size();
			views = new TintedDrawable[count];
			components = new SpriteComponent[count];
			for (int i = 0; i < count; ++i) {
				components[i] = allComponents.get(i);
				views[i] = new TintedDrawable(components[i].getRegion(), components[i].getColor());
				if (components[i].flipped) {
					views[i].getRegion().flip(true, false);
				}
				DrawableWidget widget = new DrawableWidget(views[i]);
				widget.setFillParent(true);
				widget.setVisible(components[i].visible);
				addActor(widget);
			}
		}

		@Override
		public void act(float delta) {
			for (int i = 0; i < count; ++i) {
				// Each view is refreshed from its component every frame, before super.act runs.
				components[i].renderTo(views[i]);
			}
			super.act(delta);
		}
	}

	/**
	 * Label followed by a tinted icon.
	 */
	public static class LabelWithIcon extends Table {
		public LabelWithIcon(CharSequence caption, TextureRegion region, Color color) {
			this(caption, new TextureRegionDrawable(region), color);
		}

		public LabelWithIcon(CharSequence caption, Drawable drawable, Color color) {
			Label label = new Label(caption, Hud.captionLabelStyle);
			label.setColor(color);
			float labelSize = label.getHeight();
			add(label).fill();
			DrawableWidget icon = new DrawableWidget(drawable, Hud.textScale);
			icon.setColor(color);
			add(icon).size(labelSize).padLeft(Hud.gap).fill();
		}
	}

	/**
	 * Button with a circle background and a label.
	 */
	static public class LabelButton extends Button {
		float size;

		public LabelButton(CharSequence label) {
			super(Hud.circleIcon, Hud.circleSelectedIcon);
			add(new Label(label, Hud.captionLabelStyle)).fill();
			// This is computed once, and both overrides return it. The caption's length never
			// changes the value this button reports.
			size = Hud.textScale * Hud.circleIcon.getMinHeight();
		}

		@Override
		public float getPrefHeight() {
			return size;
		}

		@Override
		public float getPrefWidth() {
			return size;
		}
	}

	/**
	 * Draws the menu bar image twice, side by side around the center.
	 */
	static public class BarWidget extends WidgetGroup {
		int barWidth;
		int barHeight;
		Sprite leftSprite;
		Sprite rightSprite;

		public BarWidget() {
			TextureRegion region = Assets.INSTANCE.findRegion("menu_hbar");
			int height = region.getRegionHeight();
			int width = region.getRegionWidth();
			if (HopliteGame.getInstance().getSaTiles()) {
				barWidth = width * Hud.imageScale;
				barHeight = height * Hud.imageScale;
			} else {
				// Without SA tiles the region is doubled and then scaled. For example, a 40-wide
				// region with textScale 2 gives 160.
				barWidth = width * 2 * Hud.textScale;
				barHeight = height * 2 * Hud.textScale;
			}

			leftSprite = new Sprite(region);
			leftSprite.setSize(barWidth, barHeight);
			leftSprite.setColor(Hud.TITLE_COLOR);
			rightSprite = new Sprite(region);
			rightSprite.setSize(barWidth, barHeight);
			rightSprite.setColor(Hud.TITLE_COLOR);
		}

		@Override
		public float getPrefHeight() {
			return barHeight;
		}

		@Override
		public void validate() {
			super.layout();

			// left is chosen so the left sprite ends exactly at getX() + getWidth() / 2, which is
			// where the right sprite starts. For example, 0 + 400 / 2 - 160 = 40, and the right sprite
			// starts at 200.
			float left = getX() + (getWidth() / 2f) - barWidth;
			leftSprite.setPosition(left, getY());
			rightSprite.setPosition(left + barWidth, getY());
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			leftSprite.draw(batch, parentAlpha);
			rightSprite.draw(batch, parentAlpha);
		}
	}

	/**
	 * Button with an icon drawn on it.
	 */
	static public class IconButton extends Button {
		protected DrawableWidget icon;
		boolean flashing = false;
		boolean flashingUp = false;
		final int iconSize;

		public IconButton(Drawable drawable) {
			this(drawable, -1);
		}

		/**
		 * Set a new icon for this button.
		 */
		public void setIcon(Drawable drawable) {
			int size = iconSize;
			// A size of zero or less, such as the -1 from the one-argument constructor, means the
			// default. That is imageScale, halved by integer division without SA tiles; for
			// example, 5 becomes 2.
			if (size <= 0) {
				size = Hud.imageScale;
				if (!HopliteGame.getInstance().getSaTiles()) {
					size /= 2;
				}
			}
			clearChildren();
			icon = new DrawableWidget(drawable == null
					? Hud.emptyDrawable : drawable, size);
			add(icon);
		}

		public void setFlashColor(Color color) {
			// icon is never null here, because the constructor always calls setIcon.
			icon.setColor(color);
			flashing = true;
		}

		@Override
		public void act(float delta) {
			if (flashing) {
				Color color = icon.getColor();
				if (flashingUp) {
					// With delta in seconds, alpha moves 2 per second, so each sweep between 0 and
					// 1 takes 0.5 s. The value is clamped at both ends. Once flashing is set, it is
					// never cleared here.
					color.a += (2f * delta);
					if (color.a > 1f) {
						flashingUp = false;
						color.a = 1f;
					}
				} else {
					color.a -= (2f * delta);
					if (color.a < 0f) {
						flashingUp = true;
						color.a = 0f;
					}
				}
			}
			super.act(delta);
		}

		public IconButton(Drawable drawable, int size) {
			super(Hud.emptyDrawable, Hud.dimDrawable, null);
			// iconSize must be assigned before setIcon, which reads it.
			iconSize = size;
			setDebug(Hud.debugLayout);
			setIcon(drawable);

			addListener(new ActorGestureListener () {
				@Override
				public void tap(InputEvent event, float x, float y, int pointer, int button) {
					Assets.INSTANCE.playSound("click");
				}			
			});
		}
	}
	
	/**
	 * Button with no icon and a nine-patch panel background.
	 */
	static public class BaseButton extends Button {
		public BaseButton() {
			super(new NinePatchDrawable(Hud.panelDrawable),
					Hud.buttonDrawable);
			setDebug(Hud.debugLayout);
			
			getStyle().disabled = Hud.cardDrawable;

			addListener(new ActorGestureListener () {
				@Override
				public void tap(InputEvent event, float x, float y, int pointer, int button) {
					if (!BaseButton.this.isDisabled()) {
						Assets.INSTANCE.playSound("click");
					}
				}			
			});
		}

		public void addClickListener(MenuOption option) {
			// Each call adds another listener. Calling this twice runs the option twice per tap.
			this.addListener(new ActorGestureListener() {
				public void tap(InputEvent event, float x, float y, int pointer, int button) {
					option.execute();
				}
			});
		}
	}

	/**
	 * Button with an optional icon, plus a title.
	 */
	static public class ChoiceButton extends BaseButton {
		/**
		 * Sometimes we want to set the size of a button regardless of
		 * the button contents.
		 */
		float minHeight = 0f;
		
		/**
		 * Set when the button has to rebuild its contents on the next layout.
		 */
		boolean needsLayout = true;

		/**
		 * Size of underlying icon.
		 */
		int iconSize;

		protected DrawableWidget iconImage;
		protected DrawableWidget overlay;
		Label titleLabel;
		Label subtitleLabel;
		protected DrawableWidget overlayIcon;
		Table sacrificeRow;
		Label streakLabel;

		/**
		 * Toggle with the default complete icons.
		 */
		static public ChoiceButton createToggle(boolean on, boolean locked, String caption) {
			return createToggleWithIcons(
					on, locked, caption,
					Hud.completeDimIcon, Hud.completeIcon
				);
		}

		static public ChoiceButton createToggleWithIcons(
				boolean on, boolean locked, String caption,
				Drawable onIcon, Drawable offIcon) {
			// A locked toggle starts with the locked icon. The listener below only ever switches
			// between onIcon and offIcon, so the locked icon is lost after the first change event.
			final ChoiceButton button = new ChoiceButton((locked ? Hud.menuLockedIcon :
					(on ? onIcon : offIcon)), caption, null, Hud.textScale);
			button.setDisabled(locked);
			button.setChecked(on);
			button.addListener(new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					button.iconImage.setDrawable(button.isChecked() ? onIcon : offIcon);
				}
			});
			return button;
		}

		static public ChoiceButton fromUpgrade(Upgrade upgrade) {
			ChoiceButton button = new ChoiceButton(upgrade.getDrawable(true),
					upgrade.getName(), upgrade.getDescription(), Hud.imageScale);
			if (upgrade.hasHudIcon()) {
				button.overlayIcon = new DrawableWidget(
						upgrade.getHudIcon(), Hud.imageScale);
			}
			button.setTouchable(Touchable.disabled);
			button.getStyle().up = Hud.emptyDrawable;
			// This clears the floor that the constructor computed from the description, so upgrade
			// buttons take only their content's value.
			button.minHeight = 0f;
			return button;
		}

		static public ChoiceButton fromAchievement(Achievement2 achievement) {
			ChoiceButton button = new ChoiceButton(achievement.getIcon(),
					achievement.getName(), achievement.getDescription(), Hud.textScale);
			// This replaces the (1, 2) floor set by the constructor with one sized for four body
			// lines.
			button.computeMinHeight(1, 4);
			return button;
		}

		static public ChoiceButton fromUpgradeDisabled(Upgrade upgrade) {
			ChoiceButton button = new ChoiceButton(upgrade.getDefaultIcon(),
					upgrade.getName(), upgrade.getDescription(), Hud.imageScale);

			button.setTouchable(Touchable.disabled);
			button.getStyle().up = Hud.emptyDrawable;
			return button;
		}

		static public ChoiceButton fromDrawable(Drawable drawable, CharSequence caption) {
			return new ChoiceButton(drawable, caption, null, Hud.textScale);
		}

		private void computeMinHeight(int titleLines, int bodyLines) {
			// For example, with font line heights of 10 and 8 and lines (1, 2), the result is (10 +
			// 16) * 1.2 = 31.2.
			minHeight = (titleLines * Hud.subtitleFont.getLineHeight()
					+ bodyLines * Hud.bodyFont.getLineHeight()) * 1.2f;
		}

		/**
		 * Centers the title and adds an empty widget after the labels.
		 */
		public void centerTitle() {
			titleLabel.setAlignment(Align.center);

			if (iconImage != null) {
				overlay = new DrawableWidget(Hud.emptyDrawable,
						Hud.textScale);
			}
		}

		@Override
		public float getPrefHeight() {
			// minHeight acts as a floor on the reported value; 0 turns the floor off.
			float defaultHeight = super.getPrefHeight();
			if (defaultHeight < minHeight) {
				return minHeight;
			}
			return defaultHeight;
		}

		@Override
		public void layout() {
			// Contents are rebuilt only while needsLayout is set. It starts true and invalidate()
			// sets it again. Fields assigned after the constructor, such as overlayIcon in fromUpgrade
			// or overlay in centerTitle, are picked up on the next rebuild.
			if (needsLayout) {
				clearChildren();
				titleLabel.setWrap(true);
				Table labels = new Table();
				labels.add(titleLabel).left().expand().fill();

				if (subtitleLabel != null) {
					subtitleLabel.setWrap(true);
					subtitleLabel.setAlignment(Align.left, Align.left);
					labels.row();
					labels.add(subtitleLabel).colspan(1)
							.expand().fill();
				}
				if (sacrificeRow != null) {
					labels.row();
					labels.add(sacrificeRow).colspan(1).left();
				}
				if (streakLabel != null) {
					streakLabel.setWrap(true);
					streakLabel.setAlignment(Align.left, Align.left);
					labels.row();
					labels.add(streakLabel).colspan(1)
							.expand().fill();
				}

				Stack imageStack = new Stack();
				if (iconImage != null) {
					imageStack.add(iconImage);
				}
				if (overlayIcon != null) {
					Table overlayRow = new Table();
					overlayRow.setFillParent(true);
					overlayRow.align(Align.topRight);
					overlayRow.add(overlayIcon);
					imageStack.add(overlayRow);
				}

				// All gaps scale with imageScale. For example, imageScale 3 gives gaps of 12.
				final int padding = Hud.imageScale;
				add(imageStack).size(Tile.iconSize * padding)
						.padLeft(padding * 4).padRight(padding * 4);
				add(labels).expand().fill();
				// The overlay cell gets the same size and gaps as the image stack. This gives
				// equal cells on both sides of the labels. Since the constructor always sets
				// iconImage, centerTitle always creates this cell.
				if (overlay != null) {
					add(overlay).size(Tile.iconSize * padding)
						.padLeft(padding * 4).padRight(padding * 4);
				}
				needsLayout = false;
			}
			super.layout();
		}

		@Override
		public void invalidate() {
			needsLayout = true;
			super.invalidate();
		}

		/**
		 * Icon on the left, with text to its right.
		 */
		private ChoiceButton(Drawable drawable, CharSequence caption,
				CharSequence subcaption, int size) {
			super();
			iconSize = size;
			iconImage = new DrawableWidget(
					drawable == null ? Hud.emptyDrawable : drawable,
					size);
			titleLabel = new Label(caption, Hud.captionLabelStyle);

			if (subcaption != null) {
				subtitleLabel = new Label(subcaption,
						Hud.statusLabelStyle);
				computeMinHeight(1, 2);
			}
		}

		public ChoiceButton(Upgrade upgrade) {
			super();
			iconSize = Hud.imageScale;
			boolean unaffordable = upgrade.isUnaffordable();
			iconImage = new DrawableWidget(
				upgrade.getIcon(), Hud.imageScale);
			if (upgrade.hasHudIcon()) {
				overlayIcon = new DrawableWidget(
						upgrade.getHudIcon(), Hud.imageScale);
			}

			titleLabel = new Label(upgrade.getName(),
					Hud.captionLabelStyle);
			subtitleLabel = new Label(upgrade.getDescription(),
					Hud.statusLabelStyle);
			titleLabel.setTouchable(Touchable.disabled);

			computeMinHeight(1, 2);

			int sacrifice = upgrade.getBaseCost();
			if (sacrifice > 0) {
				sacrificeRow = new Table();
				Label sacrificeText = new Label(
					Assets.getText("CHOICE_MISC_SACRIFICE"), Hud.statusLabelStyle);
				sacrificeRow.add(sacrificeText);
				if (unaffordable) {
					sacrificeText.setColor(ColorUtil.fromHue(60));
				}

				TextureRegion region = Assets.INSTANCE.findRegion("res_health");
				int width = region.getRegionWidth() * Hud.smallTextScale;
				// One health icon is added per point of sacrifice cost. For example, a cost of 3
				// gives three icons, each region width * smallTextScale wide.
				for (int i = 0; i < sacrifice; ++i) {
					DrawableWidget image = new DrawableWidget(
						new TintedDrawable(region,
							ColorUtil.fromHue(0)), Hud.smallTextScale);
					sacrificeRow.add(image)
						.size(width).padLeft(Hud.smallTextScale * 2);
				}
			}

			// Streak note when the current mode reports the prayer as instant and unique.
			FleeceMode fleeceMode = World.get().mode instanceof FleeceMode ? (FleeceMode) World.get().mode : null;
			if (fleeceMode != null && fleeceMode.isInstantPrayer(upgrade)
					&& fleeceMode.isUniquePrayer(upgrade)) {
				streakLabel = new Label(
						Assets.getText("CHOICE_MISC_STREAK"),
						Hud.statusLabelStyle);
				streakLabel.setColor(ColorUtil.fromHue(60));
			}
			
			setDisabled(unaffordable);
		}
	}
}
