package com.quatalor;

public class AnnotatedNode extends AbstractSchemaNode {

}
