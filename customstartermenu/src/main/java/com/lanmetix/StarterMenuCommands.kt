/*
 * Registers the /csm admin command tree and implements its handlers, which edit per-menu JSON
 * files in the mod's config folder. Each menu lives in menus/<menu>.json, holding a "block" object
 * with coordinates and world and a "starters" array of species, level and shiny entries. set
 * creates or updates that file from the block the player targets, add appends to the starters of
 * an existing file, and delete removes the file. reload and reset hand off to StarterMenuHandler.
 * add rejects menus whose file is missing, so set must run before add.
 */
package com.lanmetix

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import java.io.File
import me.lucko.fabric.api.permissions.v0.Permissions
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_239
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3965
import org.json.JSONArray
import org.json.JSONObject

object StarterMenuCommands {

    private const val PERMISSION_NODE = "customstartermenu.admin"
    /**
     * Evaluated once when the object is first used; mkdirs creates the customstartermenu config
     * folder and any parents, and does nothing if it already exists.
     */
    private val configDir = FabricLoader.getInstance().configDir.resolve("customstartermenu").toFile().apply { mkdirs() }
    /**
     * Every handler resolves "<menu>.json" inside this folder, so the menu argument is the file
     * name without its extension.
     */
    private val menusFolder = File(configDir, "menus").apply { mkdirs() }

