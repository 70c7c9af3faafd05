package com.quatalor;

public abstract class AbstractTypeDefinition extends AbstractSchemaNode {

    protected AbstractTypeDefinition() {
    }
}
