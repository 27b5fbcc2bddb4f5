/*
 * Acts as the libGDX application listener and the in-app purchase observer for the game. It also
 * routes menu and system events to screens and worlds. On create it reads the platform id and
 * version, restores cached purchase and preference state, and starts either a first-play puzzle or
 * the saved world. Purchase callbacks may arrive on any thread and only set premiumState and a
 * flag; render applies the UI refresh on the next frame. Each option setter updates its field and
 * flushes the same preference key that create reads back, so the two must stay paired. The world
 * is saved to a local file as JSON followed by its hash code, and that file is checked on load.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.belrobex.hoplite.engine.GameServices.SignInState;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.mode.PuzzleMode;
import com.belrobex.hoplite.game.screens.AchievementsScreen;
import com.belrobex.hoplite.game.screens.CreditsScreen;
import com.belrobex.hoplite.game.screens.DebugScreen;
import com.belrobex.hoplite.game.screens.MainMenuScreen;
import com.belrobex.hoplite.game.screens.OptionsScreen;
import com.belrobex.hoplite.game.screens.PremiumScreen;

import java.util.Locale;

/**
 * Provide the Application Listener for libGDX initialization
 * and connects platform-specific implementations with the platform
 * independent portions of the game by way of interfaces.
 * 
 */
public class HopliteGame extends Game implements PurchaseObserver
{
    /**
     * Platform-specific services (sign-in, leaderboards, achievements, saves, email, insets)
     * supplied by the launcher; every online call goes through it.
     */
    private final GameServices platform;
    /**
     * Set by the constructor, so getInstance works only after the platform launcher has built the
     * game.
     */
    private static HopliteGame instance = null;
    private final static boolean DEBUG = false;

    private final static String PREMIUM_PRODUCT_ID = "premium";

    private final static String SAVE_FILE_NAME = "world.json";
    public final static String LOCALE_KEY = "locale";

    private static final String LAST_VERSION_KEY = "lastVersion";
    /**
     * Stored key text differs from the constant name; changing it would make existing installs
     * look like fresh ones to create.
     */
    private static final String FIRST_VERSION_KEY = "fistVersion";

    private static final String PURCHASED_KEY = "purchased";
    private static final String DONE_FIRST_PLAY_KEY = "doneFirstPlay";
    private static final String SOUND_ENABLED_KEY = "soundEnabled";
    private static final String MUSIC_ENABLED_KEY = "musicEnabled";
    private static final String SWIPE_ENABLED_KEY = "swipeEnabled";
    private static final String SAFE_MOVE_ENABLED_KEY = "safeMoveEnabled";
    private static final String SAFE_MOVE_ENABLED_ALT_KEY = "safeMoveEnabledAlt";
    private static final String WAKE_LOCK_ENABLED_KEY = "wakeLockEnabled";
    private static final String SA_TILES_KEY = "saTiles";
    private static final String SHOW_PRAYER_ICONS_KEY = "showPrayerIcons";

    /**
     * Cached copies of the option preferences, loaded in create and updated together with their
     * keys by the setters below.
     */
    private boolean swipeEnabled;
    private boolean safeMoveEnabled;
    /**
     * Stored under SAFE_MOVE_ENABLED_KEY while safeMoveEnabled uses the Alt key; the setters keep
     * this pairing.
     */
    private boolean safeMoveActive;
    private boolean soundEnabled;
    private boolean musicEnabled;
    private boolean saTiles;
    private boolean wakeLockEnabled;
    private boolean showPrayerIcons;

    private PurchaseManager purchaseManager;

    @Deprecated
    public boolean alphaBuild = false;
    @Deprecated
    public boolean betaBuild = false;
    public boolean desktop = false;
    public boolean iosOrHtml = false;
    public boolean html = false;
    /**
     * Set to true by create after the platform flags below are derived.
     */
    public boolean created = false;
    public boolean notHtml = false;
    public boolean requiresPurchase = false;
    public boolean android = false;
    public int versionCode;
    public String versionName;

    public int firstVersion;

    /**
     * Filled lazily by getSafeInsets on first request.
     */
    private float[] safeInsets;

    public Preferences prefs;

