/*
 * Holds the outcome of one consumer API call, which is either a ModelBase result or a
 * ConsumerClientException, along with the request params and a cache flag.
 */
package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

public class ConsumerAPIResponse {

    private ModelBase mData = null;
    private boolean mFromCache = false;

    private ConsumerClientException mError = null;
    private ConsumerAPIClientParams mParams;

    public ConsumerAPIResponse(ModelBase data, ConsumerAPIClientParams params){
        this.mParams = params;
        this.mData = data;
    }

    public ConsumerAPIResponse(ConsumerClientException error, ConsumerAPIClientParams params){
        this.mError = error;
        this.mParams = params;
    }

    /**
     * Throws the stored error instead of returning data, so an error response never hands its null
     * mData to callers.
     */
    public ModelBase getData() throws ConsumerClientException {
        if(mError != null) {
            throw mError;
        }
        else {
            return mData;
        }
    }

    public boolean getFromCache() {
        return mFromCache;
    }

    public ConsumerAPIClientParams getParams() {
        return mParams;
    }

    /**
     * Neither constructor sets this flag, so it stays false unless this is called.
     */
    public void setFromCache(boolean fromCache) {
        mFromCache = fromCache;
    }
}
