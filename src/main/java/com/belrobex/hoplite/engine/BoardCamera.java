/*
 * Maps the hex board onto a libGDX orthographic camera. resize picks the tile size mode and the
 * view size from the screen area. recalculateBounds measures the tiles' pixel extents plus a
 * margin, and updateBounds turns those extents into the range the camera target may take.
 * setTarget clamps a requested point into that range, and update eases the camera toward it each
 * frame. The pick methods turn screen or unprojected points into tiles through the world level.
 * Until resize runs, the view fields stay zero and only the 1x1 camera from the constructor
 * exists.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.component.SpriteComponent;
import com.belrobex.hoplite.engine.entity.Entity;
import com.belrobex.hoplite.engine.tile.Tile;
import com.belrobex.hoplite.engine.world.HexBoard;
import com.belrobex.hoplite.engine.world.World;

/**
 * Works on the screen object, not to be confused with HexBoard or TilePathfinder. A non-static class
 */

public class BoardCamera {
    static final boolean DEBUG = false;

    /**
     * Returns Hud's image scale and divides the bounds by it, so a scale of 2 turns an 800-wide
     * rectangle into a viewWidth of 400 world units.
     */
    public int resize(int width, int height, Rectangle boundsD2) {


        Tile.setLargeMode(false);
        int imageScale = Hud.imageScale;

        // Large tiles are turned on only when the whole board fits inside the bounds at this
        // scale. The board is measured with the current column and row counts, each spacing
        // widened by 6, using spacing values read after large mode was switched off above.
        if (HopliteGame.getInstance().getSaTiles()) {
            int width1 = ((columnCount - 1) * (Tile.spacingX + 6) + Tile.tileWidth + 6) * imageScale;
            int height1 = rowCount * imageScale * (Tile.spacingY + 6);
            if (width1 <= (int) boundsD2.getWidth() &&
                    height1 <= (int) boundsD2.getHeight()) {
                Tile.setLargeMode(true);
            }
        }

        viewX = boundsD2.getX() / imageScale;
        viewY = boundsD2.getY() / imageScale;
        viewWidth = boundsD2.getWidth() / imageScale;
        viewHeight = boundsD2.getHeight() / imageScale;

        // These values read Tile.spacingX after the large-mode choice, so they follow the chosen
        // tile size.
        originOffset = Tile.spacingX;
        centerX = originOffset + viewWidth / 2;
        centerY = originOffset + viewHeight / 2;

        // Determine the number of columns and rows
        visibleColumns = (int) viewWidth / Tile.spacingX;
        visibleRows = (int) viewHeight / Tile.spacingY;

        // The camera is rebuilt at the screen size divided by the scale, using integer division.
        // It is centred by recalculateBounds before the world refreshes its tiles.
        camera = new OrthographicCamera(width / imageScale, height / imageScale);
        recalculateBounds(true);
        world.updateTiles();

        return imageScale;
    }

    /**
     * Fit the camera to the measured dimensions of the board
     *
     * @param resizing
     */
    public void recalculateBounds(boolean resizing) {
        if (camera == null)
            return;

        // The first tile replaces these start values; with no tiles they remain, and the bounds
        // come out inverted.
        float MAX_X = -99999;
        float MAX_Y = -99999;
        float MIN_X = 99999;
        float MIN_Y = 99999;
        for (Tile t : HexBoard.allTiles) {
            float x = t.getPixelX();
            MIN_X = Math.min(x, MIN_X);
            MAX_X = Math.max(x, MAX_X);
            float y = t.getPixelY();
            MIN_Y = Math.min(y, MIN_Y);
            MAX_Y = Math.max(y, MAX_Y);
        }
        worldMinX = MIN_X;
        worldMaxX = MAX_X;
        worldMinY = MIN_Y;
        worldMaxY = MAX_Y;

        // The horizontal margins are 0.62 and 0.6 of a column spacing and are rounded to whole
        // pixels; for example, spacingX 20 and MIN_X 100 give round(87.6) = 88. Vertically, one
        // row spacing is always added below, and half a row is added above only when not resizing.
        this.resizing = resizing;
        worldMinX = Math.round(MIN_X - Tile.spacingX * .62f) ;
        worldMaxX = Math.round(MAX_X + Tile.spacingX * .6f);
        if (resizing) {
            worldMinY -= Tile.spacingY * 1f;
        } else {
            worldMinY -= Tile.spacingY * 1f;
            worldMaxY += Tile.spacingY * .5f;
 
        }
        updateBounds();
    }