    /**
     * Localized price label for the premium product, built by updatePriceText once the purchase
     * manager is installed; null until a price is known.
     */
    private String infoText = null;

    public final boolean isDemo = false;
    public final boolean paidVersion = true;

    public enum PremiumState
    {
        INIT, WAITING_FOR_RESPONSE, NOT_REQUIRED_FOR_PLATFORM, CACHED_PURCHASE, CONFIRMED_PURCHASED, CONFIRMED_NO_PURCHASED,
    }

    /**
     * Starts at INIT; create resolves it from the platform or the cached pref, and purchase
     * callbacks replace it with a CONFIRMED value.
     */
    PremiumState premiumState = PremiumState.INIT;

    private SignInState onlineState = SignInState.RESET;

    /**
     * False until the first frame; render uses it to run one-time setup, and
     * onPurchaseQueryComplete uses it to decide whether a UI refresh is needed.
     */
    boolean rendered = false;
    /**
     * Starts true so music stays quiet until render runs the first frame.
     */
    boolean paused = true;

    boolean ready = false;

    /**
     * Set by purchase callbacks and consumed on the next render, so screen changes happen inside
     * the render loop rather than in the callback.
     */
    boolean purchaseChanged = false;



    public HopliteGame(GameServices googleServices)
    {
        platform = googleServices;
        // Publishes this object for getInstance, which throws while no instance exists.
        instance = this;
    }

    /**
     * Where all initialization takes place
     */
    @Override
    public void create()
    {
        // Debug logging covers the early startup steps; it is lowered to errors below for every
        // non-desktop build.
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        Log2.log(this, "create");

        versionCode = platform.getVersionCode();
        versionName = platform.getVersionName();
        betaBuild = versionName.contains("BETA");
        alphaBuild = versionName.contains("ALPHA");

        // Platform flags come from substrings of the player id; for example an id containing
        // "android" sets both android and requiresPurchase, while one containing "html" sets
        // iosOrHtml and html and clears notHtml.
        String id = platform.getPlayerId();
        iosOrHtml = id.contains("ios") || id.contains("html");
        html = id.contains("html");
        requiresPurchase = id.contains("android") || id.contains("desktop");
        android = id.contains("android");
        created = true;
        notHtml = !html;
        desktop = Gdx.app.getType() == Application.ApplicationType.Desktop;
        if (!desktop) Gdx.app.setLogLevel(Application.LOG_ERROR);
        // Android and desktop builds catch the back key so the game can handle it instead of the
        // system closing the app.
        if (!iosOrHtml) Gdx.input.setCatchKey(Input.Keys.BACK, true);

        prefs = Gdx.app.getPreferences(".hoplite");

		/* Check if purchased */
        if (premiumState == PremiumState.INIT)
        {
            if (!requiresPurchase)
            {
                premiumState = PremiumState.NOT_REQUIRED_FOR_PLATFORM;
            }
            else
            {
                if (prefs.getBoolean(PURCHASED_KEY, false))

                {
                    premiumState = PremiumState.CACHED_PURCHASE;
                }
                else
                {
                    premiumState = PremiumState.WAITING_FOR_RESPONSE;
                }

            }
        }
        else if (premiumState == PremiumState.CONFIRMED_PURCHASED)
        {
            prefs.putBoolean(PURCHASED_KEY, true);
            prefs.flush();
        }
        Log2.log(this, "create: premium = " + premiumState);

        // -1 means no version was ever recorded, which create treats as a fresh install.
        int lastVersion = prefs.getInteger(LAST_VERSION_KEY, -1);

        if (!prefs.contains(FIRST_VERSION_KEY))
        {
            // Fresh install (lastVersion -1) records the current versionCode; an install that
            // already has a lastVersion but no first-version key records 26.
            firstVersion = lastVersion == -1 ? versionCode : 26;
            prefs.putInteger(FIRST_VERSION_KEY, firstVersion);
            prefs.flush();
        } else
        {
            firstVersion = prefs.getInteger(FIRST_VERSION_KEY);
        }

        // Older versions start with sound and music turned off
        if (lastVersion >= 0 && lastVersion < 27)
        {
            prefs.putBoolean(SOUND_ENABLED_KEY, false);
            prefs.putBoolean(MUSIC_ENABLED_KEY, false);
            prefs.flush();
        }

        // HTML builds always start with sound and music off, whatever is stored.
        soundEnabled = !html && prefs.getBoolean(SOUND_ENABLED_KEY, true);
        musicEnabled = !html && prefs.getBoolean(MUSIC_ENABLED_KEY, true);
        wakeLockEnabled = prefs.getBoolean(WAKE_LOCK_ENABLED_KEY, true);
        swipeEnabled = prefs.getBoolean(SWIPE_ENABLED_KEY, false);
        safeMoveEnabled = prefs.getBoolean(SAFE_MOVE_ENABLED_ALT_KEY, false);
        safeMoveActive = prefs.getBoolean(SAFE_MOVE_ENABLED_KEY, false);
        saTiles = notHtml && prefs.getBoolean(SA_TILES_KEY, true);
        showPrayerIcons = prefs.getBoolean(SHOW_PRAYER_ICONS_KEY, true);

        // Assets and the HUD need the option flags above, so they are initialized only after those
        // are read.
        Assets.INSTANCE.init(this);
        Hud.create(this);

        // Written after the migration checks above, which read the previous value.
        prefs.putInteger(LAST_VERSION_KEY, versionCode);
        prefs.flush();

        // HTML builds never get the first-play puzzle and go straight to the saved world or the
        // menu.
        if (!prefs.getBoolean(DONE_FIRST_PLAY_KEY, false) && !html)
        {
            startFirstPlay();
        } else
        {
            loadSavedWorld();
        }

    }


