package com.quatalor;

import javax.xml.namespace.QName;

public class WildcardDeclaration extends AbstractSchemaNode {

    /*package*/ String wildcardNamespace;
    /*package*/ QName wildcardName;

    public WildcardDeclaration() {
        new NamespaceFormMode("none");
        new FormUsageMode("none");
    }
}
