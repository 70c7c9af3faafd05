/*
 * Exposes the adapter's current state so that code styling its rows can tell a fill list from an
 * edit list.
 */
package com.quatalor.browsersdk.adapters;

/**
 * A list adapter of the fill screens, which AdapterPlumbing styles by the state it is in.
 */
public interface FillViewAdapter {

    /** FILL: the list shows a form's fields for a fill; EDIT: the profile's, for editing. */
    enum FillviewAdapterState { FILL, EDIT }

    FillviewAdapterState getFillviewAdapterState();
}
