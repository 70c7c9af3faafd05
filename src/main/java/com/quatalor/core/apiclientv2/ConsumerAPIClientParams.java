/*
 * Holds one API call's values unchanged from the moment it is queued until the listener is told of
 * its outcome, and the same instance is handed back through the response. For mapping, stats and
 * address calls, the caller's key fills the progress message slot, while place calls use a fixed
 * text.
 */
package com.quatalor.core.apiclientv2;

import org.json.JSONObject;

/**
 * One call to the SDK's API: its endpoint, the caller's id for it, what it says while it runs and
 * the JSON it sends.
 */
public class ConsumerAPIClientParams {

    private final APIEndpoint endpoint;
    /**
     * The mapping id or request id, which the listener uses to match callbacks to the call that
     * caused them.
     */
    private final int operationId;
    private final String progressMessage;
    /**
     * Held by reference and serialised only when the call runs, so the JSONObject must not be
     * changed after the call is started.
     */
    private final JSONObject body;

    public ConsumerAPIClientParams(APIEndpoint endpoint, int operationId, String progressMessage, JSONObject body) {
        this.endpoint = endpoint;
        this.operationId = operationId;
        this.progressMessage = progressMessage;
        this.body = body;
    }

    public APIEndpoint getEndpoint() {
        return endpoint;
    }

    public int getOperationId() {
        return operationId;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public JSONObject getBody() {
        return body;
    }
}
