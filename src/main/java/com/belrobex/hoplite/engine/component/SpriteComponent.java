/*
 * Animates and tints one libGDX sprite for an entity. A sprite name is resolved to atlas frames,
 * and an animation mode is picked from the frame count unless one was already set. Each draw call
 * advances the frame and the pulse before drawing. The tint combines a base colour, a pulse factor
 * and an optional overlay, and is recomputed whenever one of them changes. Single-play modes set
 * the world's blocked flag while running and hide the sprite when done, and low-res mode crops
 * every frame to 15x16.
 */
package com.belrobex.hoplite.engine.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.utility.ColorUtil;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.utility.TintedDrawable;
import com.belrobex.hoplite.engine.world.World;

public class SpriteComponent {

    /**
     * These values match the ordinals of AnimationMode, from UNSET at 0 to RANDOM_STATIC at 8.
     */
    public static final int MODE_UNSET = 0;
    public static final int MODE_NONE = 1;

    public static final int MODE_LOOP = 2;

    public static final int MODE_PINGPONG = 3;


    public static final int MODE_PINGPONG_DWELL = 4;
    public static final int MODE_SINGLE_PLAY = 5;

    public static final int MODE_DELAYED_SINGLE_PLAY = 6;

    public static final int MODE_RANDOM = 7;
    public static final int MODE_RANDOM_STATIC = 8;
    public String spriteName;
    public float positionX;
    public float positionY;
    protected transient TextureRegion currentRegion;
    transient Array<TextureAtlas.AtlasRegion> frames;
    public int layer = 1;
    public boolean visible = true;
    /**
     * While true, draw still advances the animation but skips drawing the sprite.
     */
    public boolean holding = false;
    public boolean pinned = false;
    public transient Sprite sprite = new Sprite();
    public boolean highlighted = false;
    public boolean flipped = false;
    public boolean flippedY = false;
    AnimationMode animationMode = AnimationMode.UNSET;
    int frameIndex = 0;
    int frameCount = 0;
    /**
     * Seconds elapsed in the time-based modes, reset to 0 by setModeAndDuration for the sequential
     * modes.
     */
    float animationTime = 0.0f;
    float frameDuration = 0.1f;
    float holdTime = 0.0f;
    boolean mirrored = false;
    PulseMode pulseMode = PulseMode.STATIC;
    Color baseColor = Color.WHITE;
    Color tintColor = new Color(baseColor);
    Color overlayColor = null;
    /**
     * pulseAlpha stays between pulseMin and 1; FLICKER moves it by up to half of pulseJitter per
     * call, and PULSE by pulseStep per call.
     */
    float pulseMin = .7f;
    float pulseAlpha = 1f;
    float pulseJitter = .1f;
    float pulseStep = .01f;
    boolean pulseFadingIn = false;

    public SpriteComponent() {
        if (Tile.isHighRes()) {
            sprite.setOrigin(16f, 14f);
            sprite.setSize(32f, 38f);
        } else {
            sprite.setOrigin(7.5f, 7.5f);
            sprite.setSize(15f, 16f);
        }
    }

    private void applyRegion(TextureRegion region) {
        currentRegion = region;
        if (Tile.isHighRes()) {
            sprite.setRegion(region);
        } else {
            // Low res crops the region to its top-left 15x16 pixels, matching getRegion.
            sprite.setRegion(region, 0, 0, 15, 16);
        }
        // setRegion resets the texture coordinates, so the stored flip flags are reapplied each
        // time.
        sprite.flip(flipped, flippedY);
    }

    public void setPosition(float x, float y) {
        // NaN coordinates are logged and ignored, leaving the previous position in place.
        if (Float.isNaN(x) || Float.isNaN(y)) {
            Log2.error(this, "location set to NaN");
            return;
        }
        positionX = x;
        positionY = y;
        // Places the sprite so its origin lands on (x, y). With the low-res origin of 7.5, x = 100
        // puts the sprite's corner at 92.5.
        sprite.setPosition(x - sprite.getOriginX(), y - sprite.getOriginY());
    }

