/*
 * Wraps a page's mapping with two flags: recordClick sets clicked and clears refilled, and refill
 * does the reverse. canRefill is true once after a click or a load start, then false until the
 * next click. Equality and hash look only at the mapping, so caches of equal mappings count as the
 * same in sets and maps whatever their flags.
 */
package com.quatalor.browsersdk.model;

/**
 * The mapping last notified for a page, with what allows it to be filled again: a click on the
 * page or a new load, once each.
 */
public class FillrCachedMapping {

    private FillrMapping mapping;
    private boolean clicked;
    private boolean refilled;

    public FillrCachedMapping(FillrMapping mapping) {
        this.mapping = mapping;
    }

    public FillrMapping getFillrMapping() {
        return mapping;
    }

    public boolean canRefill(boolean loadStarted) {
        // After recordClick, canRefill(false) is true; after refill it is false even with a load
        // started, until another click.
        return !refilled && (clicked || loadStarted);
    }

    public void refill() {
        refilled = true;
        clicked = false;
    }

    public void recordClick() {
        clicked = true;
        refilled = false;
    }

    /** Takes the page's latest mapping and keeps the refill state. */
    public void refreshFlags(FillrMapping latest) {
        // Only the mapping changes; clicked and refilled stay as they were.
        mapping = latest;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FillrCachedMapping && mapping.equals(((FillrCachedMapping) other).mapping);
    }

    @Override
    public int hashCode() {
        return mapping.hashCode();
    }
}
