package data

/**
 * What the results screen holds besides its view model; the screen loads through
 * ResultViewModel, so there is nothing to release.
 */
class DataSource {
    /**
     * Empty on purpose: this class holds nothing, so there is nothing to release.
     */
    fun clear() {}
}
