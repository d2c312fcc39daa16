package app.system

/**
 * Rounds to two decimal places.
 */
fun Double.round2Digit(): Double = Math.round(this * 100) / 100.0
