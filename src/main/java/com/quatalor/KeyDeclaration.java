package com.quatalor;

import javax.xml.namespace.QName;

public class KeyDeclaration extends AbstractSchemaNode {
    /*package*/ QName keyName;
    /*package*/ SchemaCollection keyAttributes = new SchemaCollection();
}
