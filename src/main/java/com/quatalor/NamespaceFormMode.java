package com.quatalor;

public class NamespaceFormMode extends EnumeratedValue {

    public NamespaceFormMode(String defaultValue) {
        super(defaultValue);
    }

    @Override
    public String[] getValues() {
        return modeValues;
    }

    static String[] modeValues = new String[] {
        "none",
        "qualified",
        "unqualified" };
}