    /*
        Logic that needs to wait until the first frame is rendered is set up here.
	 */
    @Override
    public void render()
    {
        // One-time setup on the first frame: unpause, start music, and on iOS/HTML begin sign-in.
        if(!rendered)
        {
            rendered = true;
            paused = false;
            Assets.INSTANCE.updateMusic();
            if (iosOrHtml)
            {
                platform.signIn();
            }
        }

        if(purchaseChanged)
        {
            refreshAfterPurchase();
            purchaseChanged = false;
        }


        super.render();
    }

    /**
     * If the screen is currently an OptionsScreen, indicate that an upcoming refresh of
     * the page is likely needed because version, payment, or social status updates occurred.
     */
    private void markOptionsDirty()
    {
        // Only an OptionsScreen reacts; any other screen is left untouched.
        Screen screen = getScreen();
        if (screen instanceof OptionsScreen)
            ((OptionsScreen) screen).statusPending = true;
    }

    /**
     * Runs after the purchase state has changed
     * and updates UI accordingly
     */
    void refreshAfterPurchase()
    {
        // Rebuilds the main menu immediately when the player is on the premium or main menu
        // screen; other screens pick up isPremium the next time they are built.
        Log2.log(this, "postPurchaseUpdate");

        Screen screen = getScreen();
        if (!(screen instanceof PremiumScreen) && !(screen instanceof MainMenuScreen))
            return;
        switchScreen(new MainMenuScreen(this), true);
    }



    private void startFirstPlay()
    {
        Log2.log(this, "first play");

        // The flag is flushed before the puzzle starts, so later launches take the loadSavedWorld
        // path in create.
        prefs.putBoolean(DONE_FIRST_PLAY_KEY, true);
        prefs.flush();
        World.create(PuzzleMode.class).mode.handleOption(PuzzleMode.ACTION_START_PUZZLE);
    }

    private void showMainMenu()
    {
        // Drops the active world before the menu replaces the screen, so isWorldLoaded reports
        // false on the menu.
        World.abandon();

        switchScreen(new MainMenuScreen(this), false);
    }

    public static HopliteGame getInstance()
    {
        // Thrown when called before the constructor has run.
        if (instance == null)
            throw new IllegalStateException("MG INSTANCE is null");
        return instance;
    }

    public enum SystemEvent
    {
        BEGIN_GAME,  END_GAME, SCREEN_PREMIUM, SCREEN_OPTIONS, SCREEN_CREDITS, SCREEN_DEBUG, SCREEN_ACHIEVEMENTS, EXIT_TO_MAIN_MENU,
        TUTORIAL_EMBARK, PURCHASE_MENU, PURCHASE_GAME, UPDATE_SAVE, EXIT_GAME, DEBUG_CRASH, DEBUG_CRASH2, DEBUG_LOAD
    }

