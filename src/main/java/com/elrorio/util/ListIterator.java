package com.elrorio.util;

import java.util.List;

/**
 * Walks a list by position: {@link #next} moves to the next element and returns it,
 * {@link #value} returns the element at the current position, {@link #setPosition} moves to a position
 * and {@link #reset} moves before the first element.
 */
public class ListIterator {

    private final List list;
    /**
     * -1 means before the first element. List.get throws there, so value() fails until next() or
     * setPosition().
     */
    private int position = -1;

    public ListIterator(List list) {
        Assert.notNull(list);
        this.list = list;
    }

    public void reset() {
        position = -1;
    }

    public boolean hasNext() {
        return position + 1 < list.size();
    }

    public Object next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return list.get(++position);
    }

    public Object value() {
        return list.get(position);
    }

    public void setPosition(int position) {
        // Only an existing index is accepted, so going back before the first element needs
        // reset().
        Assert.inRangeInclusive(position, 0L, list.size() - 1, "");
        this.position = position;
    }
}
