/*
 * Holds items in an active array and parks queued additions and removals in two pending arrays.
 * The pending changes reach the active array only when firstOfType, isEmpty or iterator calls
 * flush. Queueing never touches the active array.
 */
package com.belrobex.hoplite.engine.managers;

import com.belrobex.hoplite.engine.utility.GameArray;

import java.util.Iterator;

/**
 * Collection that queues additions and removals.
 * <p>
 * Queued changes are applied before the next read.
 */
public class DeferredCollection<T> implements Iterable<T> {

    private final GameArray<T> active;
    private final GameArray<T> pendingAdd;
    private final GameArray<T> pendingRemove;

    public DeferredCollection() {
        active = new GameArray<>(false);
        pendingAdd = new GameArray<>(false);
        pendingRemove = new GameArray<>(false);
    }

    /**
     * Additions are applied before removals, so an item queued both ways in one batch ends up
     * absent.
     */
    private void flush() {
        if (!pendingAdd.isEmpty()) {
            active.addAll(pendingAdd);
            pendingAdd.clear();
        }
        if (!pendingRemove.isEmpty()) {
            active.removeAll(pendingRemove, false);
            pendingRemove.clear();
        }
    }

    public void queueAdd(T item) {
        pendingAdd.add(item);
    }

    public void clear() {
        active.clear();
        pendingAdd.clear();
        pendingRemove.clear();
    }

    /**
     * Flushes first, then returns the first active item whose class is type or a subclass of it,
     * or null.
     */
    public <R extends T> R firstOfType(Class<R> type) {
        flush();
        for (T obj : active) {
            if (type.isAssignableFrom(obj.getClass())) {
                return type.cast(obj);
            }
        }
        return null;
    }

    public void queueRemove(T item) {
        pendingRemove.add(item);
    }

    public boolean isEmpty() {
        flush();
        return active.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // Flushes only when the iterator is created; changes queued during the loop show at the
        // next read.
        flush();
        return active.iterator();
    }
}
