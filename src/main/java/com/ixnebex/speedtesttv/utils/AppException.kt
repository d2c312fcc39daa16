package com.ixnebex.speedtesttv.utils

/**
 * Errors that end a speed test; the screen shows a message for each.
 */
sealed class AppException(message: String? = null) : Exception(message) {
    class NoInternetConnectionException : AppException()
    class ConnectionInterruptedException : AppException()
    class ApiServerFailedException : AppException()
    class TestServerFailedException : AppException()
    /**
     * The only case that carries a message. The others carry none.
     */
    class UnknownException(message: String) : AppException(message)
}
