package org.zalvara

object SdkInfo {

    /**
     * Gives "a-1.10.0" with the current VERSION, and is never null.
     */
    @JvmStatic
    fun getVersionTag(): String? = "a-$VERSION"

    /**
     * Null-safe helper for strings
     *
     * @param extraData
     * @return the input or its fallback of ""
     */
    @JvmStatic
    fun orEmpty(extraData: String?): String = extraData ?: ""

    private val versionPrefix: String? = "a-"
    private var VERSION: String? = "1.10.0"
    private var headerPrefix = "x-kpsdk-v"
    private var instance: SdkInfo? = null
}
