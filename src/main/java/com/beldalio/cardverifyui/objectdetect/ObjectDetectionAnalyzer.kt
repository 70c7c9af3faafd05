/*
 * Runs an SSD-style object detector on a prepared image and turns its raw outputs into labelled
 * detection boxes. The factory builds each analyzer from a fetched model, with NNAPI off and a
 * thread count that defaults to 2. For each frame, transformData passes the image buffer as the
 * only input, and executeInference fills two preallocated output arrays. interpretMLOutput then
 * decodes those arrays against the SsdConfig anchors. The image size, iin and frame details are
 * copied unchanged into the Prediction, and the image's tracker records that the prediction
 * finished.
 */
package com.beldalio.cardverifyui.objectdetect

import android.content.Context
import android.util.Size

import com.beldalio.cardverifyui.util.ArrayTransposer
import com.beldalio.scan.framework.FetchedData
import com.beldalio.scan.framework.TrackedImage
import com.beldalio.scan.framework.UpdatingModelWebFetcher
import com.beldalio.scan.framework.image.MLImage
import com.beldalio.scan.framework.ml.TFLAnalyzerFactory
import com.beldalio.scan.framework.ml.TensorFlowLiteAnalyzer
import com.beldalio.scan.framework.ml.ssd.adjustLocations
import com.beldalio.scan.framework.ml.ssd.softMax
import com.beldalio.scan.framework.ml.ssd.toRectForm
import com.beldalio.scan.framework.util.reshape
import com.beldalio.scan.payment.FrameDetails
import com.beldalio.scan.payment.ml.ssd.DetectionBox
import com.beldalio.scan.payment.ml.ssd.extractPredictions

import java.nio.ByteBuffer

import org.tensorflow.lite.Interpreter

internal class ObjectDetectionAnalyzer(
    interpreter: Interpreter
): TensorFlowLiteAnalyzer<
    ObjectDetectionAnalyzer.Input,
    Array<ByteBuffer>,
    Map<Int, Array<FloatArray>>,
    ObjectDetectionAnalyzer.Prediction
>(interpreter) {

    data class Input(
        val objectDetectImage: TrackedImage<MLImage>,
        val objectDetectImageSize: Size,
        val iin: String?,
        val frameDetails: FrameDetails
    )

    data class Prediction(
        val detectionBoxes: List<DetectionBox>,
        val objectDetectionImageSize: Size,
        val iin: String?,
        val frameDetails: FrameDetails
    ) {
        /**
         * Only the class name is printed, so the boxes, iin and frame details stay out of string
         * output.
         */
        override fun toString() = "Prediction"
    }

    class ObjectDetectionAnalyzerFactory(
        context: Context,
        fetchedModel: FetchedData,
        threads: Int = 2
    ) : TFLAnalyzerFactory<
        Input,
        Prediction,
        ObjectDetectionAnalyzer
        >(context, fetchedModel) {

        override val tfOptions: Interpreter.Options =
            Interpreter.Options().setUseNNAPI(false).setNumThreads(threads)

        override suspend fun newInstance(): ObjectDetectionAnalyzer? {
            // This yields null when createInterpreter gives no interpreter, so callers must handle
            // a missing analyzer.
            return createInterpreter()?.let { ObjectDetectionAnalyzer(it) }
        }
    }

    // The buffer sizes follow from the anchor count: 19·19·6 + 10·10·6 = 2766 anchors, which gives
    // 2766 × 14 = 38724 scores and 2766 × 4 = 11064 locations.
    override suspend fun executeInference(interpreter: Interpreter, data: Array<ByteBuffer>):
            Map<Int, Array<FloatArray>> {
        // output 0 holds the class scores (14 per anchor), output 1 the box locations (4 per anchor)
        val outputs = mapOf<Int, Array<FloatArray>>(
            0 to arrayOf(
                FloatArray(38724)
            ),
            1 to arrayOf(
                FloatArray(11064)
            )
        )

        // The interpreter writes into the arrays held by the map, so the same map is returned as
        // the result.
        interpreter.runForMultipleInputsOutputs(data, outputs)
        return outputs
    }

    override suspend fun transformData(data: Input) = arrayOf(data.objectDetectImage.image.data)

    override suspend fun interpretMLOutput(
        data: Input,
        mlOutput: Map<Int, Array<FloatArray>>
    ): Prediction {
        // A missing output falls back to a zero-filled array of the expected size, so decoding
        // runs on zeros instead of failing on null.
        val confidenceArray = mlOutput[0]
            ?: arrayOf(FloatArray(38724))
        val locationArray = mlOutput[1]
            ?: arrayOf(FloatArray(11064))

        // Locations go through rearrange with the feature-map sizes, 6 anchors per cell and 4
        // values per anchor, then are reshaped by 4 so that row order can pair with
        // SsdConfig.anchors.
        val adjusted = ArrayTransposer.rearrange(
            locationArray,
            SsdConfig.featureMapSizes,
            6,
            4
        ).reshape(4)
        // The results of these calls are not kept, so the rows are changed in place, first by the
        // anchors and then into rect form; reading anchors.value builds the anchors on first use.
        adjusted.adjustLocations(
            SsdConfig.anchors.value,
            0.1f,
            0.2f
        )
        adjusted.forEach { it.toRectForm() }

        // Scores go through the same rearrange and reshape with 14 values per anchor, so their
        // rows stay aligned with the location rows.
        val confidences = ArrayTransposer.rearrange(
            confidenceArray,
            SsdConfig.featureMapSizes,
            6,
            14
        ).reshape(14)
        confidences.forEach { it.softMax() }

        val predictions = extractPredictions(
            confidences,
            adjusted,
            0.3f,
            0.45f,
            10,
            ObjectDetectionLabels.labels
        )

        data.objectDetectImage.tracker.trackResult("object_detection_prediction_complete")
        return Prediction(
            detectionBoxes = predictions,
            objectDetectionImageSize = data.objectDetectImageSize,
            iin = data.iin,
            frameDetails = data.frameDetails
        )
    }

    // Names the model for the updating web fetcher: its class, framework version, and a default
    // version, file name and SHA-256 digest.
    internal class ObjectDetectionModelFetcher(context: Context) :
        UpdatingModelWebFetcher(context) {
        override val modelClass: String = "object_detection"
        override val modelFrameworkVersion = 1
        override val defaultModelVersion = "v0.0.3"
        override val defaultModelFileName = "ssd.tflite"
        override val defaultModelHash =
            "7c5a294ff9a1e665f07d3e64d898062e17a2348f01b0be75b2d5295988ce6a4c"
        override val defaultModelHashAlgorithm = "SHA-256"
    }
}
