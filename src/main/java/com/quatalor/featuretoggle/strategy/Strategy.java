/*
 * Contract for a named rule that turns a toggle's string parameters, with or without the caller's
 * context, into an on/off decision.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

/**
 * Decides a toggle for a context from the parameters the toggle gives the strategy of this name.
 */
public interface Strategy {
    String getName();

    boolean isEnabled(Map<String, String> parameters);

    boolean isEnabled(Map<String, String> parameters, UnleashContext context);
}
