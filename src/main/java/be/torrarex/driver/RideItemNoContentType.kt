package be.torrarex.driver

// Default content type for list items: none.
object RideItemNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
