package com.quatalor;

public class ComponentHolder extends SchemaParticle {

    /*package*/ AbstractParticle particleRef;
}
