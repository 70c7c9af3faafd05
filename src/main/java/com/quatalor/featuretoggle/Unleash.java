/*
 * Declares feature toggle lookups: boolean checks that take an optional UnleashContext and default
 * value, a string config lookup, toggle names and definitions, a listener to register, a text dump
 * of the toggles, and a refresh call that takes an Android Context.
 */
package com.quatalor.featuretoggle;

import android.content.Context;

import com.quatalor.featuretoggle.repository.FeatureToggleListener;

import java.util.List;

public interface Unleash {
    boolean isEnabled(String toggleName);
    boolean isEnabled(String toggleName, UnleashContext context);
    boolean isEnabled(String toggleName, boolean defaultSetting);
    boolean isEnabled(String toggleName, UnleashContext context, boolean defaultSetting);
    String configFor(String toggleName, UnleashContext context, String defaultConfigSetting);
    List<String> getFeatureToggleNames();
    FeatureToggle getFeatureToggleDefinition(String toggleName);
    void setFeatureToggleListener(FeatureToggleListener featureToggleListener);
    String getToggleCollectionAsStringOutput();
    void refreshToggles(Context context);
}
