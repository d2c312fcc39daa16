package util

// State of a load posted through LiveData: loading, its result, or the error that ended it.
sealed class Resource<out T> {
    /**
     * Loading carries a flag, so Loading(false) can end a load that has no result.
     */
    data class Loading(val loading: Boolean) : Resource<Nothing>()
    data class Success<out T>(val data: T) : Resource<T>()
    /**
     * Holds an Exception, not a Throwable, so Errors cannot be wrapped here.
     */
    data class Error(val exception: Exception) : Resource<Nothing>()

    companion object {
        fun loading(loading: Boolean): Resource<Nothing> = Loading(loading)
        fun <T> success(data: T): Resource<T> = Success(data)
        fun error(exception: Exception): Resource<Nothing> = Error(exception)
    }
}
