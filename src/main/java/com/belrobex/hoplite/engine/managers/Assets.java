package com.belrobex.hoplite.engine.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Load and provide image, sound, music and text assets
 * <p>
 * Implemented as Singleton
 */
public enum Assets {
    /**
     * Single shared instance. init must run before findRegion, findRegions, playSound, getText or
     * setLocale, because the atlases, asset manager, bundle and game are null until then.
     */
    INSTANCE;

    static final boolean loggingEnabled = false;
    /**
     * Shared scratch buffer that playSound reuses on every call, so sounds must be played from one
     * thread.
     */
    final StringBuilder pathBuilder;
    private HopliteGame game;
    private AssetManager assetManager;
    private TextureAtlas packedAtlas;
    private TextureAtlas packedSaAtlas;
    private I18NBundle bundle;

    // sound
    private final String soundDir = "sound/";
    private final String soundExtension = ".mp3";

    // music
    private final String musicPath = "music/music.mp3";
    private float musicPosition = 0f;

    Assets() {
        pathBuilder = new StringBuilder(16);  // used in method playSound
    }

    /**
     * Get translated text.
     *
     * @param key   look up this value
     * @param format insert these values into available slots
     * @return translated string specified by key, or the key itself if missing
     */
    public static String getText(String key, Object... format) {
        // Only a missing key falls back to the key itself. Before init, bundle is null and this
        // throws NullPointerException.
        try {
            return INSTANCE.bundle.format(key, format);
        } catch (MissingResourceException mre) {
            return key;
        }
    }

    private TextureRegion getUnknownRegion() {
        return packedAtlas.findRegion("unknown");
    }

    private void loadBundle() {
        HopliteGame copy = this.game;
        if (copy == null) {
            Log2.error("loadBundle with null game");
            return;
        }
        String languageCode = copy.prefs.getString("locale", "");
        setLocale(languageCode, false); // load locale bundle
    }

    private void loadAtlases() {
        assetManager.load("data/packed.atlas", TextureAtlas.class);
        assetManager.load("data/packed_sa.atlas", TextureAtlas.class);
        assetManager.finishLoading();  // blocks until all loaded
        packedAtlas = new TextureAtlas(Gdx.files.internal("data/packed.atlas"));
        packedSaAtlas = new TextureAtlas(Gdx.files.internal("data/packed_sa.atlas"));
    }

    private void loadSounds() {
        final String[] filenames = {            //sound effects
                "step", "hurt", "descend", "pickup", "powerup", "kill3", "die", "portal",   //0..7
                "fleece", "block", "lunge", "stab", "leap", "bash", "throw", "spear_hit",   //8..15
                "follow", "recall", "shoot", "explosion", "beam", "fall", "click", "stalemate" //16..23
        };
        // Paths built here must match the soundDir + name + soundExtension string that playSound
        // passes to get. Every path is loaded before finishLoading and fetched with get after it.
        for (String filename : filenames) {
            final String filePath = soundDir + filename + soundExtension;
            assetManager.load(filePath, Sound.class);
        }
        assetManager.finishLoading();  //blocks until all loaded
        for (String filename : filenames) {
            final String filePath = soundDir + filename + soundExtension;
            assetManager.get(filePath, Sound.class);
        }
    }

    /**
     * Returns early before init. This branches on isLoaded(musicPath) being false, the opposite of
     * pauseMusic. musicPosition starts at 0 and is set only by pauseMusic.
     */
    private void playMusic() {
        if (assetManager == null) return;
        if (!assetManager.isLoaded(musicPath)) {
            assetManager.load(musicPath, Music.class);
            assetManager.finishLoading();
            Music music = assetManager.get(musicPath, Music.class);
            music.setVolume(0.5f);
            music.setLooping(true);
            music.play();
            music.setPosition(musicPosition);
        }
    }

    private void pauseMusic() {
        if (assetManager == null) return;
        if (assetManager.isLoaded(musicPath)) {
            Music music = assetManager.get(musicPath, Music.class);
            musicPosition = music.getPosition();
            music.pause();
            assetManager.unload(musicPath);
        }
    }

    /**
     * clean up assetManager
     */
    public void dispose() {
        assetManager.dispose();
        packedAtlas.dispose();
        packedSaAtlas.dispose();
    }

    /**
     * build a tinted drawable
     *
     * @param regionName name of region
     * @return a drawable tinted with color
     */
    public TintedDrawable getTintedRegion(String regionName, Color color) {
        // In high-res mode the given color is ignored and Color.WHITE is used.
        if(Tile.isHighRes())
            return new TintedDrawable(findRegion(regionName), Color.WHITE);
        else
            return new TintedDrawable(findRegion(regionName), color);
    }

    /**
     * get a drawable tinted with color
     *
     * @param regionName name of region
     * @param color      tint color
     * @return a tinted RegionDrawable
     */
    public TintedDrawable getRegionDrawableTinted(String regionName, Color color) {
        return new TintedDrawable(findRegion(regionName), color);
    }

    // tinted drawable of a square sub-region of the named region
    public Drawable getDrawable(String regionName, Color color) {
        TextureRegion textureRegion = findRegion(regionName);
        textureRegion = new TextureRegion(textureRegion,
                Tile.iconX,
                Tile.iconY,
                Tile.iconSize,
                Tile.iconSize);
        return new TintedDrawable(textureRegion, color);
    }

