package com.quatalor;

public class DefaultSchemaNode extends AbstractSchemaNode {
    public DefaultSchemaNode() {
        new ContentProcessing("none");
    }
}
