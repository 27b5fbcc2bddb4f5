package com.belrobex.hoplite.engine.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Handle font loading and symbols
 */
public enum SymbolManager {
    INSTANCE;

    public ObjectMap<String, Character> symbols;

    SymbolManager() {
        symbols = new ObjectMap<>();
        symbols.put("dot", '·');
        symbols.put("inf", '∞');
        symbols.put("mult", '×');
    }

    /**
     * scale is used as the x and y scale factor, not a pixel size: 2 draws each glyph at twice
     * the size set in the .fnt file.
     */
    public BitmapFont loadFont(int scale) {
        FileHandle fileHandle = Gdx.files.internal("font/minecraftia.fnt");
        BitmapFont font = new BitmapFont(fileHandle);
        font.getData().setScale(scale, scale);
        font.setUseIntegerPositions(true);
        return font;
    }

    public String getSymbol(String name) {
        return String.valueOf(symbols.get(name));
    }
}
