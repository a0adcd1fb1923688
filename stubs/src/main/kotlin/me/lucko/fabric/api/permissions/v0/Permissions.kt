// Stand-in for fabric-permissions-api: not the real API. The provider is the stand-in server's grants.
package me.lucko.fabric.api.permissions.v0

import net.minecraft.class_1297
import net.minecraft.class_2168
import net.minecraft.class_3222

/**
 * Grants only: nothing can be denied, unlike a real provider.
 */
object Permissions {
    fun check(source: class_2168, permission: String, defaultRequiredLevel: Int) =
        source.player?.granted?.contains(permission) == true || source.method_9259(defaultRequiredLevel)

    fun check(entity: class_1297, permission: String, defaultValue: Boolean) =
        (entity as? class_3222)?.granted?.contains(permission) == true || defaultValue
}
