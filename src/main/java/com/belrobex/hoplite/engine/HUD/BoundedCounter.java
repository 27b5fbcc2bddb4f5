/*
 * Keeps an integer between 0 and a non-negative maximum, both held in GuardedInt, and pushes each
 * change to the attached views. Every mutator funnels into setValue, which clamps and then
 * notifies, so views only ever see clamped values. createView builds a numeric counter or an icon
 * bar, chosen by the maximum at the moment it is called.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.managers.Assets;

import java.util.ArrayList;
import java.util.List;

public class BoundedCounter {

    protected GuardedInt current = GuardedInt.of(0);
    protected GuardedInt max = GuardedInt.of(0);
    public String iconName;
    /**
     * Marked transient, so serializers that honor the modifier skip it; init also empties the
     * list.
     */
    transient List<ResizableHudElement> views = new ArrayList<>();
    int initial;
    int capacity;
    private Color tint;
    private String label;

    public BoundedCounter(String label, int initial, int capacity, Color tint) {
        this(initial, capacity);
        this.tint = tint;
        this.label = label;
    }

    protected void attachView(ResizableHudElement view) {
        // A new view is sized to the current state before it starts receiving updates.
        view.resize(current.get(), max.get());
        views.add(view);
    }

    public void reset() {
        setValue(0);
    }

    public Drawable getIcon() {
        return Assets.INSTANCE.getTintedRegion("res_" + label, tint);
    }

    public int getMax() {
        return max.get();
    }

    public ResizableHudElement createView() {
        ResizableHudElement elem;
        // The view type is fixed at this point: a max of 10 gives a numeric ResourceCounter and a
        // max of 5 gives a five-icon IconBar.
        if (max.get() > 8) {
            elem = new ResourceCounter(label, tint);
        } else {
            elem = new IconBar(label, tint, iconName);
        }
        attachView(elem);
        return elem;
    }

    public int getCurrent() {
        return current.get();
    }

    public void add(int value) {
        setValue(current.get() + value);
    }

    public void increaseMax(int value) {
        setMax(max.get() + value);
        setValue(current.get());
    }

    public void fill() {
        setValue(max.get());
    }

    public boolean canAfford(int amount) {
        // An amount passes if it is at most current; for example, current 3 accepts 3 but not 4.
        return amount <= current.get();
    }

    public final boolean isFull() {
        return current.get() == max.get();
    }

    public final boolean isEmpty() {
        return current.get() == 0;
    }

    public void tick() {

    }

    public final void detachView(ResizableHudElement view) {
        views.remove(view);
    }

    public final void init() {
        setRange(initial, capacity);
        views.clear();
    }

    public void setRange(int current, int max) {
        this.max.setRaw(Math.max(0, max));
        setValue(current);
    }

    public void setTint(Color tint) {
        this.tint = tint;
    }

    public void setMax(int max) {
        this.max.setRaw(Math.max(0, max));
        setValue(current.get());
    }

    public void setValue(int value) {
        // For example, with max 5, setValue(7) stores 5 and setValue(-2) stores 0.
        this.current.setRaw(MathUtils.clamp(value, 0, max.get()));
        notifyViews();
    }

    final void notifyViews() {
        for (ResizableHudElement view : views) {
            view.resize(current.get(), max.get());
        }
    }

    public void spend(int amount) {
        setValue(current.get() - amount);
    }

    public BoundedCounter(int initial, int capacity) {
        this.initial = initial;
        this.capacity = capacity;
        init();
    }

    @Override
    public String toString() {
        return label + " (" + current + "/" + max + ")";
    }
}
