/*
 * A no-argument callback signalling that a fresh fetch of toggles completed.
 */
package com.quatalor.featuretoggle.repository;

/**
 * Told each time the toggles have been fetched anew.
 */
public interface FeatureToggleListener {
    void onTogglesUpdated();
}
