package app.system

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

// Builds the Glide model for an image URL loaded with extra request headers.
object ImageUrlBuilder {
    /**
     * Returned as Any, which Glide's load accepts. The headers go with the request for this URL.
     */
    fun build(url: String, headers: Map<String, String>): Any {
        val builder = LazyHeaders.Builder()
        headers.forEach { (name, value) -> builder.addHeader(name, value) }
        return GlideUrl(url, builder.build())
    }
}
