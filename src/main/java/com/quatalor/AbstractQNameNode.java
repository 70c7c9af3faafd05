package com.quatalor;

import javax.xml.namespace.QName;

public class AbstractQNameNode extends AbstractSchemaNode {

    Schema owningSchema;
    String localName;

    public AbstractQNameNode(Schema owningSchema) {
        this.owningSchema = owningSchema;
        new DerivationMode("none");
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getLocalName() {
        return localName;
    }

    public QName getQualifiedName() {
        return localName == null ? null : new QName(owningSchema.targetNamespace, localName);
    }

    @Override
    public String toString() {
        String result = super.toString();
        
        if (localName == null) {
            result += "[anonymous]";
        }
        else if (owningSchema.targetNamespace == null) {
            result += ("[{}" + localName + "]");
        }
        else {
            result += ("[{" + owningSchema.targetNamespace + "}" + localName + "]");
        }
        
        return result;
    }

    public void setDerivationMode(DerivationMode derivationMode) {
    }
}
