package events

/**
 * Posts the test service's events on greenrobot's default bus, where the screen subscribes.
 */
object EventBus {
    fun post(event: Any) {
        // Reaches every subscriber that EventBusHelper registered on the same default bus.
        org.greenrobot.eventbus.EventBus.getDefault().post(event)
    }
}
