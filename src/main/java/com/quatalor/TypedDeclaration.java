package com.quatalor;

public class TypedDeclaration extends AbstractQNameNode {

    /*package*/ AbstractTypeDefinition typeDefinition;

    public TypedDeclaration(Schema owningSchema) {
        super(owningSchema);
    }

    public AbstractTypeDefinition getTypeDefinition() {
        return typeDefinition;
    }
}
