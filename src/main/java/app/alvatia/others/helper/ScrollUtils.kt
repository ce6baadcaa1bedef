package app.alvatia.others.helper

object ScrollUtils {

    /**
     * Clamps value into minValue..maxValue, e.g. getFloat(-5f, 0f, 10f) gives 0f.
     */
    fun getFloat(value: Float, minValue: Float, maxValue: Float): Float {
        return Math.min(maxValue, Math.max(minValue, value))
    }
}