    fun register() {
        // Commands are built only when this callback fires, so register() must be called before
        // the dispatcher is populated.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("csm")
                    .requires { src -> src.method_9259(2) || Permissions.check(src, PERMISSION_NODE, 2) }

                    .then(
                        class_2170.method_9247("set")
                            .then(class_2170.method_9244("menu", StringArgumentType.word())
                                .executes { ctx -> handleSet(ctx) }
                            )
                    )
                    .then(
                        class_2170.method_9247("delete")
                            .then(class_2170.method_9244("menu", StringArgumentType.word())
                                .executes { ctx -> handleDelete(ctx) }
                            )
                    )
                    .then(
                        class_2170.method_9247("add")
                            .then(class_2170.method_9244("menu", StringArgumentType.word())
                                .then(class_2170.method_9244("pokemon", StringArgumentType.word())
                                    .then(class_2170.method_9244("level", IntegerArgumentType.integer(1))
                                        .executes { ctx -> handleAdd(ctx, false) }
                                        .then(class_2170.method_9247("shiny")
                                            .executes { ctx -> handleAdd(ctx, true) }
                                        )
                                    )
                                )
                            )
                    )
                    .then(
                        class_2170.method_9247("reload")
                            .executes { ctx -> handleReload(ctx) }
                    )
                    .then(
                        class_2170.method_9247("reset")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes { ctx -> handleReset(ctx) }
                            )
                    )
                    .then(
                        class_2170.method_9247("info")
                            .executes { ctx ->
                                val meta = FabricLoader.getInstance()
                                    .getModContainer("customstartermenu")
                                    .get()
                                    .metadata

                                // trimIndent strips the shared leading whitespace, so each line
                                // starts at its § colour code.
                                val info = """
                                §6${meta.name} §eVersion §b${meta.version}
                                §aAvailable commands:
                                §b/csm set <menu> §7– Link a block to the specified menu
                                §b/csm add <menu> <pokemon> <level> [shiny] §7– Add a starter
                                §b/csm delete <menu> §7– Delete an existing menu
                                §b/csm reload §7– Reload config
                                §b/csm reset <player> §7– Reset player choice
                                §b/csm info §7– Show this help
                            """.trimIndent()

                                ctx.source.method_9226({ class_2561.method_43470(info) }, false)
                                // Returning 1 reports success to Brigadier; the handlers below
                                // return 0 on their failure paths.
                                1
                            }
                    )
            )


        }
    }


    private fun handleReload(ctx: CommandContext<class_2168>): Int {
        StarterMenuHandler.reload()
        ctx.source.method_9226({ class_2561.method_43470("§aConfiguration reloaded.") }, true)
        return 1
    }

    private fun handleReset(ctx: CommandContext<class_2168>): Int {
        // Resolves exactly one player from the selector argument; a selector error ends the
        // command before reset is attempted.
        val targetPlayer: class_3222 = class_2186.method_9315(ctx, "player")
        val uuid = targetPlayer.method_5667().toString()

        // A false result from StarterMenuHandler.reset is reported as the player not having chosen
        // yet, and the command returns 0.
        if (StarterMenuHandler.reset(uuid)) {
            ctx.source.method_9226({ class_2561.method_43470("§aReset choice for §e${targetPlayer.method_5477().string}§a.") }, true)
            return 1
        } else {
            ctx.source.method_9213(class_2561.method_43470("Player ${targetPlayer.method_5477().string} hasn't chosen a starter yet."))
            return 0
        }
    }

    private fun handleSet(ctx: CommandContext<class_2168>): Int {
        val src = ctx.source
        // method_9207 is used to obtain the player, so set is meant to be run by a player rather
        // than another kind of source.
        val player = src.method_9207()
        val menu = StringArgumentType.getString(ctx, "menu")

        val hit = player.method_5745(5.0, 0f, false)
        // Only a hit whose type equals field_1332 goes on; any other result returns 0 without
        // touching the file.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            src.method_9213(class_2561.method_43470("You must be looking at a block."))
            return 0
        }
        val pos = (hit as class_3965).method_17777()
        val world = player.method_37908().method_27983().method_29177().toString()

        val file = File(menusFolder, "$menu.json")
        // An existing file is parsed so its starters survive; malformed JSON makes the JSONObject
        // constructor throw.
        val json = if (file.exists()) JSONObject(file.readText()) else JSONObject()

        val block = JSONObject().apply {
            put("x", pos.method_10263())
            put("y", pos.method_10264())
            put("z", pos.method_10260())
            put("world", world)
        }

        // Replaces any previously linked block, so running set again moves the menu to the newly
        // targeted block.
        json.put("block", block)
        // A new menu gets an empty starters array so that add can append to it later.
        if (!json.has("starters")) json.put("starters", JSONArray())
        // Overwrites the whole file, pretty-printed with an indent of 4.
        file.writeText(json.toString(4))

        src.method_9226({ class_2561.method_43470("Linked block to menu '$menu'.") }, false)
        return 1
    }

    private fun handleDelete(ctx: CommandContext<class_2168>): Int {
        val menu = StringArgumentType.getString(ctx, "menu")
        val file = File(menusFolder, "$menu.json")

        return if (file.exists()) {
            // The result of delete is not checked; the success message is sent whenever the file
            // existed.
            file.delete()
            ctx.source.method_9226({ class_2561.method_43470("Deleted menu '$menu'.") }, false)
            1
        } else {
            ctx.source.method_9213(class_2561.method_43470("Menu '$menu' does not exist."))
            0
        }
    }

    private fun handleAdd(ctx: CommandContext<class_2168>, shiny: Boolean): Int {
        val menu = StringArgumentType.getString(ctx, "menu")
        val species = StringArgumentType.getString(ctx, "pokemon")
        val level = IntegerArgumentType.getInteger(ctx, "level")

        val file = File(menusFolder, "$menu.json")
        // add never creates menus; set must have written the file first.
        if (!file.exists()) {
            ctx.source.method_9213(class_2561.method_43470("Menu '$menu' does not exist."))
            return 0
        }

        // Validate the species by parsing it as Pokémon properties
        val testProps = runCatching {
            // For species bulbasaur, level 5 and shiny, the parsed text is "bulbasaur level=5
            // shiny". Only a thrown exception counts as a rejection; the parsed properties are
            // discarded, and only the raw arguments are stored.
            PokemonProperties.parse("$species level=$level${if (shiny) " shiny" else ""}")
        }.getOrNull()
        if (testProps == null) {
            ctx.source.method_9213(class_2561.method_43470("Unknown Pokémon species: '$species'"))
            return 0
        }

        val json = JSONObject(file.readText())
        // optJSONArray yields null when the key is missing or is not an array, so a fresh array is
        // used, and the put below attaches it to the object.
        val starters = json.optJSONArray("starters") ?: JSONArray()
        // Duplicates are not checked; adding the same species twice appends two entries in call
        // order.
        starters.put(JSONObject().apply {
            put("species", species)
            put("level", level)
            put("shiny", shiny)
        })
        json.put("starters", starters)
        file.writeText(json.toString(4))

        // The message mirrors the stored entry, for example "Added bulbasaur (Lv.5, shiny) to menu
        // 'grass'."
        ctx.source.method_9226({
            class_2561.method_43470("Added $species (Lv.$level${if (shiny) ", shiny" else ""}) to menu '$menu'.")
        }, false)
        return 1
    }

}
