package com.quatalor;

public class ComplexTypeInfo extends AbstractParticle {
    boolean enabled = false;

    public SchemaCollection getAttributeList() {
        return elementList; 
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
}
