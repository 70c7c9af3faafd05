package com.quatalor;

public class SelectionNode extends ContentModel {
    ContentUnit selectedUnit;

    /**
     * @return the selectedUnit
     */
    @Override
    public ContentUnit getSelectedUnit() {
        return selectedUnit;
    }
}
