/*
 * Implementations receive the user's actions on a form list: focus changes, taps on array rows and
 * long presses on titles, each action except focus changes carrying that row's data object.
 */
package com.quatalor.embedded;

import com.quatalor.browsersdk.model.ExtensionDataObject;

/**
 * Told of the user's actions on a form list's rows.
 */
public interface FillrFormListListener {
    void onFocusChanged();

    void onArrayClicked(ExtensionDataObject element);

    void onTitleLongPress(ExtensionDataObject element);
}