    /**
     * Dispatches menu and debug actions; BEGIN_GAME and any unhandled value fall to default and do
     * nothing.
     */
    public void onSystemEvent(SystemEvent e)
    {
        Log2.log(this, "system event: " + e);
        switch (e)
        {
            case END_GAME:
                World.get().mode.newGame();
                break;
            case SCREEN_PREMIUM:
                switchScreen(new PremiumScreen(this), false);
                break;
            case SCREEN_OPTIONS:
                switchScreen(new OptionsScreen(this), false);
                break;
            case SCREEN_CREDITS:
                switchScreen(new CreditsScreen(this), false);
                break;
            case SCREEN_DEBUG:
                switchScreen(new DebugScreen(this), false);
                break;
            case SCREEN_ACHIEVEMENTS:
                switchScreen(new AchievementsScreen(this), false);
                break;
            case EXIT_TO_MAIN_MENU:
                showMainMenu();
                break;
            case TUTORIAL_EMBARK:
                // The current world is abandoned before the tutorial world is created, then the
                // tutorial starts a run with seed -1 and restarts it.
                World.abandon();
                World tutorialWorld = World.create(FleeceMode.class);
                tutorialWorld.mode.startRun(-1L);
                tutorialWorld.mode.restartGame();
                break;
            case PURCHASE_MENU:
            case PURCHASE_GAME:
                // Both purchase events request the same product; nothing happens while no purchase
                // manager is set.
                if(purchaseManager != null) purchaseManager.purchase(PREMIUM_PRODUCT_ID);
                break;
            case UPDATE_SAVE:
                saveWorld();
                break;
            case EXIT_GAME:
                Log2.log(this, "exit");
                Gdx.app.exit();
                break;
            case DEBUG_CRASH:
                throw new IllegalStateException("Debug exception");
            case DEBUG_CRASH2:
                // Sets a flag on the world and returns at once instead of throwing here like
                // DEBUG_CRASH.
                World.get().debugCrash = true;
                return;
            case DEBUG_LOAD:
                loadSavedWorld();
                break;
            default:
                break;
        }
    }

    public boolean getSafeMoveActive()
    {
        return safeMoveActive;
    }

    public boolean isWorldLoaded()
    {
        return World.isActive();
    }

    public boolean getMusicEnabled()
    {
        return musicEnabled;
    }

