package com.quatalor;

public class FormUsageMode extends EnumeratedValue {
    public FormUsageMode(String defaultValue) {
        super(defaultValue);
    }

    @Override
    public String[] getValues() {
        return usageValues;
    }

    static String[] usageValues = new String[] {
        "none",
        "optional",
        "prohibited",
        "required" };
}
