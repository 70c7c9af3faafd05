/*
 * Immutable settings for a feature-toggle client, built only through the nested Builder: server
 * address, application and instance names, fetch interval, local copy file name, and whether the
 * first fetch is synchronous. The private constructor copies each builder field once, so builder
 * calls made after build() never change a config already built. The metrics methods are accepted
 * for chaining but store nothing.
 */
package com.quatalor.featuretoggle.util;

/**
 * How DefaultUnleash reaches the toggle server and keeps its copy of the toggles.
 */
public class UnleashConfig {

    private final String unleashAPI;
    private final String appName;
    private final String instanceId;
    private final long fetchTogglesInterval;
    private final String localCopyFileName;
    private final boolean synchronousFetchOnInitialisation;

    private UnleashConfig(Builder builder) {
        unleashAPI = builder.unleashAPI;
        appName = builder.appName;
        instanceId = builder.instanceId;
        fetchTogglesInterval = builder.fetchTogglesInterval;
        localCopyFileName = builder.localCopyFileName;
        synchronousFetchOnInitialisation = builder.synchronousFetchOnInitialisation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUnleashAPI() {
        return unleashAPI;
    }

    public String getAppName() {
        return appName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** Seconds between fetches of the toggles. */
    public long getFetchTogglesInterval() {
        return fetchTogglesInterval;
    }

    public String getLocalCopyFileName() {
        return localCopyFileName;
    }

    public boolean isSynchronousFetchOnInitialisation() {
        return synchronousFetchOnInitialisation;
    }

    public static class Builder {
        /**
         * unleashAPI, appName and instanceId stay null unless set, and build() does not check
         * them.
         */
        private String unleashAPI;
        private String appName;
        private String instanceId;
        /**
         * Defaults to 10 seconds when never set. No bound is checked, so zero or negative values
         * pass through as given.
         */
        private long fetchTogglesInterval = 10;
        /**
         * Default name of the local copy file; calling localCopyFileName(null) replaces it with
         * null.
         */
        private String localCopyFileName = "unleash_features.json";
        /**
         * Defaults to false unless synchronousFetchOnInitialisation(true) is called.
         */
        private boolean synchronousFetchOnInitialisation;

        public Builder unleashAPI(String unleashAPI) {
            this.unleashAPI = unleashAPI;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder fetchTogglesInterval(long seconds) {
            this.fetchTogglesInterval = seconds;
            return this;
        }

        /** Metrics are not sent: the interval is taken and unused. */
        public Builder sendMetricsInterval(long seconds) {
            return this;
        }

        public Builder localCopyFileName(String localCopyFileName) {
            this.localCopyFileName = localCopyFileName;
            return this;
        }

        /** Metrics are never sent. */
        public Builder disableMetrics() {
            return this;
        }

        public Builder synchronousFetchOnInitialisation(boolean synchronous) {
            this.synchronousFetchOnInitialisation = synchronous;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can yield
         * several configs.
         */
        public UnleashConfig build() {
            return new UnleashConfig(this);
        }
    }
}
