// Stand-in for Minecraft's dedicated server with Fabric: not the real game. It loads every mod on the
// classpath through its fabric.mod.json, fires Fabric's events and reads typed lines from standard input,
// printing what the players see (see the README).
package net.minecraft.server

import ca.landonjw.gooeylibs2.api.UIManager
import com.mojang.brigadier.CommandDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3965
import net.minecraft.class_5321
import net.minecraft.class_7157

class MinecraftServer(private val out: (String) -> Unit = ::println) {
    private val tasks = LinkedBlockingQueue<Runnable>()
    private val dispatcher = CommandDispatcher<class_2168>()
    private val overworld = class_3218(this, class_5321(class_2960("minecraft", "overworld")))
    val players = HashMap<String, class_3222>()

    init {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer::class.java).forEach { it.onInitialize() }
        CommandRegistrationCallback.EVENT.listeners.forEach { it.register(dispatcher, class_7157(), class_2170.class_5364.DEDICATED) }
    }

    fun method_30002() = overworld

    fun execute(task: Runnable) {
        tasks.add(task)
    }

    fun print(line: String) = out(line.replace(Regex("§."), ""))

    /** Runs the queued tasks on this thread for [millis] of time, or until none is left when it is 0. */
    private fun runTasks(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (true) (tasks.poll(maxOf(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS) ?: break).run()
    }

    /** One typed line: `join NAME`, `op NAME`, `grant NAME PERMISSION`, `wait SECONDS`, or `NAME /COMMAND`,
     * `NAME look X Y Z`, `NAME look none`, `NAME use X Y Z`, `NAME click SLOT`. */
    fun handle(line: String) {
        runTasks(0)
        val words = line.trim().split(Regex(" +"))
        val player = players[words[0]]
        val pos = { class_2338(words[2].toInt(), words[3].toInt(), words[4].toInt()) }
        try {
            when {
                words[0] == "join" -> players[words[1]] = class_3222(overworld, words[1])
                words[0] == "op" -> players.getValue(words[1]).level = 4
                words[0] == "grant" -> players.getValue(words[1]).granted += words[2]
                words[0] == "wait" -> runTasks((words[1].toDouble() * 1000).toLong())
                player == null -> print("Unknown line: $line")
                words[1].startsWith("/") ->
                    dispatcher.execute(line.substringAfter("/"), class_2168(this, player, player.level))
                words[1] == "look" -> player.lookingAt = if (words[2] == "none") null else pos()
                words[1] == "use" -> UseBlockCallback.EVENT.listeners.firstOrNull {
                    it.interact(player, overworld, class_1268.field_5808, class_3965(pos())) != class_1269.field_5811
                }
                words[1] == "click" -> UIManager.click(player, words[2].toInt())
                else -> print("Unknown line: $line")
            }
        } catch (e: Exception) {
            print("${words[0]} error: ${e.message}")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = MinecraftServer()
            generateSequence(::readLine).filter { it.isNotBlank() }.takeWhile { it.trim() != "stop" }.forEach(server::handle)
            exitProcess(0)
        }
    }
}