    public void advanceAnimation(float delta) {
        // A value of -1 means the mode chose no frame, so the region is left as is.
        int newIndex = -1;
        switch (animationMode) {
            case NONE:
                break;
            case SINGLE_PLAY:
                animationTime += delta;
                // For example, 0.04 s frames at 0.13 s elapsed give frame 3. Past the last frame,
                // the current index is kept and the sprite is hidden.
                newIndex = (int) (animationTime / frameDuration);
                if (newIndex >= frameCount) {
                    newIndex = frameIndex;
                    hide();
                } else {
                    // Each call while frames remain sets the world's blocked flag.
                    World.get().blocked = true;
                }
                break;
            case PINGPONG:
                animationTime += delta;
                // The cycle has 2n-2 steps, so 4 frames give 0,1,2,3,2,1. It needs at least two
                // frames, because one frame makes the modulus zero.
                newIndex = (int) (animationTime / frameDuration) % (frameCount * 2 - 2);
                if (newIndex >= frameCount) {
                    newIndex = frameCount * 2 - 2 - newIndex;
                }
                break;
            case LOOP:
                animationTime += delta;
                newIndex = (int) (animationTime / frameDuration) % frameCount;
                break;
            case PINGPONG_DWELL:
                animationTime += delta;
                // The cycle has 2n steps, so the end frames show twice: 3 frames give 0,1,2,2,1,0.
                newIndex = (int) (animationTime / frameDuration) % (frameCount * 2);
                if (newIndex >= frameCount) {
                    newIndex = (frameCount - 1) - (newIndex - frameCount);
                }
                break;
            case DELAYED_SINGLE_PLAY:
                // Counts the hold down per call, then switches to SINGLE_PLAY. animationTime is
                // not advanced while holding, so the single play starts from where
                // setModeAndDuration left it, at 0.
                holdTime -= delta;
                if (holdTime < 0) {
                    holding = false;
                    animationMode = AnimationMode.SINGLE_PLAY;
                }
                World.get().blocked = true;
                break;
            case RANDOM:
                // random(frameDuration) falls below delta with a chance of delta/frameDuration, so
                // on average there is one step per frameDuration seconds. Each step moves to the
                // next frame in order and wraps around.
                if (MathUtils.random(frameDuration) < delta) {
                    frameIndex = (frameIndex + 1) % frameCount;
                    applyRegion(frames.get(frameIndex));
                }
                break;
            case UNSET:
            default:
                break;
        }

        // Regions are reapplied only when the index changes, which avoids a setRegion and flip on
        // every frame.
        if (newIndex >= 0 && newIndex != frameIndex) {
            frameIndex = newIndex;
            applyRegion(frames.get(frameIndex));
        }

        switch (pulseMode) {
            case STATIC:
                break;
            case FLICKER:
                // A random walk that, with the default jitter, adds a value in [-0.05, 0.05) and
                // is then clamped to [0.7, 1].
                pulseAlpha += MathUtils.random(pulseJitter) - pulseJitter * 0.5f;
                pulseAlpha = MathUtils.clamp(pulseAlpha, pulseMin, 1.0f);
                applyTint();
                break;
            case PULSE:
                // A triangle wave between pulseMin and 1, stepped per call rather than by delta;
                // the defaults take about 30 calls each way.
                if (pulseFadingIn) {
                    pulseAlpha += pulseStep;
                    if (pulseAlpha >= 1f) {
                        pulseAlpha = 1f;
                        pulseFadingIn = false;
                    }
                } else {
                    pulseAlpha -= pulseStep;
                    if (pulseAlpha <= pulseMin) {
                        pulseAlpha = pulseMin;
                        pulseFadingIn = true;
                    }
                }
                applyTint();
                break;
            default:
                break;
        }
    }

    public void renderTo(TintedDrawable d) {
        d.set(sprite.getColor(), currentRegion, false);
    }

