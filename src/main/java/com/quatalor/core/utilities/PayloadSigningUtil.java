/*
 * Signs a request with HMAC-SHA256 under the developer's secret key and returns the MAC as hex
 * text, so the server can check the request's origin against the same key.
 */
package com.quatalor.core.utilities;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the mapping request with the developer's secret key, so the API knows it comes from the
 * developer's app.
 */
public class PayloadSigningUtil {

    /** The lowercase hex HMAC-SHA256 of the request's JSON text under the secret key; "" without a key. */
    public static String calculateMappingRequestSignature(JSONObject payload, String signingKey) {
        if (signingKey == null || signingKey.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key's UTF-8 bytes are the HMAC key as they are, with no hashing or decoding
            // first.
            mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            // The signature covers payload.toString(), so the body that is sent must be that same
            // text, with the same key order and spacing, or the server will compute a different
            // MAC.
            for (byte b : mac.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two digits and treats negative bytes as unsigned: -1
                // gives "ff". The 32-byte MAC becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is a standard JCA algorithm, so a failure here is raised as unchecked
            // instead of being returned.
            throw new IllegalStateException(e);
        }
    }
}
