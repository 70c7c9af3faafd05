/*
 * Gives the shared model manager its model source, building a new object-detection fetcher on each
 * call.
 */
package com.beldalio.cardverifyui.objectdetect

import android.content.Context

import com.beldalio.scan.framework.Fetcher
import com.beldalio.scan.payment.ModelManager

internal object ObjectDetectionModelManager : ModelManager() {
    override fun getModelFetcher(context: Context): Fetcher =
        ObjectDetectionAnalyzer.ObjectDetectionModelFetcher(context)
}