    /**
     * Fields r, g and b are scaled by pulseAlpha, and also by the overlay when one is set. a is
     * copied from baseColor unscaled.
     */
    void applyTint() {
        if (overlayColor != null) {
            tintColor.r = baseColor.r * pulseAlpha * overlayColor.r;
            tintColor.g = baseColor.g * pulseAlpha * overlayColor.g;
            tintColor.b = baseColor.b * pulseAlpha * overlayColor.b;
        } else {
            tintColor.r = baseColor.r * pulseAlpha;
            tintColor.g = baseColor.g * pulseAlpha;
            tintColor.b = baseColor.b * pulseAlpha;
        }
        tintColor.a = baseColor.a;
        sprite.setColor(tintColor);
    }

    public void hide() {
        visible = false;
    }

    public Color getColor() {
        return sprite.getColor();
    }

    public Drawable getDrawable() {
        // Null until setAnimation has applied a first frame.
        if (currentRegion == null) {
            return null;
        }
        return new TintedDrawable(getRegion(), getColor());
    }

    public TextureRegion getRegion() {
        // Needs a current region, and each call returns a new TextureRegion, cropped to 15x16 in
        // low res.
        if (Tile.isHighRes()) {
            return new TextureRegion(currentRegion);
        } else {
            return new TextureRegion(currentRegion, 0, 0, 15, 16);
        }
    }

    public String getSpriteName() {
        return spriteName;
    }

    public boolean isVisible() {
        // Read as (visible and (pinned or SINGLE_PLAY)) or holding, so a holding sprite counts as
        // visible even when hidden.
        return visible && (pinned || animationMode == AnimationMode.SINGLE_PLAY) || holding;
    }

    public void setSizeAndOrigin(int w, int h, int ox, int oy) {
        sprite.setSize(w, h);
        sprite.setOrigin(ox, oy);
    }

    public void draw(SpriteBatch batch, float delta) {
        // Hidden sprites also stop advancing, so a finished single play stays on its last frame.
        if (visible) {
            advanceAnimation(delta);
            if (!holding) {
                sprite.draw(batch);
            }
        }
    }

    public void drawStatic(SpriteBatch batch) {
        // Draws without checking visible and without advancing the animation.
        sprite.draw(batch);
    }

