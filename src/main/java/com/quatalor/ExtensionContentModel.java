package com.quatalor;

public class ExtensionContentModel extends ContentDefinition {
    
}
