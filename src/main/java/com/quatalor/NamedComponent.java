package com.quatalor;

public class NamedComponent extends AbstractNamedElement {

    String componentName;
}
