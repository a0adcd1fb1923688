// Stand-in for Fabric API's Event: not the real API. The stand-in server fires its listeners.
package net.fabricmc.fabric.api.event

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }
}
