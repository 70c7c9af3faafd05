package com.quatalor;

public class AttributeContentModel extends TypeContent {
    
}
