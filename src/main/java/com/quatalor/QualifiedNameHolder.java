package com.quatalor;

import javax.xml.namespace.QName;

public class QualifiedNameHolder extends AbstractSchemaNode {
    QName qualifiedName;
}
