/*
 * Defines the callbacks that ConsumerAPIClientImp fires for a call: start, then data or error,
 * then end, all keyed by the operation id the caller gave.
 */
package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

/**
 * Told of an API call's progress and outcome, on the main thread; a listener that is no longer
 * active (onBeforeAPICallback false) is told nothing.
 */
public interface ConsumerAPIClientListener {
    /**
     * Asked again before every callback, so returning false drops only that one. A listener can
     * therefore miss a call's start and still get its end.
     */
    boolean onBeforeAPICallback();

    void onConsumerAPICallProgressStart(int nCallType, String strMessage);

    void onConsumerAPICallProgressEnd(int nCallType, ConsumerAPIResponse response);

    void onConsumerAPIData(int nOperationId, APIEndpoint endpoint, ModelBase modelData);

    void onConsumerAPIError(int nOperationId, APIEndpoint endpoint, ConsumerClientException exception);

    /**
     * Used for non-fatal problems such as a failed put of the fill_untrained flag, which is sent
     * with log type 0.
     */
    void onConsumerAPILog(int nLogType, String strMessage);
}