    public boolean isOnlineEnabled()
    {
        // Online features are tied to the sign-in state reported through setOnlineState, not to
        // isServiceAvailable.
        return isLoggedIn();

    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isPremium()
    {
        // True for the two purchased states and for platforms that need no purchase; INIT,
        // WAITING_FOR_RESPONSE and CONFIRMED_NO_PURCHASED return false.
        switch (premiumState)
        {
            case CONFIRMED_PURCHASED:
            case CACHED_PURCHASE:
            case NOT_REQUIRED_FOR_PLATFORM:
                return true;
            default:
                break;
        }
        return false;
    }

    public boolean getSaTiles()
    {
        return saTiles;
    }

    public boolean getSafeMoveEnabled()
    {
        return safeMoveEnabled;
    }

    public boolean getShowPrayerIcons()
    {
        return showPrayerIcons;
    }

    public boolean getSoundEnabled()
    {
        return soundEnabled;
    }

    public boolean getSwipeEnabled()
    {
        return swipeEnabled;
    }

    public boolean getWakeLockEnabled()
    {
        return wakeLockEnabled;
    }

    public void loadSavedWorld()
    {
        // A missing, tampered or unreadable save leads to the main menu; a valid one is loaded and
        // restarted.
        FileHandle saveData = Gdx.files.local(SAVE_FILE_NAME);

        if (!saveData.exists())
        {
            Log2.error("no save file to load");
            showMainMenu();
            return;
        }

        String saveText = saveData.readString();

        // The file is deleted as soon as it is read, before the checksum check; the world must be
        // saved again through saveWorld to persist.
        deleteSaveFile();

        // the JSON part is followed by its hash code as a checksum
        int jsonEnd = saveText.lastIndexOf("}") + 1;
        // Split at the last closing brace; for example text "{...}-4711" gives json "{...}" and
        // trailing "-4711", which parseInt accepts because hash codes may be negative.
        String json = saveText.substring(0, jsonEnd);

        try
        {
            // Text after the JSON that is blank or not a number throws NumberFormatException and
            // falls back to the menu.
            int code = Integer.parseInt(saveText.substring(jsonEnd).trim());
            if (code != json.hashCode())
            {
                showMainMenu();
                return;
            }
        } catch (NumberFormatException e)
        {
            showMainMenu();
            return;
        }

        World.load(json).mode.restartGame();
    }

    public void sendEmail(String recipient, String subject, String body)
    {
        platform.sendEmail(recipient, subject, body);
    }


    public void submitLeaderboardScore(int score, String leaderboardId)
    {
        // Desktop builds skip leaderboard submission.
        if(desktop) return;
        platform.submitLeaderboardScore(score, leaderboardId);
    }

    public void onPaused()
    {
        paused = true;
        Assets.INSTANCE.updateMusic();
    }

    @Override
    public void pause()
    {
        paused = true;
        Assets.INSTANCE.updateMusic();

        super.pause();
    }

    @Override
    public void dispose()
    {
        // Assets are released first, then the current screen through super, then the purchase
        // manager if one was set.
        Assets.INSTANCE.dispose();
        super.dispose();

        if (purchaseManager != null) purchaseManager.dispose();

    }

    @Override
    public void resume()
    {
        // Unpaused before the HUD refresh and music update so both see the running state.
        paused = false;

        if (World.isActive())
            World.get().mode.refreshHud();

        super.resume();
        Assets.INSTANCE.updateMusic();
    }

    public void setSaTiles(boolean enabled)
    {
        // An active world is saved first, the HUD and options screen are rebuilt with the new tile
        // setting, and the saved world is then reloaded, since loadSavedWorld deletes the file and
        // restarts the game from it.
        boolean active = isWorldLoaded();
        if (active) saveWorld();
        saTiles = enabled;

        prefs.putBoolean(SA_TILES_KEY, enabled);
        prefs.flush();
        Hud.create(this);
        switchScreen(new OptionsScreen(this), true);

        if (active) loadSavedWorld();
    }

    public void setSafeMoveActive(boolean enabled)
    {
        safeMoveActive = enabled;

        prefs.putBoolean(SAFE_MOVE_ENABLED_KEY, enabled);
        prefs.flush();
    }

    public void setSafeMoveEnabled(boolean enabled)
    {
        safeMoveEnabled = enabled;

        prefs.putBoolean(SAFE_MOVE_ENABLED_ALT_KEY, enabled);
        prefs.flush();
    }

    public void setMusicEnabled(boolean enabled)
    {
        musicEnabled = enabled;
        prefs.putBoolean(MUSIC_ENABLED_KEY, enabled);
        prefs.flush();
        Assets.INSTANCE.updateMusic();
    }

    public void setOnlineState(SignInState state)
    {
        Log2.log(this, "online game service enabled = " + state);
        // Only a change from any other state to LOGGED_IN triggers achievement loading and save
        // sync; repeated LOGGED_IN reports do not.
        boolean wasLoggedOut = onlineState != SignInState.LOGGED_IN;

        onlineState = state;

        if(wasLoggedOut && state == SignInState.LOGGED_IN)
        {
            onPremiumConfirmed();
        }

        markOptionsDirty();
    }

    public void onPremiumConfirmed()
    {
        // Premium-only services; non-premium players get neither achievements nor save sync from
        // this call.
        if (isPremium())
        {
            platform.loadAchievements();
            platform.syncSaves();
        }
    }

    public void unlockAchievement(String key)
    {
        if (isOnlineEnabled())
        {
            platform.unlockAchievement(key);
        }
    }

    /**
     * Must be set before PURCHASE_* events, restorePurchases or handleInstall can do anything.
     */
    public void setPurchaseManager(PurchaseManager scarController)
    {
        this.purchaseManager = scarController;
    }

    public void reportAchievementProgress(String key, int scorePercent, int progressTarget)
    {
        if (isOnlineEnabled())
        {
            platform.reportAchievementProgress(key, scorePercent, progressTarget);
        }
    }

    public void onPurchaseQueryComplete(boolean purchased)
    {
        Log2.log(this, "purchase query complete: " + purchased);

        // Compares premium before and after, so a UI refresh is flagged only when the answer
        // actually changes and the first frame has been drawn.
        boolean previous = isPremium();

        premiumState = purchased ? PremiumState.CONFIRMED_PURCHASED : PremiumState.CONFIRMED_NO_PURCHASED;

        if(rendered)
        {
            if (previous != isPremium()) purchaseChanged = true;
        }

        // prefs is null when this arrives before create; create then persists CONFIRMED_PURCHASED
        // itself.
        if (prefs != null)
        {
            prefs.putBoolean(PURCHASED_KEY, purchased);
            prefs.flush();
        }
    }


    @Override
    public void handleInstall()
    {
        if (purchaseManager == null)
        {
            Log2.warn("purchaseManager is null after install");
            return;
        }
        // Only the premium product's price is read; a null Information leaves infoText unchanged.
        Information information = purchaseManager.getInformation(PREMIUM_PRODUCT_ID);
        if(information != null) updatePriceText(information);

    }

    @Override
    public void handleInstallError(Throwable e)
    {
        Log2.warn("PurchaseObserver: Install Error");
    }

    @Override
    public void handlePurchase(Transaction transaction)
    {
        if (transaction.getIdentifier().equals(PREMIUM_PRODUCT_ID))
        {
            onPurchaseQueryComplete(true);
        }
    }

    @Override
    public void handlePurchaseError(Throwable e)
    {
        Log2.warn("PurchaseObserver: Purchase Error");
		/* An item that is already owned counts as purchased. */
        if (e instanceof ItemAlreadyOwnedException)
        {
            Log2.warn("item already owned");
            onPurchaseQueryComplete(true);
        } else
        {
            platform.reportAchievement("Purchase failed");
        }
    }

    @Override
    public void handlePurchaseCanceled()
    {
        Log2.error("PurchaseObserver: Purchase Canceled");
    }

    @Override
    public void handleRestore(Transaction[] transactions)
    {
        // Any transaction with the premium id marks it owned; an empty or unmatched restore
        // confirms no purchase, which can replace a cached purchase.
        boolean owned = false;
        for (Transaction t : transactions)
        {
            if (t.getIdentifier().equals(PREMIUM_PRODUCT_ID))
            {
                owned = true;
                break;
            }
        }
        onPurchaseQueryComplete(owned);
    }

    @Override
    public void handleRestoreError(Throwable e)
    {
        Log2.warn("PurchaseObserver: Restore Error");
    }

    public void startMode(Class<? extends GameMode> type)
    {
        Log2.log(this, "set mode to type: " + type);
        // Creates a fresh world of the given mode and starts a new game in it.
        World.create(type).mode.newGame();
    }

    public void switchScreen(final Screen screen, boolean instantaneous)
    {
        Log2.log(this, "switch screen to:" + screen);

        Screen current = getScreen();
        // An animated hide is used only when the current screen supports it and instantaneous is
        // false; otherwise the screen is set at once.
        if(instantaneous || !(current instanceof HideableScreen))
        {
            setScreen(screen);
        }
        else
        {
            ((HideableScreen) current).hideAnimated(new Runnable()
            {
                @Override
                public void run()
                {
                    Log2.log(this, "hide complete");
                    setScreen(screen);
                }
            });
        }
        // Runs immediately, even while a hide animation is still pending, and keeps the screen on
        // only for ScreenRenderer screens with the wake lock option on.
        platform.setKeepScreenOn(wakeLockEnabled && screen instanceof ScreenRenderer);
    }

    public boolean isServiceAvailable()
    {
        // Asks the platform directly, unlike isLoggedIn which uses the cached onlineState.
        return platform.isSignedIn();
    }

    public void setSoundEnabled(boolean enabled)
    {
        soundEnabled = enabled;
        prefs.putBoolean(SOUND_ENABLED_KEY, enabled);
        prefs.flush();
    }

    public void restorePurchases()
    {
        if (purchaseManager != null) purchaseManager.purchaseRestore();
    }

    public void trackEvent(String event)
    {
        platform.trackEvent(null, event, null);
    }

    public void showAd()
    {
        platform.reconnect();
    }

    public void setSwipeEnabled(boolean enabled)
    {
        swipeEnabled = enabled;
        prefs.putBoolean(SWIPE_ENABLED_KEY, enabled);
        prefs.flush();
    }

    /**
     * Writes the current world's JSON followed directly by its hash code, the layout
     * loadSavedWorld checks; it needs an active world.
     */
    public void saveWorld()
    {

        String data = World.get().save();
        // the data is followed by its hash code as a checksum
        int code = data.hashCode();

        saveBuffer.setLength(0);
        saveBuffer.append(data);
        saveBuffer.append(code);
        Gdx.files.local(SAVE_FILE_NAME).writeString(saveBuffer.toString(), false);
    }
    /**
     * Reused across saves; cleared with setLength(0) before each write.
     */
    StringBuilder saveBuffer = new StringBuilder();

    /** Sets the win streaks that the achievements count (Fleece runs, daily challenges) back to 0. */
    public void resetStreak()
    {
        // Each write goes to its own preferences file and is flushed right away.
        Gdx.app.getPreferences("fleece.prog").putInteger("FLEECE_MODE_STREAK", 0).flush();
        Gdx.app.getPreferences("challenge-daily.prog").putInteger("CHALLENGE_DAILY_STREAK", 0).flush();
    }

    public void setShowPrayerIcons(boolean showPrayerIcons)
    {
        this.showPrayerIcons = showPrayerIcons;
        prefs.putBoolean(SHOW_PRAYER_ICONS_KEY, showPrayerIcons);
        prefs.flush();
        // HUD slots, upgrade icons and the player HUD are refreshed only when a world is active.
        if (World.isActive())
        {
            Hud.getCurrent().updateSlots();
            World.get().mode.showUpgradeIcons();
            World.get().player.refreshHud();
        }
    }

    public void setAchievementProgress(String key, int progress)
    {
        // Unknown keys are ignored.
        Achievement2 a = AchievementRegistry.find(key);
        if(a != null)
        {
            a.setProgress(progress);
        }
    }

    public void showLeaderboards()
    {
        platform.showLeaderboards();
    }

    public void deleteSaveFile()
    {
        // The log line records whether the delete succeeded; a missing file reports false.
        Log2.error("deleted = " + Gdx.files.local(SAVE_FILE_NAME).delete());
    }

    public float[] getSafeInsets()
    {
        // Asked from the platform once and reused on every later call.
        if(safeInsets == null)
        {
            safeInsets = platform.getSafeInsets();
        }
        return safeInsets;
    }

    public boolean isLoggedIn()
    {
        return onlineState == SignInState.LOGGED_IN;
    }

    public SignInState getOnlineState()
    {
        return onlineState;
    }

    public String getInfoText()
    {
        return infoText;
    }


    private void updatePriceText(Information purchaseName) {
        infoText = null;
        if (purchaseName == null) {
            return;
        }
        Double priceValue = purchaseName.getPriceAsDouble();

        if (priceValue == null) return;
        // Locale.ENGLISH keeps a dot as the decimal separator with two decimals; for example price
        // 3.5 with currency USD gives "USD 3.50".
        String amount = String.format(Locale.ENGLISH, "%.02f", priceValue);
        infoText = purchaseName.getPriceCurrencyCode() + " " + amount;
    }

    public void setSignedIn(boolean signedIn)
    {
        // Sign-in and sign-out run through the platform; the resulting state comes back later
        // through setOnlineState.
        if(signedIn) platform.signIn();
        else platform.signOut();

        markOptionsDirty();
    }

    public void setWakeLockEnabled(boolean enabled)
    {
        wakeLockEnabled = enabled;
        prefs.putBoolean(WAKE_LOCK_ENABLED_KEY, enabled);
        prefs.flush();
    }

    public void syncSaves(long seed)
    {
        // Sync happens only while signed in; the seed argument is not passed on.
        if (isOnlineEnabled())
        {
            platform.syncSaves();
        }
    }

}
