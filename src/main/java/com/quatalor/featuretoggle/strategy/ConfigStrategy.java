/*
 * Extends a strategy with config, which derives a string value from parameters and context.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public interface ConfigStrategy extends Strategy {
    String config(Map<String, String> parameters, UnleashContext context);
}
