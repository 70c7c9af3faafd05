/*
 * Builds an ASN.1 sequence that pairs an algorithm object identifier with a parameters value. The
 * static factories fix the identifier and leave the parameters as ASN.1 NULL. Before encoding,
 * validate rejects a missing identifier, and enqueueValues adds the identifier first and the
 * parameters second.
 */
package com.quatalor.browsersdk.tls.asn1.complextypes;

import com.quatalor.browsersdk.tls.asn1.ASN1DefinedSequence;
import com.quatalor.browsersdk.tls.asn1.ASN1Null;
import com.quatalor.browsersdk.tls.asn1.ASN1ObjectId;
import com.quatalor.browsersdk.tls.asn1.ASN1Value;

import java.io.IOException;

public class AlgorithmIdentifier extends ASN1DefinedSequence {

    private ASN1ObjectId algorithm;
    private ASN1Value params;

    public static AlgorithmIdentifier sha1WithRSA() {
        return new AlgorithmIdentifier(ASN1ObjectId.sha1WithRSA());
    }

    public static AlgorithmIdentifier sha256WithRSA() {
        return new AlgorithmIdentifier(ASN1ObjectId.sha256WithRSA());
    }

    public static AlgorithmIdentifier RSA() {
        return new AlgorithmIdentifier(ASN1ObjectId.RSA());
    }

    /**
     * Parameters default to ASN.1 NULL, so a new instance already has both values without calling
     * setParams.
     */
    public AlgorithmIdentifier(ASN1ObjectId algorithm) {
        this.algorithm = algorithm;
        this.params = new ASN1Null();
    }

    public ASN1ObjectId getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(ASN1ObjectId algorithm) {
        this.algorithm = algorithm;
    }

    public ASN1Value getParams() {
        return params;
    }

    /**
     * Null is accepted here; enqueueValues then writes ASN.1 NULL in its place.
     */
    public void setParams(ASN1Value params) {
        this.params = params;
    }

    /**
     * Only the algorithm is required, because a null params value is replaced when enqueued.
     */
    @Override
    protected void validate() throws IOException {
        if (algorithm == null)
            throw new IOException("Can't serialize AlgorithmIdentifier; no algorithm specified!");
    }

    @Override
    protected void enqueueValues() {
        addValue(algorithm);
        // Missing parameters are encoded as ASN.1 NULL
        addValue(params != null ? params : new ASN1Null());
    }

}
