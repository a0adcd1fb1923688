// Stand-in for the Minecraft classes the mod calls, under their intermediary names: not the real game.
// Only what CustomStarterMenu uses, plus what the stand-in server needs to drive it.
@file:Suppress("ClassName", "FunctionName")

package net.minecraft

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.util.UUID
import java.util.function.Supplier
import net.minecraft.server.MinecraftServer

/** Text. */
class class_2561(val string: String) {
    companion object {
        fun method_43470(string: String) = class_2561(string)
    }
}

/** Identifier. */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"
}

/** RegistryKey. */
class class_5321(private val value: class_2960) {
    fun method_29177() = value
}

/** SoundEvent. */
class class_3414(val id: class_2960) {
    companion object {
        fun method_47908(id: class_2960) = class_3414(id)
    }
}

/** SoundCategory. */
enum class class_3419 { field_15248 }

/** Hand. */
enum class class_1268 { field_5808, OFF_HAND }

/** ActionResult. */
enum class class_1269 { field_5812, field_5811, field_5814 }

/** BlockPos. */
data class class_2338(private val x: Int, private val y: Int, private val z: Int) {
    fun method_10263() = x
    fun method_10264() = y
    fun method_10260() = z
}

/** HitResult. */
open class class_239(private val type: class_240) {
    fun method_17783() = type

    enum class class_240 { MISS, field_1332 }
}

/** BlockHitResult. */
class class_3965(private val pos: class_2338) : class_239(class_240.field_1332) {
    fun method_17777() = pos
}

/** Entity. */
open class class_1297(private val world: class_1937) {
    private val uuid: UUID = UUID.randomUUID()
    var x = 0.0
    var y = 0.0
    var z = 0.0
    var noGravity = false
    var invulnerable = false
    var silent = false

    open fun method_5667() = uuid
    open fun method_5477() = class_2561.method_43470(javaClass.simpleName)
    fun method_37908() = world
    fun method_23327(x: Double, y: Double, z: Double) {
        this.x = x
        this.y = y
        this.z = z
    }
    fun method_5875(noGravity: Boolean) { this.noGravity = noGravity }
    fun method_5684(invulnerable: Boolean) { this.invulnerable = invulnerable }
    fun method_5803(silent: Boolean) { this.silent = silent }
    fun method_31472() {
        if (world.entities.remove(method_5667()) != null) world.server.print("${world.name}: removed ${method_5477().string}")
    }
}

/** MobEntity. */
open class class_1308(world: class_1937) : class_1297(world) {
    var aiDisabled = false
    var persistent = false

    fun method_5977(aiDisabled: Boolean) { this.aiDisabled = aiDisabled }
    fun method_5971() { persistent = true }
}

/** PlayerEntity. */
open class class_1657(world: class_1937) : class_1297(world)

/** ServerPlayerEntity; `name`, `level`, `granted` and `lookingAt` are the stand-in server's. */
class class_3222(private val world: class_3218, val name: String) : class_1657(world) {
    val field_13995: MinecraftServer? = world.server
    var level = 0
    val granted = mutableSetOf<String>()
    var lookingAt: class_2338? = null

    override fun method_5667(): UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    override fun method_5477() = class_2561.method_43470(name)
    fun method_51469() = world
    /**
     * All three arguments are ignored: the hit is whatever block the typed look line last set, at
     * any distance, where Minecraft casts a ray limited to maxDistance.
     */
    fun method_5745(maxDistance: Double, tickDelta: Float, includeFluids: Boolean): class_239 =
        lookingAt?.let { class_3965(it) } ?: class_239(class_239.class_240.MISS)
    /**
     * The overlay flag is ignored, whereas in Minecraft true shows the text above the hotbar
     * instead of in chat.
     */
    fun method_7353(message: class_2561, overlay: Boolean) = world.server.print("$name: ${message.string}")
    /**
     * Category, volume and pitch are ignored; only the sound's identifier is printed.
     */
    fun method_17356(sound: class_3414, category: class_3419, volume: Float, pitch: Float) =
        world.server.print("$name hears ${sound.id}")
}

/** World: holds the entities spawned in it. */
open class class_1937(val server: MinecraftServer, private val key: class_5321) {
    val field_9236 = false
    val entities = LinkedHashMap<UUID, class_1297>()
    val name get() = key.method_29177().path

    fun method_27983() = key
    fun method_8649(entity: class_1297): Boolean {
        entities[entity.method_5667()] = entity
        server.print("$name: spawned ${entity.method_5477().string} at ${entity.x}, ${entity.y}, ${entity.z}")
        return true
    }
}

/** ServerWorld. */
class class_3218(server: MinecraftServer, key: class_5321) : class_1937(server, key) {
    fun method_14190(uuid: UUID) = entities[uuid]
}

/** Item. */
class class_1792(val id: String) {
    fun method_7854() = class_1799(this)
}

/** ItemStack: shows its custom name, else its item. */
class class_1799(private val item: class_1792) {
    private val components = HashMap<class_2960, Any>()

    fun method_57379(type: class_2960, value: Any) { components[type] = value }
    override fun toString() = (components[class_9334.field_49631] as? class_2561)?.string ?: item.id
}

/** Items. */
object class_1802 {
    val field_8581 = class_1792("field_8581")
    val field_8879 = class_1792("field_8879")
}

/** DataComponentTypes. */
object class_9334 {
    val field_49631 = class_2960("minecraft", "custom_name")
}

/** NbtCompound. */
class class_2487 {
    val values = HashMap<String, Any>()

    fun method_10556(key: String, value: Boolean) { values[key] = value }
}

/** ServerCommandSource: a player's, with that player's permission level. */
class class_2168(val server: MinecraftServer, val player: class_3222?, private val level: Int) {
    private val name = player?.name ?: "Server"

    fun method_9207() = player ?: throw CommandSyntaxException("A player is required to run this command here")
    /**
     * The broadcast flag is ignored, whereas Minecraft also sends the feedback to operators when
     * it is true.
     */
    fun method_9226(feedback: Supplier<class_2561>, broadcast: Boolean) = server.print("$name: ${feedback.get().string}")
    fun method_9213(message: class_2561) = server.print("$name error: ${message.string}")
    fun method_9259(level: Int) = this.level >= level
}

/** CommandManager. */
object class_2170 {
    fun method_9247(name: String) = LiteralArgumentBuilder<class_2168>(name)
    fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)

    enum class class_5364 { DEDICATED }
}

/** CommandRegistryAccess. */
class class_7157

/** EntityArgumentType: one online player, by name. */
object class_2186 {
    fun method_9305() = ArgumentType { it }
    fun method_9315(context: CommandContext<class_2168>, name: String): class_3222 =
        context.source.server.players[context.arguments[name]] ?: throw CommandSyntaxException("No player was found")
}
