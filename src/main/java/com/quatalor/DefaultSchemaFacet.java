package com.quatalor;

public class DefaultSchemaFacet extends SchemaParticle {
    public DefaultSchemaFacet() {
        new ContentProcessing("none");
    }
}
