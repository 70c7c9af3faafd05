/*
 * Bundles a frame, its FrameDetails and a nullable pan into one value.
 */
package com.beldalio.cardverify.ui.base

import com.beldalio.cardverifyui.b.c
import com.beldalio.scan.payment.FrameDetails

data class SavedFrame(
    val pan: String?,
    val frame: c.b,
    val details: FrameDetails
)