    /**
     * Create a font for labels.
     *
     * @param size font size in pixels
     */
    public BitmapFont createFont(int size) {
        //scale relative to 8 pixels
        int multi = size / 8;
        FileHandle faceFile = Gdx.files.internal("font/minecraft.fnt");
        FileHandle pages = Gdx.files.internal("font/minecraft_0.png");
        BitmapFont font = new BitmapFont(faceFile, pages, false, true);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // multi comes from integer division: 24 gives 3, 20 gives 2, and any size below 8 gives 0.
        font.getData().setScale(multi);
        return font;
    }

    /**
     * get a region using the region name
     * <p>
     * if no region with the supplied key can be found, return 'unknown'
     *
     * @param regionName index into textures
     * @return requested Texture
     */
    public TextureRegion findRegion(String regionName) {
        // first look up region in packed_sa atlas
        TextureAtlas.AtlasRegion region = packedSaAtlas.findRegion(regionName);
        // packed_sa is used only in high-res mode. Otherwise its result is discarded and only the
        // packed atlas is searched.
        if (region == null||!Tile.isHighRes()) {
            // look up region in packed atlas otherwise
            region = packedAtlas.findRegion(regionName);
        }
        // The region is missing from both atlases, so log it and fall back to the 'unknown' region
        // from packed.
        if (region == null) {
            Log2.info("Manager: Could not load texture: " + regionName);
            return getUnknownRegion();
        } else {
            return region;
        }
    }

    /**
     * get an array of regions using base region name.
     *
     * @param regionName index into textures
     * @return requested Texture or an array containing 'unknown'
     */
    public Array<TextureAtlas.AtlasRegion> findRegions(String regionName) {
        // first look up regions in packed_sa atlas
        Array<TextureAtlas.AtlasRegion> regions = packedSaAtlas.findRegions(regionName);
        // Only regions taken from the packed atlas are cropped to 15x16. High-res regions
        // from packed_sa are returned as found.
        if (regions.size == 0 || !Tile.isHighRes()) {
            regions = packedAtlas.findRegions(regionName);
            for (TextureRegion tr : regions) {
                tr.setRegionHeight(16);
                tr.setRegionWidth(15);
            }
        }
        // An empty result falls back to packed's 'unknown' regions instead of returning an empty
        // array.
        if (regions.size == 0) {
            Log2.info("Manager: Could not load textures: " + regionName);
            return packedAtlas.findRegions("unknown");
        } else {
            return regions;
        }
    }

    /**
     * initialize assetManager
     *
     * @param game instance of main game class
     */
    public void init(HopliteGame game) {
        // game must be set before loadBundle, which reads prefs through it. Atlases load first so
        // findRegion works once init returns.
        this.game = game;
        assetManager = new AssetManager();
        loadAtlases();
        loadSounds();
        loadBundle();
    }


    /**
     * play a sound
     * <p>
     * Do nothing if sound is turned off in settings.
     *
     * @param filename name of file under sound/ and without path extension
     */
    public void playSound(String filename) {
        HopliteGame copy = this.game;
        if (copy != null) {
            if (copy.getSoundEnabled()) {
                pathBuilder.delete(0, pathBuilder.length());
                pathBuilder.append(soundDir);
                pathBuilder.append(filename);
                pathBuilder.append(soundExtension);
                // Any GdxRuntimeException from the lookup or from playback is ignored, so a
                // failing sound is silently skipped.
                try {
                    Sound sound = assetManager.get(pathBuilder.toString(), Sound.class);
                    sound.play(1.0f);
                } catch (GdxRuntimeException e) {
                }
            }
        }
    }

    public void setLocale(String languageCode, boolean forceLoadLocale) {
        if (languageCode == null)
            languageCode = "";
        Locale targetLocale;
        if (languageCode.equals("")) {
            //use system default which may or may not be en
            Log2.info("using default locale");
            targetLocale = Locale.getDefault();
        } else {
            Log2.info("setLocale: " + languageCode);
            // A code with an underscore is split into language and country: "pt_BR" becomes
            // Locale("pt", "BR"), and any parts after the second are ignored.
            if (!languageCode.contains("_")) {
                targetLocale = new Locale(languageCode);
            } else {
                String[] parts = languageCode.split("_");
                targetLocale = new Locale(parts[0], parts[1]);
            }
        }
        // always use root locale for en
        if (targetLocale.getLanguage().equals("en")) {
            Log2.info("targetCode = en.  using root Locale");
            // Mapping en to ROOT selects the base i18n/bundle file instead of a language-specific
            // variant.
            targetLocale = Locale.ROOT;
        }

        // load bundle
        FileHandle baseFileHandle = Gdx.files.internal("i18n/bundle");
        bundle = I18NBundle.createBundle(baseFileHandle, targetLocale);

        // log requested and found locales
        Locale foundLocale = bundle.getLocale();
        String foundCode = foundLocale.toString();
        Log2.info("targetLocale = " + targetLocale.toString());
        Log2.info("foundLocale = " + foundLocale.toString());

        // When forced, the given code is saved as is, with null saved as "". Otherwise the found
        // locale is saved only if no code was given.
        if (!forceLoadLocale) {
            // unless forced, only store the found locale when no code was given
            if (languageCode.equals("") && !foundCode.equals("")) {
                languageCode = foundCode;
            } else {
                languageCode = null;
            }
        }

        if (languageCode != null) {
            game.prefs.putString("locale", languageCode);
            game.prefs.flush();
        }
    }

    public void updateMusic() {
        // Music plays only when it is enabled and the game is not paused. With no game, or in any
        // other state, it is paused.
        if (game != null && game.getMusicEnabled() && !game.isPaused())
            playMusic();
        else
            pauseMusic();
    }
}
