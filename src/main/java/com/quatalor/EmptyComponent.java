package com.quatalor;

public class EmptyComponent extends AbstractNamedElement {

    public EmptyComponent() {
        super();
    }
}
