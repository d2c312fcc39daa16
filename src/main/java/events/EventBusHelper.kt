package events

import org.greenrobot.eventbus.EventBus

/**
 * Registers a subscriber on greenrobot's default bus.
 */
object EventBusHelper {
    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    /**
     * Each register needs a matching unregister, or the default bus keeps referencing the
     * subscriber.
     */
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