    /**
     * Work out the range the camera target may move in from the world bounds and the view size
     */
    private void updateBounds() {
        // When resizing, or when the world is narrower than the view, minX equals maxX at the
        // world centre, so the camera can sit only there. Otherwise the range keeps the view
        // inside the world: bounds 0..1000 with viewWidth 400 give 200..800.
        float worldWidth = worldMaxX - worldMinX;
        if (!resizing && worldWidth >= viewWidth) {
            minX = worldMinX + viewWidth / 2;
            maxX = worldMaxX - viewWidth / 2;
        } else {
            // Keep the camera fixed on the horizontal center of the world
            minX = maxX = worldWidth / 2 + worldMinX;
        }
        float worldHeight = worldMaxY - worldMinY;
        if (!resizing && worldHeight >= viewHeight) {
            minY = worldMinY + viewHeight / 2;
            maxY = worldMaxY - viewHeight / 2;
        } else {
            // Keep the camera fixed on the vertical center of the world
            minY = maxY = worldHeight / 2 + worldMinY;
        }

        // Target (0,0) is clamped into the new range, and updateCamera jumps there at once without
        // easing.
        setTarget(0, 0);
        updateCamera();
    }

    public void setEnabled(boolean enabled) {
        // Does nothing

    }


    float worldMinX;
    float worldMaxX;
    float worldMinY;
    float worldMaxY;


    /**
     * The camera point and the point update eases toward; moving stays true until they meet.
     */
    float cameraX, cameraY;
    float targetX, targetY;

    boolean moving;


    public float viewWidth;
    public float viewHeight;
    public float viewX;
    public float viewY;
    float centerX;
    float centerY;
    float minX;
    float maxX;
    float minY;
    float maxY;

    int visibleColumns;
    int visibleRows;

    boolean resizing;

    float originOffset;
    Vector3 tmpVector = new Vector3();

    World world;

    /**
     * Used only by the large-mode fit check in resize.
     */
    int columnCount = 9;
    int rowCount = 11;

    private OrthographicCamera camera;

    public Matrix4 getProjection() {
        return camera.combined;
    }

    public BoardCamera(World world) {
        this.world = world;
        camera = new OrthographicCamera(1, 1);
    }

    public Tile pickTile(float screenX, float screenY) {
        return pickTileAt(screenX, screenY, false);
    }

    /**
     * The camera position is added to the point. For non-staggered tiles the point is also shifted
     * by minus two tile heights in x and plus one tile height in y before the level lookup.
     */
    public Tile pickTileAt(float screenX, float screenY, boolean includeVoids) {
        float x, y;
        if (Tile.staggered) {
            x = screenX + cameraX;
            y = screenY + cameraY;
        } else {
            x = screenX + cameraX - Tile.tileHeight * 2;
            y = screenY + cameraY + Tile.tileHeight;
        }
        return world.level.tileAtPoint(x, y,includeVoids);
    }


    public Tile pickScreenTile(float screenX, float screenY) {
        return pickScreenTileAt(screenX, screenY,false);
    }

    /**
     * The shared tmpVector is overwritten on each call, so its result is valid only until the next
     * pick.
     */
    public Tile pickScreenTileAt(float screenX, float screenY, boolean includeVoids) {
        tmpVector.set(screenX, screenY, 0);
        unprojectVector(tmpVector);
        return pickTileAt(tmpVector.x, tmpVector.y,includeVoids);
    }

    public void updateCamera() {
        // Snaps straight to the target and clears moving, so update has nothing left to ease.
        cameraX = targetX;
        cameraY = targetY;
        moving = false;
        camera.position.set(cameraX + 0.00001f, cameraY + 0.00001f, 0);
        camera.update(false);
    }

    public void setTarget(float x, float y) {
        this.targetX = MathUtils.clamp(x, minX, maxX);
        this.targetY = MathUtils.clamp(y, minY, maxY);
        moving = true;
    }

    public void focusEntity(Entity entity) {
        SpriteComponent spriteComp = entity.graphic;
        setTarget(spriteComp.positionX, spriteComp.positionY);
    }

    public void focusTile(Tile tile) {
        setTarget(tile.getPixelX(), tile.getPixelY());
    }


    public void unproject(Vector3 vector) {
        unprojectVector(vector);
    }

    public void unprojectVector(Vector3 vector) {
        camera.unproject(vector);
    }

    public void update(float timeDelta) {
        if (moving) {
            //Modify x and y independently
            cameraX = cameraX + timeDelta * 4 * (targetX - cameraX);
            cameraY = cameraY + timeDelta * 4 * (targetY - cameraY);
            if (Math.abs(cameraX - targetX) < 2 && Math.abs(cameraY - targetY) < 2) {
                moving = false;
            }
            camera.position.set(cameraX + 0.00001f, cameraY + 0.00001f, 0);
            camera.update(false);
        }
    }
}
