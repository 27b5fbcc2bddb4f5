package com.belrobex.hoplite.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * utility class providing a thin wrapper around an ordered list of path items, with helper methods
 * for iterating and retrieving.
 */
public class Path<T> {
    /**
     * index is the cursor used by first and next; a new path starts with it on item 0.
     */
    ArrayList<T> items;
    int index;

    public Path() {
        items = new ArrayList<>();
        index = 0;
    }

    /**
     * method used to add items to the wrapped array
     * @param item the item to add
     * @return this object for functional chaining
     */
    public Path<T> add(T item) {
        items.add(item);
        return this;
    }

    /**
     * method used to assign the index value to 0 and return the first object in the array
     * @return the first object in the array
     */
    public T first() {
        // Resets the cursor. An empty path throws IndexOutOfBoundsException from ArrayList.get.
        index = 0;
        return items.get(0);
    }

    /**
     * method for merging two paths
     * @param additions the path whose items are appended to this one
     */
    public void addAll(Path<T> additions){
        // The cursor is not moved, so appended items are reached by continuing next.
        items.addAll(additions.getItems());
    }

    /**
     * method used to return this object's wrapped array
     * @return the list of items in this path
     */
    public List<T> getItems() {
        // This is the path's own list, not a copy, so changes to it change the path.
        return items;
    }

    /**
     * a convenience method used to determine if the array contains any content
     * @return whether this path is empty
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * a convenience method used to return the length of this object's internal array
     * @return the size of this object's internal array
     */
    public int size() {
        return items.size();
    }

    /**
     * used to retrieve the (possibly null) final node in this path.
     * @return the value in the last index of the array, or null if the array is empty
     */
    public T last() {
        if(isEmpty()) return null;
        return items.get(size() -1);
    }


    /**
     * method used during execution to retrieve this path's next object.
     *
     * @return The next object in sequence, null if the path contains no data or if there is no next
     * object.
     */
    public T next() {
        // The cursor moves before reading. For [A, B, C], first gives A, then next gives B, then
        // C, then null. It keeps returning null after that because index keeps growing.
        index++;
        if(index >= size()) return null;
        return items.get(index);
    }
    @Override
    public String toString() {
        String result = "Path[";
        // Every item is followed by ", ", so [A, B] prints as "Path[A, B, ]".
        for(T item : items) result += item.toString() + ", ";
        return result + "]";
    }
    public Path(T initial) {
        items = new ArrayList<>();
        index = 0;
        items.add(initial);
    }
}
