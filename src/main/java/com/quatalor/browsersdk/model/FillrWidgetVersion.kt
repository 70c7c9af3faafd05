package com.quatalor.browsersdk.model

/**
 * Process-wide singleton, so every reader sees the latest assigned version.
 */
public object FillrWidgetVersion {

    /**
     * This is the version number of the mobile Fillr widget. Empty by default.
     */
    public var mobileWidgetVersion: String = ""

}
