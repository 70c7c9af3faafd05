/*
 * Pairs the current SDK phase with an integer error code.
 */
package org.zalvara

data class SdkState(
    val state: SdkPhase,
    val errorCode: Int
)
