/*
 * Implements a touchable HUD slot that shows a main icon between four small icon cells, with a
 * stat view or text note beneath, and turns taps into selection changes on the shared Hud. A
 * gesture listener feeds touch state into refreshBackground for the pressed look and sends taps to
 * handleClick. handleClick checks the world's turn state and the Hud's menuSlot, aimedSlot and
 * selected slot before calling onClick or the subclass's onSelect. refreshIcon picks the main icon
 * and tint from hover, selection, lock and availability, with separate art paths for high-res and
 * low-res tiles.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.belrobex.hoplite.engine.Hint;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.DrawableWidget;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.PuzzleMode;

public abstract class ActionSlot extends Table {

    static final boolean DRAG_ENABLED = false;
    private static final Hint EMPTY_SLOT = new Hint("EMPTY_ITEM_SLOT");
    protected final Drawable cancelIcon;
    protected final Color dimTint;
    protected final Color faintTint;
    protected final Color cancelTint;
    protected DrawableWidget[] iconCells;
    protected Drawable normalBackground;
    protected Drawable disabledIcon;
    protected Hud hud;
    protected Drawable pressedBackground;
    protected ResizableHudElement view;
    protected DrawableWidget icon;
    protected boolean pressed = false;
    protected boolean unavailable = false;
    protected boolean hasItemMenu = false;
    protected Drawable itemIcon = null;
    protected Drawable emptySlotIcon = null;
    protected Color tint = Color.WHITE;
    /**
     * The arguments are libGDX's half tap square size of 20 pixels, tap count interval of 0.4
     * seconds, long press delay of 0.5 seconds and maximum fling delay of 0.15 seconds.
     */
    public ActorGestureListener gestureListener = new ActorGestureListener(
            20, 0.4f, 0.5f, 0.15f) {
        @Override
        public void pan(InputEvent event,
                                float x, float y, float amountX, float amountY) {
            // A pan means the finger is dragging, so the pressed look is dropped before touchUp
            // arrives.
            pressed = false;
            refreshBackground();
        }

        @Override
        public void tap(InputEvent event,
                                float x, float y, int pointer, int button) {
            handleClick();
        }

        @Override
        public void touchDown(InputEvent event,
                                 float x, float y, int pointer, int button) {
            // Locked slots never take the pressed background.
            pressed = !isLocked();
            refreshBackground();
        }

        @Override
        public void touchUp(InputEvent event,
                                  float x, float y, int pointer, int button) {
            pressed = false;
            refreshBackground();
        }
    };
    private final Label note;

    public ActionSlot(Hud hud, boolean hasItemMenu) {
        setTouchable(Touchable.enabled);
        this.hud = hud;
        this.hasItemMenu = hasItemMenu;
        // Both backgrounds stretch the same blank region and differ only in color: SLOT_COLOR at
        // rest and BORDER_COLOR while pressed.
        normalBackground = new NinePatchDrawable(new NinePatch(Hud.blankRegion, Hud.SLOT_COLOR));
        pressedBackground = new NinePatchDrawable(new NinePatch(Hud.blankRegion, Hud.BORDER_COLOR));
        refreshBackground();
        icon = new DrawableWidget(Hud.emptyDrawable, Hud.imageScale);
        // The four small cells start with no drawable until setIcon fills them; layout places
        // cells 0 and 1 left of the main icon and cells 2 and 3 to its right.
        iconCells = new DrawableWidget[4];
        for (int i = 0; i < 4; i++)
            iconCells[i] = new DrawableWidget(null, Hud.imageScale);
        addListener(gestureListener);
        // High-res tiles use the item_cancel region and low-res tiles the hud_cancel region, each
        // cropped by makeDrawable.
        if (Tile.isHighRes()) {
            cancelIcon = makeDrawable(Assets.INSTANCE.findRegion("item_cancel"));
        } else {
            cancelIcon = makeDrawable(Assets.INSTANCE.findRegion("hud_cancel"));
        }
        faintTint = ColorUtil.gray(0.5f);
        cancelTint = ColorUtil.fromHue(0);
        dimTint = ColorUtil.gray(0.7f);
        note = new Label("", Hud.statusLabelStyle);
    }

    private void handleClick() {
        // Taps that arrive while the turn is resolving or the player sprite is still moving are
        // dropped silently.
        World world = World.get();
        // only react while the game waits for player input
        if (world.getTurnState() != World.TurnState.WAITING_FOR_PLAYER
                || world.player.isTweening())
            return;
        // While the Hud has a selected slot, taps on any other slot are ignored.
        if (hud.hasSelection() && !isCastTarget())
            return;
        // deselect on second click
        if (isSelected()) {
            deselect();
            Assets.INSTANCE.playSound("click");
            return;
        }
        // Must follow the isSelected test, or a second click would reselect the same slot; it
        // precedes the lock and unavailable tests, so switching from another slot calls onSelect even
        // here.
        if (hud.menuSlot != null) {
            hud.menuSlot.deselect();
            onSelect();
            Assets.INSTANCE.playSound("click");
            return;
        }
        // A locked slot only shows the empty-slot hint, and showIfUnseen shows it just once.
        if (isLocked()) {
            EMPTY_SLOT.showIfUnseen();
            return;
        }
        if (unavailable)
            return;
        // A second tap on the slot that is already aimed calls onClick instead of selecting it
        // again.
        if (isHovered()) {
            onClick();
            Assets.INSTANCE.playSound("click");
        } else {
            // An aimed slot elsewhere is clicked first, then this slot is selected.
            if (hud.aimedSlot != null) {
                hud.aimedSlot.onClick();
                onSelect();
                Assets.INSTANCE.playSound("click");
                return;
            }
            // Only the cast target sends ACTION_NEXT_PHASE before selecting.
            if (isCastTarget())
                world.mode.handleOption(PuzzleMode.ACTION_NEXT_PHASE);
            onSelect();
            Assets.INSTANCE.playSound("click");
        }
    }

    /**
     * Called on the slot held in menuSlot, by handleClick on a second tap and whenever another
     * slot takes over the menu.
     */
    public void deselect() {
        hud.inspectMenu.onHide();
        refreshIcon();
        hud.menuSlot = null;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isHovered() {
        return hud.aimedSlot == this;
    }

    public boolean isSelected() {
        return hud.menuSlot == this;
    }

    public boolean isCastTarget() {
        // hasSelection is tested first, so slots is indexed by selectedSlot only while a selection
        // exists.
        return hud.hasSelection() && hud.slots[hud.selectedSlot] == this;
    }

    public void clearPress() {
        pressed = false;
        refreshBackground();
    }

    public void setNote(String text) {
        note.setText(text);
    }

    /**
     * position indexes iconCells, so only 0 to 3 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setIcon(int position, Drawable iconDrawable) {
        Log2.log("set icon");
        iconCells[position].setDrawable(iconDrawable);
    }

    protected void layout(ResizableHudElement view) {
        this.view = view;
        if (view != null)
            view.setListener(this);
        // Removing the old children first lets layout run again, as ItemSlot does on each
        // setEntity, without stacking copies.
        clearChildren();

        defaults().space(Hud.gap / 2);

        // Sub-icon cells are square; for example, imageScale 2 and subIconSize 8 give 16 by 16.
        int iconWidth = Hud.imageScale * Tile.subIconSize;

        Table subIcons0Table = new Table();
        subIcons0Table.defaults().space(Hud.imageScale);
        subIcons0Table.add(iconCells[0]).width(iconWidth).height(iconWidth);
        subIcons0Table.row();
        subIcons0Table.add(iconCells[1]).width(iconWidth).height(iconWidth);

        Table subIcons1Table = new Table();
        subIcons1Table.defaults().space(Hud.imageScale);
        subIcons1Table.add(iconCells[2]).width(iconWidth).height(iconWidth);
        subIcons1Table.row();
        subIcons1Table.add(iconCells[3]).width(iconWidth).height(iconWidth);

        add(subIcons0Table);
        add(icon).height(Hud.imageScale * Tile.iconSize).width(Hud.imageScale * Tile.iconSize);
        add(subIcons1Table);

        row();
        if (view != null)
            add(view).colspan(3).padBottom(2).height(Hud.smallFont.getLineHeight());
        else {
            // The note text is wiped whenever the note is reattached, so text from an earlier
            // layout does not reappear.
            clearNote();
            add(note).colspan(3).padBottom(2).height(Hud.smallFont.getLineHeight());
        }
    }

    public void showItemMenu() {
        // Slots without an item menu ignore this.
        if (!hasItemMenu) {
            return;
        }
        // The current selection is dropped before this slot becomes the inspect menu target.
        if (hud.menuSlot != null)
            hud.menuSlot.deselect();
        hud.inspectMenu.showFor(this);
        hud.inspectMenu.onShow();
        refreshIcon();
    }

    protected void refreshBackground() {
        // unavailable overrides pressed
        if (pressed && !unavailable)
            setBackground(pressedBackground);
        else
            setBackground(normalBackground);
    }

    /**
     * Priority: hovered or selected, then locked, then unavailable, then normal; low-res tints one
     * drawable, high-res swaps images and uses Color.WHITE.
     */
    protected void refreshIcon() {
        // cancel icon is shown while this slot is hovered or selected
        if (isHovered() || isSelected()) {
            // Both branches use the same cancel drawable and differ only in tint.
            if (Tile.isHighRes()) {
                icon.setDrawable(cancelIcon);
                icon.setColor(Color.WHITE);
            } else {
                icon.setDrawable(cancelIcon);
                icon.setColor(cancelTint);
            }
        } else if (isLocked()) {
            // In high-res, emptySlotIcon stays null unless a subclass sets it.
            if(Tile.isHighRes()) {
                icon.setDrawable(emptySlotIcon);
                icon.setColor(faintTint);
            }
            else {
                // Low-res has no separate empty art, so it reuses itemIcon under faintTint.
                icon.setDrawable(itemIcon);
                icon.setColor(faintTint);
            }
        } else if (unavailable) {
            if(Tile.isHighRes()) {
                // disabledIcon is set only by subclasses, such as ItemSlot from the item's
                // "_disabled" region.
                icon.setDrawable(disabledIcon);
                icon.setColor(Color.WHITE);
            }
            else {
                icon.setDrawable(itemIcon);
                icon.setColor(dimTint);
            }
        } else {
            if(Tile.isHighRes()) {
                icon.setDrawable(itemIcon);
                icon.setColor(Color.WHITE);
            }
            else {
                icon.setDrawable(itemIcon);
                // Only low-res normal icons use tint, which ItemSlot takes from the item's color.
                icon.setColor(tint);
            }
        }
    }

    protected abstract void onSelect();

    public void onUpdate() {

    }

    protected void onClick() {

    }

    public void clearNote() {
        note.setText("");
    }

    public void clearIcons() {
        for (int i = 0; i < 4; i++)
            iconCells[i].setDrawable(null);
    }

    public void onAttach() {
    }

    public float getCenterX() {
        return getX() + getWidth() / 2;
    }

    /**
     * Cuts a square of side Tile.iconSize at x Tile.iconX, y Tile.iconY from the
     * source.
     */
    Drawable makeDrawable(TextureRegion source) {
        // libGDX measures the x and y offsets from the source region's own corner, so the crop
        // stays inside an atlas region.
        return new TextureRegionDrawable(
                new TextureRegion(source, Tile.iconX, Tile.iconY,
                        Tile.iconSize, Tile.iconSize));
    }
}
