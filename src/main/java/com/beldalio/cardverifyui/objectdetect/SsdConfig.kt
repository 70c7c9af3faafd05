/*
 * Holds the detector's fixed geometry: a 300×300 input, feature maps of 19 and 10 cells, and the
 * anchors, which are built on first access.
 */
package com.beldalio.cardverifyui.objectdetect

import android.util.Size

import com.beldalio.cardverifyui.ssd.SsdAnchorBuilder
import com.beldalio.scan.framework.util.clamp

internal object SsdConfig {

    val inputSize = Size(300, 300)
    val featureMapSizes = intArrayOf(19, 10)

    val anchors = lazy {
        val fmap19Anchors = SsdAnchorBuilder.generateAnchors(19, 16, 60, 105, 2, 3, 6)
        val fmap10Anchors = SsdAnchorBuilder.generateAnchors(10, 32, 105, 150, 2, 3, 6)

        // both anchor sets joined into one array, every value clamped to [0, 1]
        val clamped = Array<FloatArray>(fmap19Anchors.size + fmap10Anchors.size) { FloatArray(4) }
        // The 19-map anchors fill the first rows, and the 10-map anchors follow from offset
        // fmap19Anchors.size, matching the 19-then-10 order of featureMapSizes; clamping stores a
        // value of 1.2 as 1.0.
        for (i in fmap19Anchors.indices) {
            for (j in fmap19Anchors[0].indices) {
                clamped[i][j] = clamp(fmap19Anchors[i][j], 0.0f, 1.0f)
            }
        }

        for (i in fmap10Anchors.indices) {
            for (j in fmap10Anchors[0].indices) {
                clamped[fmap19Anchors.size + i][j] = clamp(fmap10Anchors[i][j], 0.0f, 1.0f)
            }
        }

        clamped
    }

}
