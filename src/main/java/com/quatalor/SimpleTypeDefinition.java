package com.quatalor;

public class SimpleTypeDefinition extends AbstractTypeDefinition {
    
}
