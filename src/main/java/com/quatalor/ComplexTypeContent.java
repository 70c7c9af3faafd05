package com.quatalor;

public class ComplexTypeContent extends TypeContent {
}
