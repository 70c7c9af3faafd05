/*
 * Carries a caller's identity and a string property map for strategies to read. Only the property
 * map is exposed, and it is the caller's own map, kept by reference.
 */
package com.quatalor.featuretoggle;

import java.util.Map;

/**
 * Who asks for a toggle: the user, session and address, and the properties the strategies read
 * ("devkey", "dev_key", "url").
 */
public class UnleashContext {

    private final String userId;
    private final String sessionId;
    private final String remoteAddress;
    private final Map<String, String> properties;

    public UnleashContext(String userId, String sessionId, String remoteAddress, Map<String, String> properties) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.remoteAddress = remoteAddress;
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
