package com.quatalor;

public abstract class AbstractParticle extends SchemaParticle {
    SchemaCollection elementList = new SchemaCollection();
}
