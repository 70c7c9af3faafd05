/*
 * Holds one toggle's definition as plain final references: its name, an on/off flag and a list of
 * activation strategies, each a name paired with a string parameter map. Nothing here evaluates
 * the toggle. The list and maps are kept exactly as passed, not copied, so a caller who later
 * changes them changes this toggle too.
 */
package com.quatalor.featuretoggle;

import java.util.List;
import java.util.Map;

/**
 * A toggle as the toggle server defines it: on or off, and the strategies that decide who gets it.
 */
public class FeatureToggle {

    /** A strategy of a toggle: its name and the parameters it is given. */
    public static class ActivationStrategy {
        private final String name;
        private final Map<String, String> parameters;

        public ActivationStrategy(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }
    }

    private final String name;
    private final boolean enabled;
    private final List<ActivationStrategy> strategies;

    public FeatureToggle(String name, boolean enabled, List<ActivationStrategy> strategies) {
        this.name = name;
        this.enabled = enabled;
        this.strategies = strategies;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<ActivationStrategy> getStrategies() {
        return strategies;
    }
}
