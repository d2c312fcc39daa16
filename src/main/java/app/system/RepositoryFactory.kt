package app.system

/**
 * Holds one lazily created instance per process, built from the given argument on first use; the
 * holder behind each repository's companion.
 */
open class RepositoryFactory<T, A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    /**
     * arg matters only for the first creation. Later args are ignored.
     */
    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            // Checked again under the lock so two first callers build only one instance.
            instance ?: creator(arg).also { instance = it }
        }
    }

    /**
     * Drops the held instance; the next getInstance builds a new one.
     */
    fun release() {
        synchronized(this) { instance = null }
    }
}
