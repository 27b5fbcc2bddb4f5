package com.belrobex.hoplite.engine.menu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.belrobex.hoplite.engine.HUD.ActionSlot;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HUD.ItemSlot;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.ai.BaseAbility;
import com.belrobex.hoplite.engine.entity.Item;
import com.belrobex.hoplite.engine.world.World;

/**
 * Two-column panel that slides up from below baseY. It is added to the stage hidden.
 */
public class InspectMenu extends MenuPanel {

	float animDuration = .2f;

	public InspectMenu(HopliteGame game, Stage stage) {
		super(game, stage);

		setVisible(false);
		setBackground(Hud.backgroundDrawable);
		stage.addActor(this);

		setColumns(2);

		defaults().space(Hud.gap / 4);
	}

	@Override
	public void onResize(float width, float height) {
		// For a width of 960: baseY = minX = 60, maxX = 960 and the panel is 640 wide.
		baseY = minX = width / 16;
		maxX = width;
		setWidth(width * 2 / 3);

		offset = getPrefWidth();
		minWidth = getPrefWidth();
	}

	/**
	 * Puts the item's name in the cleared table and registers the slot as the HUD's menu slot.
	 * Each ability button starts disabled when unavailable; a tap on an enabled one activates the
	 * ability and then deselects the slot.
	 */
	public void buildObjectMenu(final ItemSlot slot) {
		final Item item = slot.getEntity();
		currentTable.clear();
		addCaption(item.typeName);

		Button inspect = addTextButton("Inpsect");

		inspect.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				World.get().mode.showMenu(new OverlayMenu.InfoMenuBuilder().fromObject(item));
			}
		});
		for (final BaseAbility ability : item.behaviors) {
			Button abilityButton = addTextButton("dummy");
			if (!ability.isAvailable()) abilityButton.setDisabled(true);
			abilityButton.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					if (abilityButton.isDisabled()) return;
					ability.activate();
					slot.deselect();
				}
			});
		}

		Hud.getCurrent().menuSlot = slot;
	}

	/**
	 * For a slot that is not an ItemSlot, the existing content is kept and only resized and
	 * repositioned. The height adds the slot bar height.
	 */
	public void showFor(ActionSlot slot) {
		if (slot instanceof ItemSlot) {
			buildObjectMenu((ItemSlot) slot);
		}

		setHeight(getPrefHeight() + Hud.getCurrent().getSlotBarHeight());
		float x = slot.getCenterX();
		scrollTo(x);
	}

	/**
	 * Slides fully below baseY and then hides. The menu slot and input lock are cleared at
	 * once, before the slide ends.
	 */
	@Override
	public void onHide() {
		addAction(Actions.sequence(Actions.moveTo(targetX, baseY - getHeight(), animDuration), Actions.visible(false)));
		Hud.getCurrent().menuSlot = null;
		Hud.getCurrent().inputLocked = false;
	}

	float minX;
	float maxX;
	float baseY;

	/**
	 * It centres on x and keeps a minX margin at both ends; with width 960 and preferred width
	 * 640 the range is 60 to 260.
	 */
	public void scrollTo(float x) {
		targetX = x - getPrefWidth() / 2;
		targetX = MathUtils.clamp(targetX, minX, maxX - getPrefWidth() - minX);
		setX(targetX);
	}

	float targetX;

	/**
	 * Starts one full height below baseY and slides up to baseY at x = targetX.
	 */
	@Override
	public void onShow() {
		clearActions(); // cancel a running slide
		setY(baseY - getHeight());
		setVisible(true);
		addAction(Actions.moveTo(targetX, baseY, animDuration));
		Hud.getCurrent().inputLocked = true;
	}
}
