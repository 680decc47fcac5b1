/*
 * clamp(15, 0, 10) is 10; coerceIn throws IllegalArgumentException when min exceeds max.
 */
package util

object MathUtils {
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
