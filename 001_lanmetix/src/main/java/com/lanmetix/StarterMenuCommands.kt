/*
 * Registers the admin-only /csm command tree and turns its subcommands into edits of per-menu JSON
 * files in the customstartermenu/menus config folder. set records the targeted block as a menu's
 * location and creates the file if needed. add appends a starter to a menu that already exists,
 * delete removes a menu file, and info prints help. StarterMenuHandler reads the same folder, so
 * the key names and the world string written here must match what it compares. A menu must be set
 * before starters can be added, because add refuses a missing file.
 */
package com.lanmetix

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import me.lucko.fabric.api.permissions.v0.Permissions
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3965
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object StarterMenuCommands {
    // Permission node and storage directories
    private const val PERMISSION_NODE = "customstartermenu.admin"
    /**
     * Resolved once, when the object is first used; mkdirs creates the folder on first run and has
     * no effect when it already exists. StarterMenuHandler resolves the same path on its own.
     */
    private val configDir: File = FabricLoader.getInstance()
        .configDir
        .resolve("customstartermenu")
        .toFile()
        .apply { mkdirs() }
    /**
     * Each menu is one <name>.json file here, named by the menu argument; StarterMenuHandler uses
     * the file name without its extension as the menu id.
     */
    private val menusFolder: File = File(configDir, "menus").apply { mkdirs() }

    /**
     * The tree is added inside the registration callback, which hands over the dispatcher. The
     * requires check on the root guards every subcommand: it asks for the permission node and
     * falls back to permission level 2 when no permission provider decides.
     */
    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, registryAccess, environment ->
            dispatcher.register(
                class_2170.method_9247("csm")
                    .requires(Permissions.require(PERMISSION_NODE, 2))
                    // /csm set <menu>
                    .then(
                        class_2170.method_9247("set")
                            .then(
                                class_2170.method_9244(
                                    "menu",
                                    StringArgumentType.word()
                                )
                                    .executes { ctx -> handleSet(ctx) }
                            )
                    )
                    // /csm delete <menu>
                    .then(
                        class_2170.method_9247("delete")
                            .then(
                                class_2170.method_9244(
                                    "menu",
                                    StringArgumentType.word()
                                )
                                    .executes { ctx -> handleDelete(ctx) }
                            )
                    )
                    // /csm add <menu> <pokemon> <level> [shiny]
                    .then(
                        class_2170.method_9247("add")
                            .then(
                                class_2170.method_9244(
                                    "menu",
                                    StringArgumentType.word()
                                )
                                    .then(
                                        class_2170.method_9244(
                                            "pokemon",
                                            StringArgumentType.word()
                                        )
                                            .then(
                                                class_2170.method_9244(
                                                    "level",
                                                    IntegerArgumentType.integer(1)
                                                )
                                                    .executes { ctx -> handleAdd(ctx, shiny = false) }
                                                    .then(
                                                        class_2170.method_9247("shiny")
                                                            .executes { ctx -> handleAdd(ctx, shiny = true) }
                                                    )
                                            )
                                    )
                            )
                    )
                    // /csm info
                    .then(
                        class_2170.method_9247("info")
                            .executes { ctx ->
                                val mod = FabricLoader.getInstance()
                                    .getModContainer("customstartermenu")
                                    .get()
                                    .metadata
                                // trimIndent strips the shared leading whitespace of the raw
                                // string; the § sequences are Minecraft formatting codes that
                                // colour each line.
                                val info = """
                                §6${mod.name} §eVersion §b${mod.version}
                                §aAvailable commands:
                                §b/csm set <menu> §7– Link a block to the specified menu
                                §b/csm add <menu> <pokemon> <level> [shiny] §7– Add a starter
                                §b/csm delete <menu> §7– Delete an existing menu
                                §b/csm info §7– Show this help
                            """.trimIndent()
                                ctx.source.method_9226({ class_2561.method_43470(info) }, false)
                                // Returning 1 reports success to Brigadier; the handlers below
                                // return 0 after sending an error message.
                                1
                            }
                    )
            )
        }
    }

    /**
     * Links the block the player is looking at to a menu, taking the hit at a distance of 5.0 from
     * the player. The menu file is read first if it exists, so its starters survive; the block
     * entry is then replaced outright. Example: looking at the block at x 10, y 64, z -3 writes
     * block {x: 10, y: 64, z: -3, world: <world id>} and keeps any starters already listed.
     */
    private fun handleSet(ctx: CommandContext<class_2168>): Int
    {
        val source = ctx.source
        val player: class_3222 = source.method_9207()
        val menu = StringArgumentType.getString(ctx, "menu")
        val hit = player.method_5745(5.0, 0f, false)
        // Only this hit type can be cast to class_3965 below; any other hit ends here with result
        // 0.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            source.method_9213(class_2561.method_43470("You must be looking at a block."))
            return 0
        }
        val pos = (hit as class_3965).method_17777()
        // Built with the same chain StarterMenuHandler uses for its worldId, so a menu only
        // matches in the world where it was set.
        val world = player.method_37908().method_27983().method_29177().toString()
        val menuFile = File(menusFolder, "$menu.json")
        val json = if (menuFile.exists()) JSONObject(menuFile.readText()) else JSONObject()
        json.put("block", JSONObject().apply {
            put("x", pos.method_10263())
            put("y", pos.method_10264())
            put("z", pos.method_10260())
            put("world", world)
        })
        // An empty starters array is added only when the key is absent, so re-linking a menu never
        // clears its starters.
        if (!json.has("starters")) json.put("starters", JSONArray())
        // toString(4) pretty-prints with four-space indentation, and the whole file is rewritten
        // on each call.
        menuFile.writeText(json.toString(4))
        source.method_9226({ class_2561.method_43470("Linked block to menu '$menu'.") }, false)
        return 1
    }

    /**
     * Removes only the menu file; players recorded in chosen.json keep their entry, since
     * StarterMenuHandler holds that data and it is not touched here.
     */
    private fun handleDelete(ctx: CommandContext<class_2168>): Int
    {
        val menu = StringArgumentType.getString(ctx, "menu")
        val file = File(menusFolder, "$menu.json")
        return if (file.exists()) {
            file.delete()
            ctx.source.method_9226({ class_2561.method_43470("Deleted menu '$menu'.") }, false)
            1
        } else {
            ctx.source.method_9213(class_2561.method_43470("Menu '$menu' does not exist."))
            0
        }
    }

    /**
     * Appends one starter to an existing menu and never creates one, so /csm set must have run
     * first for that name. The level argument's bound keeps the level at 1 or more. Example: /csm
     * add alpha bulbasaur 5 shiny parses "bulbasaur level=5 shiny" and appends {species:
     * "bulbasaur", level: 5, shiny: true}; without the shiny literal, the same call stores shiny
     * false.
     */
    private fun handleAdd(ctx: CommandContext<class_2168>, shiny: Boolean): Int
    {
        val menu = StringArgumentType.getString(ctx, "menu")
        val spec = StringArgumentType.getString(ctx, "pokemon")
        val level = IntegerArgumentType.getInteger(ctx, "level")
        val file = File(menusFolder, "$menu.json")
        if (!file.exists()) {
            ctx.source.method_9213(class_2561.method_43470("Menu '$menu' does not exist."))
            return 0
        }
        // Validate species
        val testProps = runCatching { PokemonProperties.parse("$spec level=$level" + if (shiny) " shiny" else "") }.getOrNull()
        // Only an exception from parse leads here. The parsed properties are discarded: the raw
        // spec text is stored, and StarterMenuHandler later rebuilds the same string from it.
        if (testProps == null) {
            ctx.source.method_9213(class_2561.method_43470("Unknown Pokémon species: '$spec'"))
            return 0
        }
        val json = JSONObject(file.readText())
        // optJSONArray gives null when the key is missing or is not an array, so a new array is
        // used. Entries are appended in order, with no check for duplicates.
        val starters = json.optJSONArray("starters") ?: JSONArray()
        starters.put(JSONObject().apply {
            put("species", spec)
            put("level", level)
            put("shiny", shiny)
        })
        // Needed when the array was newly created above; otherwise it just puts back the same
        // array.
        json.put("starters", starters)
        file.writeText(json.toString(4))
        ctx.source.method_9226({ class_2561.method_43470("Added $spec (Lv.$level${if (shiny) ", shiny" else ""}) to menu '$menu'.") }, false)
        return 1
    }
}