    public void reload() {
        if (spriteName == null) return;
        // Mode, frame duration and visible are saved because setSprite resets visible to true and
        // the random modes force an 8 s duration. setModeAndDuration then restarts the sequential
        // modes from frame 0.
        AnimationMode m = animationMode;
        float d = frameDuration;
        boolean v = visible;
        setLayer(layer);
        setSprite(spriteName);
        setBaseColor(baseColor);
        setModeAndDuration(m, d);
        // setPulseMode also resets pulseAlpha to 1.
        setPulseMode(pulseMode);
        visible = v;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setLayerAndSprite(int layer, String spriteName) {
        setLayer(layer);
        setSprite(spriteName);
    }

    public void setLayerSpriteTint(int layer, String spriteName, Color baseColor) {
        setLayer(layer);
        setBaseColor(baseColor);
        setSprite(spriteName);
    }

    public void setBaseColor(Color baseColor) {
        // In high-res, colours whose alpha is above 0.999 are replaced by Color.WHITE.
        this.baseColor = (Tile.isHighRes() && baseColor.a > 0.999f) ? Color.WHITE : baseColor;
        applyTint();
    }

    public void setFrames(Array<TextureAtlas.AtlasRegion> frames) {
        AnimationMode mode = animationMode;
        // A mode is chosen here only when none is set: 1 frame gives NONE, 2 give RANDOM, and 3 or
        // more give PINGPONG. A mode set earlier is kept.
        if (mode == AnimationMode.UNSET) {
            if (frames.size == 1)
                mode = AnimationMode.NONE;
            else if (frames.size == 2)
                mode = AnimationMode.RANDOM;
            else
                mode = AnimationMode.PINGPONG;
        }
        setAnimation(frames, mode);
    }

    public void setAnimation(Array<TextureAtlas.AtlasRegion> frames, AnimationMode animationMode) {
        // Makes the sprite visible again, undoing hide.
        this.visible = true;
        this.frames = frames;
        this.animationMode = animationMode;
        this.frameCount = frames.size;
        if (frameCount == 0 && animationMode != AnimationMode.NONE) {
            throw new IllegalArgumentException("frame count cannot be 0 with animation mode " + animationMode);
        }
        switch (animationMode) {
            case RANDOM:
            case RANDOM_STATIC:
                // Random modes start on a random frame from 0 to frameCount-1 inclusive and use 8
                // s as frameDuration.
                frameIndex = MathUtils.random(frameCount - 1);
                frameDuration = 8f;
                break;
            default:
                frameIndex = 0;
                break;
        }
        applyRegion(frames.get(frameIndex));
    }

    public void setSprite(String spriteName) {
        // A null name only hides the sprite; the previous name and frames stay.
        if (spriteName == null) {
            hide();
            return;
        }
        this.spriteName = spriteName;
        Array<TextureAtlas.AtlasRegion> regions = Assets.INSTANCE.findRegions(spriteName);
        setFrames(regions);
    }

    public void setSpriteAndColor(String spriteName, Color baseColor) {
        setBaseColor(baseColor);
        setSprite(spriteName);
    }

    public void setAlpha(float alpha) {
        // Sets alpha on both tintColor and the sprite's colour. The next applyTint replaces it with
        // baseColor.a.
        tintColor.a = alpha;
        Color c = sprite.getColor();
        c.a = alpha;
        sprite.setColor(c);
    }

    public void setAnimationMode(AnimationMode mode) {
        if (mode == AnimationMode.RANDOM) {
            // RANDOM gets 2 s, so its frames change about every 2 s on average; the other modes
            // get 0.1 s.
            setModeAndDuration(mode, 2.0f);
        } else {
            setModeAndDuration(mode, 0.1f);
        }
    }

    public void setModeAndDuration(AnimationMode mode, float frameDuration) {
        // Zero is rejected because the time-based modes divide by frameDuration.
        if (frameDuration == 0) throw new IllegalArgumentException("frameDuration cannot be 0");
        this.animationMode = mode;
        this.frameDuration = frameDuration;
        // Sequential modes restart at frame 0 with no elapsed time, while random modes pick a new
        // frame only once frames are loaded.
        switch (animationMode) {
            case NONE:
            case LOOP:
            case PINGPONG:
            case PINGPONG_DWELL:
            case SINGLE_PLAY:
            case DELAYED_SINGLE_PLAY:
                frameIndex = 0;
                animationTime = 0;
                break;
            case RANDOM:
            case RANDOM_STATIC:
                if (frameCount > 0) frameIndex = MathUtils.random(frameCount - 1);
                break;
            case UNSET:
                throw new IllegalArgumentException("Cannot set animationMode to unset");
        }
        if (currentRegion != null) applyRegion(currentRegion);
    }

    public void setPulseMode(PulseMode pulseMode2) {
        pulseMode = pulseMode2;
        pulseAlpha = 1f;
        applyTint();
    }

    public void holdFor(float holdTime) {
        // advanceAnimation counts this down only in DELAYED_SINGLE_PLAY; in the other modes it
        // never clears holding.
        this.holdTime = holdTime;
        holding = true;
    }

    public void setFlipped(boolean flip) {
        // Sprite.flip toggles, so it is called only when the requested state differs from the
        // stored one.
        if (flip != flipped) {
            sprite.flip(true, false);
            flipped = !flipped;
        }
    }

    public void setOverlay(Color c) {
        if (c != null) {
            // The overlay is derived from c and a 0.1 gray through c.add. Null removes it, and in
            // both cases the tint is recomputed.
            overlayColor = c.add(ColorUtil.gray(0.1f));
        } else {
            overlayColor = null;
        }
        applyTint();
    }

    public enum AnimationMode {
        UNSET, NONE, LOOP, PINGPONG, PINGPONG_DWELL, SINGLE_PLAY, DELAYED_SINGLE_PLAY, RANDOM, RANDOM_STATIC
    }

    public enum PulseMode {
        /**
         * STATIC leaves the tint alone, while FLICKER and PULSE vary pulseAlpha on each animation
         * step.
         */
        STATIC, FLICKER, PULSE
    }
}
