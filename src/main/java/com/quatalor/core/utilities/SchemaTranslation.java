/*
 * Converts namespaces between the profile schema and the mapping service by removing bracketed
 * array indexes with regular expressions.
 */
package com.quatalor.core.utilities;

/**
 * Translates between the profile schema's namespaces, which index array entries
 * ("AddressDetails.Address[1].Street"), and the mapping service's, which do not
 * ("AddressDetails.Address.Street").
 */
public class SchemaTranslation {

    public static String translateSchemaNamespaceToMiddlewareNamespace(String namespace) {
        // Every index is removed, wherever it appears: "A.B[0].C[12].D" becomes "A.B.C.D".
        return namespace == null ? null : namespace.replaceAll("\\[\\d+\\]", "");
    }

    public static String translateMiddlewareNamespaceToSchemaNamespace(String namespace) {
        // The reverse direction is the identity, so any indexes already removed are not put back.
        return namespace;
    }

    /** The namespace without a trailing array index: "A.Address[1]" gives "A.Address". */
    public static String stripArraySuffix(String namespace) {
        // The $ anchor removes only an index at the very end: "A.Address[1].Street" is left
        // unchanged.
        return namespace == null ? null : namespace.replaceAll("\\[\\d+\\]$", "");
    }
}
