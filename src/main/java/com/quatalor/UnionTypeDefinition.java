package com.quatalor;

import javax.xml.namespace.QName;

public class UnionTypeDefinition extends AbstractTypeDefinition {
    /*package*/ String unionName;
    /*package*/ QName[] memberTypes;
    /*package*/ SchemaCollection unionAttributes = new SchemaCollection();

}
