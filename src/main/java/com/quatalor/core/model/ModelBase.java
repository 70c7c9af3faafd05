/*
 * Abstract base for the SDK's models, which Android can parcel. isValid hands the check to the
 * subclass's onValidate, so each concrete model implements that, getDisplayName, and Parcelable's
 * methods.
 */
package com.quatalor.core.model;

import android.os.Parcelable;

/**
 * Base of the SDK's parcelable models: each names itself for display and validates its content.
 */
public abstract class ModelBase implements Parcelable {

    public abstract String getDisplayName();

    public boolean isValid() {
        return onValidate();
    }

    protected abstract boolean onValidate();
}
