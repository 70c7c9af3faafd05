package com.quatalor;

public class SequenceParticle extends ContentUnit {
    SchemaCollection particleList = new SchemaCollection();
}
