/*
 * Holds a solved challenge's answers, its id and several timing values, and can write them as a
 * hand-built JSON object.
 */
package org.zalvara

class ChallengeSolution {
    internal var finalDigest = ""
    var answers: List<Int> = ArrayList()
    var workTime: Long = 0
    var id = ""
    var dTime: Long = 0
    var duration: Duration? = null
    var rstTime: Long = 0
    var stTime: Long = 0

    constructor() {}

    private constructor(finalDigest: String, answers: MutableList<Int>, workTime: Long, id: String) {
        this.finalDigest = finalDigest
        this.answers = answers
        this.workTime = workTime
        this.id = id
    }

    class Duration(val startMs: Long, val endMs: Long) {
        private val durationMs: Float
            get() = (this.endMs - this.startMs).toFloat()

        override fun toString(): String {
            return "Duration{startMs=" + this.startMs + ", endMs=" + this.endMs + "}"
        }
    }

    /**
     * Throws if duration was never set. Answers are written using List.toString, so [1, 2] appears
     * as a JSON array.
     */
    private fun toJson(): String {
        val sb = StringBuilder()
        sb.append("{").append("\"workTime\":")
        sb.append(this.workTime.toString())
        sb.append(",").append("\"id\":\"").append(this.id).append("\"")
        sb.append(",").append("\"answers\":").append(this.answers)
        sb.append(",").append("\"d\":").append(this.dTime.toString())
        sb.append(",").append("\"rst\":").append(this.rstTime.toString())
        sb.append(",").append("\"st\":").append(this.stTime.toString())
        val duration = this.duration!!
        sb.append(",").append("\"duration\":")
        // Writes the elapsed time as a Float; startMs 1000 and endMs 1250 give 250.0.
        sb.append((duration.endMs - duration.startMs).toFloat().toString()).append('}')
        return sb.toString()
    }
}
