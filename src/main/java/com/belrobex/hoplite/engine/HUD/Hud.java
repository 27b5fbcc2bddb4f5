/*
 * Builds and runs the game's heads-up display on a libGDX Stage: a top bar with a status label and
 * icon buttons, a row for resource views, a bottom bar of three item slots, a selection ring with
 * a hand marker, swipe indicators, and two full-screen images that fade in and out. One instance
 * lives in a static field, set by create and read through getCurrent. The constructor first
 * derives scales from the screen size and safe insets, then calls initStyles to fill the static
 * fonts, drawables and styles that the rest of the layout uses. Each frame, update acts and draws
 * the stage, and onResize recomputes imageScale and resizes the world camera to the area above the
 * slot bar.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.ai.InspectAbility;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.managers.SymbolManager;
import com.belrobex.hoplite.engine.menu.InspectMenu;
import com.belrobex.hoplite.engine.menu.MenuPanel;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.AnimatedImage;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.PuzzleMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Hud {
    /**
     * The single live instance; create replaces it and getCurrent throws until create has run
     * once.
     */
    private static Hud current;

    public static final float BLEND_RATIO = 0.2f;

    public static Label.LabelStyle titleLabelStyle;

    /**
     * When true, the constructor turns on table debug outlines for the bars, slots and root
     * layout.
     */
    public static boolean debugLayout = false;

    public static Label.LabelStyle subtitleLabelStyle;


    public static Label.LabelStyle captionLabelStyle;

    public static final int SLOT_COUNT = 3;

    public static Label.LabelStyle accentLabelStyle;

    public static final int PADDING = 30;

    public static Label.LabelStyle statusLabelStyle;

    /**
     * Side of the swipe start dot in unscaled pixels: 7 on high-res tiles, 3 otherwise; multiplied
     * by imageScale when sized.
     */
    public static int swipeStartSize;

    /**
     * Spacing unit set in initStyles as maxDimension / 72, so maxDimension must be assigned before
     * initStyles runs.
     */
    public static int gap;
    public static int swipeRadius;
    public static float rowHeight;
    /**
     * Height reserved at the bottom of the screen for the slot bar; the same value sizes slotBar
     * and the empty last row of rootTable.
     */
    public static int hudHeight;
    public static float smallTextHeight;
    /**
     * The larger of width and safe height, capped at 1.8 times the width; all text scales and the
     * gap derive from it.
     */
    public static int maxDimension;
    public static TextureRegion blankRegion;
    public static NinePatchDrawable backgroundDrawable;
    public static NinePatchDrawable selectedDrawable;
    public static NinePatchDrawable focusDrawable;
    public static NinePatchDrawable panelDrawable;
    public static Drawable buttonDrawable;
    public static Drawable cardDrawable;
    public static Drawable dimDrawable;
    public static Drawable circleIcon;
    public static Drawable circleSelectedIcon;
    public static Drawable emptyDrawable;
    public static Drawable menuUpIcon;
    public static Drawable menuLockedIcon;
    public static Drawable completeIcon;
    public static Drawable completeDimIcon;

    public static Drawable infoIcon;
    public static Drawable globeIcon;
    public static Drawable inspectIcon;
    public static Drawable cancelIcon;
    public static Drawable prevIcon;
    public static Drawable nextIcon;
    public static Drawable gpgIcon;
    public static Drawable gpgHighlightIcon;
    public static TextButton.TextButtonStyle buttonStyle;
    public static BitmapFont titleFont;
    public static BitmapFont subtitleFont;
    public static BitmapFont bodyFont;

    static boolean debugLog = false;

    public static BitmapFont smallFont;
    public static final Color SHADOW_COLOR = ColorUtil.gray(0.1f);
    public static final Color TEXT_COLOR = Color.WHITE;
    public static final Color TITLE_COLOR = ColorUtil.hue(30);
    public static final Color SUBTITLE_COLOR = TEXT_COLOR;
    public static final Color HIGHLIGHT_COLOR = Color.PURPLE;
    public static final Color ACCENT_COLOR = SUBTITLE_COLOR;
    public static final Color PANEL_COLOR = new Color(0x5B452FFF);
    public static final Color BUTTON_COLOR = new Color(0xB7804DFF);
    public static final Color CARD_COLOR = ColorUtil.gray(0.3f);
    public static final Color ALERT_COLOR = ColorUtil.grayAlpha(1.0f, 0.0f);
    public static final Color SLOT_COLOR = ColorUtil.gray(0.3f);
    public static final Color BORDER_COLOR = ColorUtil.gray(0.7f);

    public static int imageScale = 1;
    public static int textScale = 1;
    public static int smallTextScale = 1;
    public static int subtitleTextScale = 1;
    /**
     * The three item slots, created by the constructor and laid out left to right in slotBar;
     * other methods index them directly.
     */
    public static ItemSlot[] slots = new ItemSlot[SLOT_COUNT];
    Image overlayImage;
    Image backdropImage;

    protected AnimatedImage handSlot;
    /**
     * While true, the stage reports every touch as handled, the Menu key is ignored and Back
     * closes the action menu.
     */
    public boolean inputLocked = false;
    /**
     * While non-null, Back deselects this slot instead of opening the pause menu, and the Menu key
     * does nothing.
     */
    public ActionSlot menuSlot = null;
    public ActionSlot aimedSlot = null;

    // index of the selected item slot; -1 for none
    protected int selectedSlot = -1;
    /**
     * Tracks the view created for each counter so the next setHighlights call can detach it from
     * its counter.
     */
    private Map<BoundedCounter, ResizableHudElement> highlights = new HashMap<BoundedCounter, ResizableHudElement>();

    /**
     * Holds the five-character prefix "FPS: "; updateFps truncates back to it and appends the
     * current count.
     */
    StringBuilder fpsText = new StringBuilder("FPS: ");
    final SpriteBatch batch;
    public final Stage stage;
    final Table rootTable;

    private final Label statusLabel;
    private final MenuPanel.IconButton warnButton;
    private final MenuPanel.IconButton inspectButton;
    final Table bottomBar;
    final Table topBar;
    private final Label fpsLabel;
    final Table tapCatcher;
    InspectMenu inspectMenu;
    final Table slotBar;

    public Image selectionRing;
    Image swipeLine;
    Image swipeStart;
    public OverlayMenu actionMenu;

    /**
     * Order matters here: the scales and maxDimension must be set before initStyles, and
     * initStyles creates backdropImage, overlayImage and handSlot, which the code below uses.
     */
    private Hud(final HopliteGame game) {

        boolean saTiles = game.getSaTiles();

        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        float[] insets = game.getSafeInsets();

        // account for the insets when scaling the hud
        int safeHeight = height - (((int) insets[0]) + (int) insets[1]);

        // Example: width 1080 and safe height 2200 give max 2200, but 1.8 × 1080 = 1944 is
        // smaller, so maxDimension becomes 1944.
        maxDimension = Math.max(width, safeHeight);
        if (1.8f * width < safeHeight) {
           maxDimension = (int)(1.8f * width);
        }

        int minDimension = Math.min(width, height);


        Tile.setLargeMode(false);
        imageScale = computeScale(width, height, saTiles);
        // With maxDimension 1944, 1944 / 256 truncates to 7; small screens never go below 2.
        textScale = Math.max(maxDimension / 256, 2);
        subtitleTextScale = textScale;

        // Large screens with sa tiles tie small text to the image scale; otherwise 1944 / 320
        // gives 6, with a floor of 2. minDimension uses the raw height, not the safe height.
        if (saTiles && minDimension > 720) {
            smallTextScale = imageScale;
        } else {
            smallTextScale = Math.max(maxDimension / 320, 2);
        }
        // Must run after maxDimension and all scales are final, because fonts, gap and rowHeight
        // are derived from them.
        initStyles();

        batch = new SpriteBatch();
        // The stage overrides add hardware-key handling and make touches count as handled while
        // inputLocked.
        stage = new Stage(new ScreenViewport(), batch) {
            @Override
            public boolean keyDown(int keyCode) {
                // Back (or B) first tries handleBack; if nothing consumed it, the pause menu
                // opens. The key is always reported as handled.
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.B) {
                    if (!handleBack()) {
                        World.get().mode.showFullPauseMenu();
                    }
                    return true;
                } else if (keyCode == Input.Keys.MENU) {
                    // The pause menu opens only when input is unlocked and no menu slot is
                    // selected, but the key is consumed either way.
                    if (!inputLocked && menuSlot == null) {
                        World.get().mode.showFullPauseMenu();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // Returning true when no actor handled the drag marks it as consumed for the
                // caller while input is locked; touchDown and touchUp do the same.
                return super.touchDragged(screenX, screenY, pointer) || inputLocked;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return super.touchDown(screenX, screenY, pointer, button) || inputLocked;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return super.touchUp(screenX, screenY, pointer, button) || inputLocked;
            }
        };
        // backdropImage was built in initStyles; it starts hidden and sits behind every other
        // actor because it is added first.
        backdropImage.setFillParent(true);
        backdropImage.setVisible(false);
        stage.addActor(backdropImage);
        rootTable = new Table();
        rootTable.setFillParent(true);

        statusLabel = new Label("status", statusLabelStyle);
        statusLabel.setAlignment(Align.left, Align.left);

        warnButton = new MenuPanel.IconButton(new TextureRegionDrawable(Assets.INSTANCE.findRegion("menu_warn")), smallTextScale);
        warnButton.setFlashColor(ColorUtil.hue(60));
        warnButton.addListener(new ActorGestureListener() {

            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                World.get().mode.showMenu(World.get().mode.getStalemateMenu());
            }
        });
        warnButton.setVisible(false);

        inspectButton = new MenuPanel.IconButton(inspectIcon, smallTextScale);
        inspectButton.addListener(new ActorGestureListener() {

            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                Player player = World.get().player;
                // The button toggles: if the inspect ability is active, it cancels back to no
                // selection and restores the inspect icon. Otherwise it starts targeting with the
                // idle ability, shows the cancel icon and tells the mode to clear its phase.
                if (player.getActiveAbility() instanceof InspectAbility) {
                    player.clearSelection();
                    inspectButton.setIcon(inspectIcon);
                } else {
                    player.startTargeting(player.idleAbility);
                    inspectButton.setIcon(cancelIcon);
                    World.get().mode.handleOption(PuzzleMode.ACTION_CLEAR_PHASE);
                }
            }
        });
        final MenuPanel.IconButton menuButton = new MenuPanel.IconButton(
                new TextureRegionDrawable(Assets.INSTANCE.findRegion(game.iosOrHtml ? "menu_menu" : "menu_overflow")), smallTextScale);
        menuButton.addListener(new ActorGestureListener() {

            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                World.get().mode.showFullPauseMenu();
            }
        });

        bottomBar = new Table();
        // Top bar cells are square; for maxDimension 1944 this is max(6, 2) × 28 = 168 pixels.
        float menuButtonDimension = Math.max(maxDimension / 320, 2)*28;

        topBar = new Table();
        topBar.defaults().height(menuButtonDimension).width(menuButtonDimension);

        fpsLabel = new Label("FPS:", statusLabelStyle);

        fpsLabel.setColor(ColorUtil.debugColor());
        topBar.add(statusLabel).expandX().left().padLeft(menuButtonDimension*0.3f);

        topBar.add(warnButton).top();
        topBar.add(inspectButton).top();
        topBar.add(menuButton).top();

        tapCatcher = new Table();
        tapCatcher.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Log2.debug("clicked");
            }
        });

        // An insets[0] of at least 1 adds a spacer row of that height, so the top bar sits below
        // the unsafe area.
        if (insets[0] >= 1) {
            bottomBar.add().height(insets[0]).expandX().fill().top();
            bottomBar.row();
        }
        bottomBar.add(topBar).expandX().fill().top();
        bottomBar.row();

        // This empty cell takes all spare height, pushing tapCatcher to the bottom of bottomBar
        // just above the reserved slot area.
        bottomBar.add().expand();
        bottomBar.row();
        bottomBar.add(tapCatcher).bottom().left().pad(gap).expandX().fill();

        rootTable.add(bottomBar).expand().fill();
        // The height reserved at the bottom for the slot bar is the icon size at imageScale,
        // plus small-text height, plus gap, plus the bottom inset.
        hudHeight = (imageScale * Tile.iconSize + (int)smallFont.getLineHeight() + gap + (int)insets[1]);
        rootTable.row();
        // An empty row of hudHeight keeps bottomBar clear of the slot bar, which is added to the
        // stage separately rather than to rootTable.
        rootTable.add().height(hudHeight);


        stage.addActor(rootTable);

        inspectMenu = new InspectMenu(game, stage);

        slotBar = new Table();
        slotBar.setBackground(new NinePatchDrawable(new NinePatch(blankRegion, SLOT_COLOR)));
        slotBar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Log2.debug("clicked");
            }
        });

        slots[0] = new ItemSlot(this, "buckler");
        slots[1] = new ItemSlot(this, "boots");
        slots[2] = new ItemSlot(this, "spear");

        // uniform() gives all slots the same cell size, so each takes a third of the bar's width.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotBar.add(slots[i]).expand().fill().uniform();
        }
        // A second row with the bottom inset's height keeps the slots above the unsafe area;
        // hudHeight already includes insets[1].
        if (insets[1] >= 1) {
            slotBar.row();
            slotBar.add().expandX().height(insets[1]);
        }
        // slotBar is not in a table, so its size is set by hand; it stays at the default origin,
        // the bottom-left of the screen.
        slotBar.setSize(width, hudHeight);


        stage.addActor(slotBar);

        Assets assets = Assets.INSTANCE;
        // The ring's borders are scaled by imageScale, so a 1,1,2,2 border becomes 3,3,6,6 at
        // scale 3.
        NinePatch outlinePatch = new NinePatch(assets.findRegion("hud_outline"), 1, 1, 2, 2);
        scalePatch(outlinePatch, imageScale);

        selectionRing = new Image(outlinePatch);
        selectionRing.setTouchable(Touchable.disabled);
        selectionRing.setVisible(false);
        stage.addActor(selectionRing);

        float middle = hudHeight / 2f;

        // The hand marker is centred vertically on the slot bar; its x is set later by
        // moveSelectionToSlot.
        handSlot.setY(middle);

        handSlot.setVisible(false);
        handSlot.setTouchable(Touchable.disabled);
        stage.addActor(handSlot);

        // Both sizes are multiplied by imageScale when used: on low-res tiles at scale 3, the dead
        // zone is 30 pixels and the start dot is 9.
        swipeStartSize = Tile.isHighRes() ? 7 : 3;
        swipeRadius = Tile.isHighRes() ? 20 : 10;

        swipeLine = new Image(assets.findRegion("hud_swipe_line"));

        // Rotation in updateSwipe pivots around this origin near the line's start.
        swipeLine.setOrigin(2f, 2f);
        swipeLine.setVisible(false);
        swipeLine.setColor(1f, 1f, 1f, 0.3f);

        swipeStart = new Image(assets.findRegion("hud_swipe_start"));
        swipeStart.setVisible(false);

        swipeStart.setSize(swipeStartSize * imageScale, swipeStartSize * imageScale);
        swipeStart.setColor(ColorUtil.gray(1, .3f));

        stage.addActor(swipeLine);
        stage.addActor(swipeStart);

        actionMenu = new OverlayMenu(game, stage);


        // Added after every other actor, so the overlay covers the whole HUD when it is faded in.
        overlayImage.setFillParent(true);
        stage.addActor(overlayImage);

        if (debugLayout) {
            bottomBar.debug();
            slotBar.debugAll();
            rootTable.debug();
            topBar.debugAll();
            tapCatcher.debug();
            slots[0].debug();
        }
    }



    /**
     * Requires selectedSlot in 0–2 and a laid-out slotBar; it centres the hand horizontally on the
     * slot and fits the ring to the slot's bounds.
     */
    private void moveSelectionToSlot() {
        ItemSlot slot = slots[selectedSlot];

        handSlot.setX(slot.getCenterX() - (handSlot.getWidth() / 2));
        handSlot.setVisible(true);

        selectionRing.setPosition(slot.getX(), slot.getY());
        selectionRing.setSize(slot.getWidth(), slot.getHeight());
        selectionRing.setVisible(true);

    }

    /**
     * Building a new HUD replaces the previous instance; the old one's stage is not disposed here.
     */
    public static Hud create(HopliteGame game) {
        current = null;
        current = new Hud(game);
        return current;
    }

    /**
     * Throws instead of returning null so callers cannot use the HUD before create.
     */
    public static Hud getCurrent() {
        if (current == null) {
            throw new IllegalStateException("HUD has not yet been created");
        }
        return current;
    }

    /**
     * Replaces the whole contents of tapCatcher. Every IconBar after the first is reversed;
     * the first never is.
     */
    private void layoutRow(Actor... items) {
        tapCatcher.clear();
        boolean first = true;
        for (Actor image : items) {
            // Only the first actor expands horizontally, which pushes every later actor to the
            // right edge of the row.
            tapCatcher.add(image).expand(first, false).left();
            if (!first && image instanceof IconBar) {
                ((IconBar) image).setReversed(true);
            }
            first = false;
        }
    }

    /**
     * Fills the static styles and drawables, plus the instance's overlay, backdrop and hand
     * images. Tinted and flat drawables all share blankRegion or named atlas regions, and fonts
     * are loaded at the current text scales.
     */
    void initStyles() {
        Assets assets = Assets.INSTANCE;
        blankRegion = assets.findRegion("hud_blank");

        emptyDrawable = new BaseDrawable();
        menuUpIcon = new TintedDrawable(assets.findRegion("menu_up"), TEXT_COLOR);
        menuLockedIcon = new TintedDrawable(assets.findRegion("menu_locked"), TEXT_COLOR);
        completeIcon = new TintedDrawable(assets.findRegion("menu_complete"), SHADOW_COLOR);
        completeDimIcon = new TintedDrawable(assets.findRegion("menu_complete"), TEXT_COLOR);

        infoIcon = new TintedDrawable(assets.findRegion("menu_info"), TEXT_COLOR);
        globeIcon = new TintedDrawable(assets.findRegion("menu_globe"), TEXT_COLOR);
        prevIcon = new TintedDrawable(assets.findRegion("menu_prev"), TEXT_COLOR);
        nextIcon = new TintedDrawable(assets.findRegion("menu_next"), TEXT_COLOR);
        gpgIcon = new TintedDrawable(assets.findRegion("menu_gpg"), TEXT_COLOR);
        gpgHighlightIcon = new TintedDrawable(assets.findRegion("menu_gpg"), SHADOW_COLOR);
        inspectIcon = new TintedDrawable(assets.findRegion("menu_inspect"), TEXT_COLOR);
        cancelIcon = new TintedDrawable(assets.findRegion("menu_cancel"), TEXT_COLOR);

        overlayImage = new Image(new NinePatchDrawable(new NinePatch(blankRegion, SHADOW_COLOR)));
        backdropImage = new Image(new NinePatchDrawable(new NinePatch(blankRegion, SHADOW_COLOR)));
        dimDrawable = new NinePatchDrawable(new NinePatch(blankRegion, ColorUtil.grayAlpha(1, 0.2f)));
        selectedDrawable = new NinePatchDrawable(new NinePatch(blankRegion, ColorUtil.grayAlpha(1, 0.6f)));
        focusDrawable = new NinePatchDrawable(new NinePatch(blankRegion, ColorUtil.grayAlpha(1, 0.2f)));

        panelDrawable = new NinePatchDrawable(new NinePatch(blankRegion, PANEL_COLOR));
        buttonDrawable = new NinePatchDrawable(new NinePatch(blankRegion, BUTTON_COLOR));
        cardDrawable = new NinePatchDrawable(new NinePatch(blankRegion, CARD_COLOR));

        circleIcon = new TintedDrawable(assets.findRegion("menu_circle"), PANEL_COLOR);
        circleSelectedIcon = new TintedDrawable(assets.findRegion("menu_circle"), BUTTON_COLOR);

        SymbolManager symbolManager = SymbolManager.INSTANCE;
        titleFont = symbolManager.loadFont(textScale * 2);
        subtitleFont = symbolManager.loadFont(subtitleTextScale);
        bodyFont = symbolManager.loadFont(textScale);
        smallFont = symbolManager.loadFont(smallTextScale);

        titleLabelStyle = new Label.LabelStyle(titleFont, TITLE_COLOR);
        subtitleLabelStyle = new Label.LabelStyle(subtitleFont, SUBTITLE_COLOR);
        captionLabelStyle = new Label.LabelStyle(bodyFont, TEXT_COLOR);
        accentLabelStyle = new Label.LabelStyle(bodyFont, HIGHLIGHT_COLOR);
        statusLabelStyle = new Label.LabelStyle(smallFont, TEXT_COLOR);

        final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        buttonStyle = textButtonStyle;
        textButtonStyle.up = panelDrawable;
        textButtonStyle.down = buttonDrawable;
        textButtonStyle.font = bodyFont;
        textButtonStyle.fontColor = ACCENT_COLOR;
        textButtonStyle.disabled = cardDrawable;

        // Example: maxDimension 1944 gives a gap of 27 pixels; rowHeight is then (54 + body line
        // height) × 1.25.
        gap = maxDimension / 72;
        rowHeight = ((gap*2) + bodyFont.getLineHeight())*1.25f;
        smallTextHeight = smallFont.getLineHeight();

        // Panel background borders are scaled by textScale rather than imageScale, so panels grow
        // with the text.
        NinePatch backgroundPatch = new NinePatch(assets.findRegion("menu_background"), 1, 1, 2, 2);
        scalePatch(backgroundPatch, textScale);
        backgroundDrawable = new NinePatchDrawable(backgroundPatch);
        handSlot = new AnimatedImage("hud_slot_hand", imageScale);
    }

    public void onPause() {
    }

    public void updateFps() {
        // Truncating to 5 leaves "FPS: " in place, so the buffer is reused every frame rather than
        // rebuilt.
        fpsText.setLength(5);
        fpsText.append(Gdx.graphics.getFramesPerSecond());
        fpsLabel.setText(fpsText);
    }

    /**
     * Ignored while input is locked; otherwise it shows the mode's current menu, or confirms the
     * pending interaction when the mode has none.
     */
    public void onMenuPressed() {
        if (inputLocked) {
            return;
        }

        OverlayMenu.MenuBuilder menu = World.get().mode.currentMenu();
        if (menu != null) {
            menu.build().onShow();
        } else {
            World.get().confirmInteraction();
        }
    }

    /**
     * The slots receive boots, buckler and weapon in index order 0, 1 and 2.
     */
    public void setSlotItems(Player player) {
        slots[0].setEntity(player.boots);
        slots[1].setEntity(player.buckler);
        slots[2].setEntity(player.weapon);
    }

    /**
     * The label shows the active ability's name, falls back to the mode title when there is none,
     * and is blanked when no player exists.
     */
    public void refreshStatus() {
        Player player = World.get().player;
        if (player == null) {
            statusLabel.setText("");
            return;
        }
        CharSequence name = player.getAbilityName();
        if (name == null) {
            statusLabel.setText(World.get().mode.getTitle());
        } else {
            statusLabel.setText(name);
        }
    }

    /**
     * The warning button is shown only while the mode offers a stalemate menu, which its tap
     * opens.
     */
    public void refreshWarnButton() {
        OverlayMenu.MenuBuilder menu = World.get().mode.getStalemateMenu();
        warnButton.setVisible(menu != null);
    }

    /**
     * Finds the largest whole scale at which a fixed grid unit fits both the width and the safe
     * height. The result is 0 if the screen is smaller than one unit.
     */
    int computeScale(int width, int height, boolean saTiles) {
        float[] insets = HopliteGame.getInstance().getSafeInsets();
        int safeHeight = height - (int)(insets[0]) - (int)insets[1];
        // sa tiles: 8 × 26 + 32 = 240; otherwise 8 × 13 + 15 = 119 pixels per unit.
        int unitWidth = (8 * (saTiles ? 26 : 13) + (saTiles ? 32 : 15));

        int textHeight = saTiles ? 28 : 14;
        // sa tiles: 11 × 28 + 55 = 363. Otherwise 11 × 14 + 22 plus max(safeHeight / 320, 2), for
        // example 182 at safe height 2200.
        int unitHeight = (11 * textHeight + ((saTiles ? 20 : 7) + (saTiles ? 24 : 11) + (saTiles ? 7 : Math.max(safeHeight / 320, 2)) + 4));
        int maxX = width / unitWidth;
        int maxY = safeHeight / unitHeight;
        // Example without sa tiles: 1080 / 119 = 9 and 2200 / 182 = 12, so the scale is 9.
        int scale = Math.min(maxX, maxY);

        Log2.log(this, "width = " + width + ", height = " + safeHeight);
        Log2.log(this,"imageScale = " + scale + ". max x = " + maxX  + ". max y = " + maxY);
        Log2.log(this, "textScale = " + textScale + ". smallTextScale = " + smallTextScale);
        return scale;

    }

    /**
     * Cancels pending fades without resetting alpha or visibility, so each image stays wherever
     * its fade stopped.
     */
    public void stopOverlayFades() {
        backdropImage.clearActions();
        overlayImage.clearActions();
    }

    public void updateSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i].onUpdate();
        }
    }

    public void clearSelection() {
        selectedSlot = -1;
        handSlot.setVisible(false);
        selectionRing.setVisible(false);
    }

    /**
     * Hides both swipe pieces and refreshes the status label, as updateSwipe does whenever the
     * line's visibility changes.
     */
    public void hideSwipe() {
        swipeLine.setVisible(false);
        swipeStart.setVisible(false);
        refreshStatus();
    }

    public void update(float delta) {
        // Acting before drawing lets fades and animations advance before this frame renders.
        stage.act(delta);
        stage.draw();
    }

    /**
     * Only imageScale is recomputed; fonts, text scales, gap and hudHeight keep their values from
     * construction.
     */
    public void onResize(int width, int height) {
        Log2.log(this, "HUD.resize");

        imageScale = computeScale(width, height, HopliteGame.getInstance().getSaTiles());
        rootTable.layout();
        rootTable.validate();

        // The camera gets bottomBar's bounds, which is the screen minus the reserved slot-bar row.
        Rectangle barBounds = getBarBounds();
        World.get().camera.resize(width, height, barBounds);
        // The slot bar is laid out first, so the slot positions are current before the ring and
        // hand move to the selected slot.
        if (hasSelection()){
            slotBar.layout();
            slotBar.validate();
            moveSelectionToSlot();
        }
        refreshStatus();
    }

    public void resetSlots() {
        slots[0].setEntity(null);
        slots[1].setEntity(null);
        slots[2].setEntity(null);
    }


    /**
     * It returns true when the back press was used: the menu slot is deselected first,
     * otherwise a locked action menu is dismissed. A false result lets the caller open the mode
     * menu.
     */
    boolean handleBack() {
        if (menuSlot != null) {
            menuSlot.deselect();
            return true;
        } else if (inputLocked) {
            actionMenu.closeIfOpen();
            return true;
        }
        return false;
    }

    /**
     * Hides the backdrop, then shows the overlay fully opaque and fades it out over 0.2 seconds
     * before hiding it.
     */
    public void fadeOutOverlay() {
        backdropImage.setVisible(false);
        overlayImage.clearActions();
        overlayImage.setVisible(true);
        overlayImage.getColor().a = 1f;
        overlayImage.addAction(
                Actions.sequence(
                        Actions.fadeOut(0.2f, Interpolation.fade),
                        Actions.visible(false))
        );
    }

    /**
     * The backdrop snaps to opaque and fades out over 0.4 seconds, then is hidden.
     */
    public void fadeOutPanel() {
        backdropImage.setVisible(true);
        backdropImage.getColor().a = 1f;
        backdropImage.addAction(
                Actions.sequence(
                        Actions.fadeOut(0.4f, Interpolation.fade),
                        Actions.visible(false))
        );
    }

    /**
     * The overlay fades from transparent to opaque over 0.2 seconds, then runs the callback. It
     * stays visible afterwards until fadeOutOverlay.
     */
    public void fadeInOverlayThen(Runnable runnable) {
        overlayImage.clearActions();
        overlayImage.setVisible(true);
        overlayImage.getColor().a = 0f;
        overlayImage.addAction(
                Actions.sequence(
                        Actions.fadeIn(0.2f, Interpolation.fade),
                        Actions.run(runnable))
        );
    }

    public void fadeInPanelThen(Runnable runnable) {
        fadeInPanelFor(runnable, 0.4f);
    }
    /**
     * Earlier fades on the backdrop are cleared, so the fade always starts from alpha 0 and the
     * previous callback never runs.
     */
    public void fadeInPanelFor(Runnable runnable, float time) {
        backdropImage.clearActions();
        backdropImage.setVisible(true);
        backdropImage.getColor().a = 0f;
        backdropImage.addAction(
                Actions.sequence(
                        Actions.fadeIn(time, Interpolation.fade),
                        Actions.run(runnable))
        );
    }

    public float getSlotBarHeight() {
        return slotBar.getHeight();
    }

    /**
     * Returns a new rectangle each call; the logs only print when debugLog is set.
     */
    public Rectangle getBarBounds() {
        if (debugLog) Log2.log(this, "y = " + bottomBar.getY());
        if (debugLog) Log2.log(this, "h = " + bottomBar.getHeight());
        if (debugLog) Log2.log(this, "sh = " + (imageScale * Tile.iconSize + (int)smallFont.getLineHeight() + gap));
        if (debugLog) Log2.log(this, "th = " + Gdx.graphics.getHeight());
        if (debugLog) Log2.log(this, "ash = " + slotBar.getHeight());
        return new Rectangle(bottomBar.getX(), bottomBar.getY(), bottomBar.getWidth(), bottomBar.getHeight());
    }

    public boolean hasSelection() {
        return selectedSlot > -1;
    }

    /**
     * Multiplies all four border sizes by the scale in place; for example, borders 1,1,2,2 at
     * scale 3 become 3,3,6,6.
     */
    void scalePatch(NinePatch patch, int scale) {
        patch.setLeftWidth(patch.getLeftWidth() * scale);
        patch.setRightWidth(patch.getRightWidth() * scale);
        patch.setTopHeight(patch.getTopHeight() * scale);
        patch.setBottomHeight(patch.getBottomHeight() * scale);
    }

    /**
     * Detaches every previous view from its counter before creating one view per counter and
     * laying them out in tapCatcher. An empty list simply clears the row.
     */
    public void setHighlights(List<BoundedCounter> resources) {
        for (Map.Entry<BoundedCounter, ResizableHudElement> entry : highlights.entrySet()) {
            entry.getKey().detachView(entry.getValue());
        }
        highlights.clear();
        // If the same counter appears twice, both views are shown, but the map keeps only the
        // later one for detaching.
        ResizableHudElement[] pips = new ResizableHudElement[resources.size()];
        for (int i = 0; i < resources.size(); i++) {
            BoundedCounter resource = resources.get(i);
            ResizableHudElement pip = resources.get(i).createView();
            pips[i] = pip;
            highlights.put(resource, pip);
        }
        layoutRow(pips);
    }

    public void setAimedSlot(ActionSlot slot) {
        ActionSlot previous = aimedSlot;
        aimedSlot = slot;
        // Both the old and the new slot are told to update, so the one that lost aimed status
        // redraws as well.
        if (previous != null) {
            previous.refreshIcon();
        }
        if (aimedSlot != null) {
            aimedSlot.refreshIcon();
        }
        // Any aim change resets the inspect button to its inspect icon.
        inspectButton.setIcon(inspectIcon);
    }

    /**
     * Clears the player's selected tile first; slot must be 0–2, because moveSelectionToSlot
     * indexes slots directly.
     */
    public void selectSlot(int slot) {
        World.get().player.setSelectedTile(null);
        selectedSlot = slot;
        moveSelectionToSlot();
    }

    /**
     * Returns a direction from 0 to 5 for the drag from (startX, startY) to (x, y), or -1 inside
     * the dead zone. It also draws the swipe line and start dot in stage coordinates.
     */
    public int updateSwipe(float x, float y, float startX, float startY) {
        boolean visible = swipeLine.isVisible();
        int slot = 0;
            float deltaX = (x - startX);
            float deltaY = (y - startY);
            // The arguments are passed as (dx, dy), so the angle is measured from screen-down. A
            // drag straight down gives 360, right gives 270, up gives 180 and left gives 450.
            float angle = 360 - MathUtils.atan2(deltaX, deltaY) * MathUtils.radiansToDegrees;
            float offsetAngle = (30 + angle) / 60;

            // Each 60° sector centred on a multiple of 60° maps to one slot. Down gives (30 + 360)
            // / 60 = 6.5, which becomes 0; right gives 5, up gives 3 and left gives 8 % 6 = 2.
            slot = (int) offsetAngle % 6;

            float length = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

            float secondaryLength = 0;
            // On low-res tiles at scale 3 this is 30 pixels; shorter drags select nothing.
            float deadZoneRadius = swipeRadius * imageScale;
            if (length > deadZoneRadius) {

                secondaryLength = length - deadZoneRadius;
                float oppAngle = 90 - angle;
                float swipeEndX = x + (MathUtils.cosDeg(oppAngle) * deadZoneRadius);
                float swipeEndY = y - (MathUtils.sinDeg(oppAngle) * deadZoneRadius);
                // Integer half of the dot size; for example, (3 × 3) / 2 = 4, which also centres
                // the dot on (x, y).
                int width = (swipeStartSize * imageScale)/2;
                swipeLine.setSize(width, secondaryLength);
                // Input y grows downward while the stage's y grows upward, so y is flipped against
                // the screen height.
                swipeLine.setPosition(swipeEndX, Gdx.graphics.getHeight() - swipeEndY);
                swipeLine.setRotation(-angle);
                swipeLine.setVisible(true);
                // The dot is placed only when the line first appears, so it stays put while the
                // drag continues.
                if (!visible) {
                    swipeStart.setPosition(x - width, Gdx.graphics.getHeight() - y - width);
                    swipeStart.setVisible(true);
                }
            } else {
                swipeLine.setVisible(false);
                swipeStart.setVisible(false);
                // -1 tells the caller the drag has not left the dead zone.
                slot = -1;
            }
        // The status label is refreshed only when the line's visibility actually changed, not on
        // every drag event.
        if (visible != swipeLine.isVisible()) {
            refreshStatus();
        }
        return slot;
    }
}
