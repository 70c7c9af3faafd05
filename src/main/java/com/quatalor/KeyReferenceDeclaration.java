package com.quatalor;

import javax.xml.namespace.QName;

public class KeyReferenceDeclaration extends ElementReference {
    /*package*/ QName keyRefName;
}
