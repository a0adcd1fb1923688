/*
 * Lets each player claim one starter Pokémon by using a block that a JSON menu file points at, and
 * records the claim. register hooks block use and scans the menus folder for a file whose world
 * and x/y/z match the used block. It then checks the csm.user permission and whether chosenData
 * already holds the player before opening a one-button selection page. That page opens a
 * three-button confirmation page whose buttons decline, spawn a timed preview entity above the
 * block, or call giveStarter, which adds the Pokémon to the party and saves the player's UUID with
 * the menu id. activePreviews is shared by previewPokemon, cleanupPreview and a timer task, so
 * each player has at most one tracked preview.
 */
package com.lanmetix

import ca.landonjw.gooeylibs2.api.UIManager
import ca.landonjw.gooeylibs2.api.button.GooeyButton
import ca.landonjw.gooeylibs2.api.page.GooeyPage
import ca.landonjw.gooeylibs2.api.template.types.ChestTemplate

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.item.PokemonItem
import com.cobblemon.mod.common.util.party

import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import me.lucko.fabric.api.permissions.v0.Permissions

import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3414
import net.minecraft.class_3419
import net.minecraft.class_9334

import org.json.JSONArray
import org.json.JSONObject

object StarterMenuHandler {

    private val configDir: File = FabricLoader.getInstance()
        .configDir
        .resolve("customstartermenu")
        .toFile()
        .apply { mkdirs() }

    /**
     * Each file here is one menu; its name without extension becomes the menu id stored in
     * chosen.json.
     */
    private val menusFolder: File = File(configDir, "menus").apply { mkdirs() }

    /**
     * Seeded with an empty JSON object so that the first parse below has something valid to read.
     */
    private val chosenFile: File = File(configDir, "chosen.json").apply {
        parentFile.mkdirs()
        if (!exists()) writeText("{}")
    }

    /**
     * In-memory map from player UUID string to chosen menu id; reset and giveStarter change it and
     * then write the whole object back to chosenFile.
     */
    private var chosenData: JSONObject = JSONObject(chosenFile.readText())

    // One preview entity per player at a time
    private val activePreviews = ConcurrentHashMap<UUID, UUID>() // Player UUID -> Entity UUID

    /**
     * Replaces the in-memory state with the file's contents, recreating the file as an empty
     * object if it was deleted.
     */
    fun reload() {
        if (!chosenFile.exists()) chosenFile.writeText("{}")
        chosenData = JSONObject(chosenFile.readText())
    }

    /**
     * Returns true only when the UUID had an entry, which is removed and saved with 4-space
     * indentation; otherwise the file is not touched.
     */
    fun reset(playerUuid: String): Boolean {
        if (chosenData.has(playerUuid)) {
            chosenData.remove(playerUuid)
            chosenFile.writeText(chosenData.toString(4))
            return true
        }
        return false
    }

    /**
     * Each call adds another listener, so this is meant to run once at startup.
     */
    fun register() {
        UseBlockCallback.EVENT.register { player, world, hand, hitResult ->
            if (world.field_9236) return@register class_1269.field_5811
            if (player !is class_3222) return@register class_1269.field_5811
            if (hand != class_1268.field_5808) return@register class_1269.field_5811

            // Any main-hand block use ends a running preview
            cleanupPreview(player)

            // The first file whose block matches wins and ends the handler. A null listing counts
            // as no menus.
            for (file in menusFolder.listFiles() ?: emptyArray()) {
                // Files that fail to parse are skipped without any message.
                val obj = try {
                    JSONObject(file.readText())
                } catch (_: Exception) {
                    continue
                }

                val block = obj.optJSONObject("block") ?: continue

                // The menu's world string must equal the identifier string of the world where the
                // block was used.
                if (block.optString("world") != world.method_27983().method_29177().toString()) continue

                val pos = hitResult.method_17777()

                if (
                    pos.method_10263() != block.getInt("x") ||
                    pos.method_10264() != block.getInt("y") ||
                    pos.method_10260() != block.getInt("z")
                ) continue

                val uuid = player.method_5667().toString()

                // The permission defaults to false, so players are refused unless a permissions
                // provider grants csm.user.
                if (!Permissions.check(
                        player,
                        "csm.user",
                        false
                    )
                ) {
                    player.method_7353(class_2561.method_43470("§cYou do not have permission to use this menu."), false)
                    return@register class_1269.field_5814
                }

                // The key is the player alone, so one recorded choice blocks every menu, not only
                // this one.
                if (chosenData.has(uuid)) {
                    player.method_7353(class_2561.method_43470("§cYou have already chosen a starter."), false)
                    return@register class_1269.field_5812
                }

                // A missing starters array becomes empty, and openMenu then opens nothing, though
                // the handler still returns the same result as a successful open.
                val starters = obj.optJSONArray("starters") ?: JSONArray()

                openMenu(player, starters, uuid, file.nameWithoutExtension, hitResult.method_17777())
                return@register class_1269.field_5812
            }

            return@register class_1269.field_5811
        }
    }

    /**
     * Only the first entry of starters is shown. species and level are required, and shiny
     * defaults to false. For example, {species: eevee, level: 5, shiny: true} gives the property
     * string "eevee level=5 shiny".
     */
    private fun openMenu(
        player: class_3222,
        starters: JSONArray,
        uuid: String,
        menuId: String,
        blockPos: class_2338
    ) {
        if (starters.length() == 0) return

        val starterData = starters.getJSONObject(0)
        val speciesStr = starterData.getString("species")
        val level = starterData.getInt("level")
        val shiny = starterData.optBoolean("shiny", false)

        val propString = "$speciesStr level=$level" + if (shiny) " shiny" else ""
        val props = PokemonProperties.parse(propString)
        val iconStack = PokemonItem.from(props)

        // Open Pokemon Selection Menu
        player.method_17356(
            class_3414.method_47908(class_2960("cobblemon", "poke_ball.open")),
            class_3419.field_15248, 1f, 1f
        )

        // The button passes on only the property string and ids; the confirmation page parses the
        // string again.
        val button = GooeyButton.builder()
            .display(iconStack)
            .onClick { action ->
                // Open Confirmation Menu
                openConfirmation(action.player, propString, speciesStr, uuid, menuId, blockPos)
            }
            .build()

        // A single nine-slot row; slot 4 is its middle.
        val template = ChestTemplate.builder(1)
            .set(4, button)
            .build()

        val page = GooeyPage.builder()
            .template(template)
            .title(class_2561.method_43470("Choose Starter"))
            .build()

        UIManager.openUIForcefully(player, page) // Using forcefully to replace current stack
    }

    /**
     * All three buttons capture the same propString, so the preview and the Pokémon granted on
     * accept come from identical properties, though each is a separate object created by its own
     * parse.
     */
    private fun openConfirmation(
        player: class_3222,
        propString: String,
        speciesName: String,
        uuid: String,
        menuId: String,
        blockPos: class_2338
    ) {
        // Props for display
        val props = PokemonProperties.parse(propString)
        val iconStack = PokemonItem.from(props)

        // Accept Button (Right)
        val acceptStack = class_1802.field_8581.method_7854()
        acceptStack.method_57379(
            class_9334.field_49631,
            class_2561.method_43470("§a§lAccept")
        )

        val acceptButton = GooeyButton.builder()
            .display(acceptStack)
            .onClick { action ->
                cleanupPreview(action.player) // Kill preview if accepting
                giveStarter(action.player, propString, speciesName, uuid, menuId)
            }
            .build()

        // Cancel Button (Left)
        val cancelStack = class_1802.field_8879.method_7854()
        cancelStack.method_57379(
            class_9334.field_49631,
            class_2561.method_43470("§c§lDecline")
        )

        val cancelButton = GooeyButton.builder()
            .display(cancelStack)
            .onClick { action ->
                cleanupPreview(action.player) // Kill preview if declining
                UIManager.closeUI(action.player)
            }
            .build()

        // Visual Button (Middle) - Preview
        val visualButton = GooeyButton.builder()
            .display(iconStack)
            .onClick { action ->
                UIManager.closeUI(action.player)
                // The menu closes before the spawn, and nothing reopens it. The player uses the
                // block again to return, and that block use also removes the preview.
                previewPokemon(action.player, propString, blockPos)
            }
            .build()

        val template = ChestTemplate.builder(3) // 3 rows
            .set(11, cancelButton) // Slot 11: Row 1 index 2 (Middle Left)
            .set(13, visualButton) // Slot 13: Row 1 index 4 (Center)
            .set(15, acceptButton) // Slot 15: Row 1 index 6 (Middle Right)
            .build()

        val page = GooeyPage.builder()
            .template(template)
            .title(class_2561.method_43470("Are you sure?"))
            .build()

        UIManager.openUIForcefully(player, page)
    }

    /**
     * Spawns a temporary Pokémon entity above the menu block in the player's current world and
     * tracks it so it can be removed early or after five seconds.
     */
    private fun previewPokemon(
        player: class_3222,
        propString: String,
        blockPos: class_2338
    ) {
        val props = PokemonProperties.parse(propString)
        val pokemon = props.create()
        // Tags the Pokémon's persistent data with csm_preview set to true.
        pokemon.persistentData.method_10556("csm_preview", true)
        val level = player.method_37908()

        // Create Pokemon and use it as preview entity
        val entity = PokemonEntity(level, pokemon)

        // Position centered above the clicked block
        entity.method_23327(
            blockPos.method_10263() + 0.5,
            blockPos.method_10264() + 1.2, // Slightly above the block top
            blockPos.method_10260() + 0.5
        )

        entity.method_5875(true)
        entity.method_5684(true)
        entity.method_5977(true)
        entity.method_5803(false)

        player.method_17356(
            class_3414.method_47908(class_2960("cobblemon", "poke_ball.break")),
            class_3419.field_15248, 1f, 1f
        )

        entity.method_5971()

        // Add to world
        if (level.method_8649(entity)) {
            // Cleanup previous if exists (if they spam click)
            cleanupPreview(player)
            // The earlier entry was already replaced here, so the earlier preview's timer finds a
            // different UUID and leaves the new preview alone.
            activePreviews[player.method_5667()] = entity.method_5667()

            // Remove the preview after five seconds on the server thread
            val server = player.field_13995
            // Each preview starts its own Timer. After 5000 ms the check and removal are posted to
            // the server with execute; if the server reference is null, the task does nothing.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    server?.execute {
                        // Verify it's still the same entity
                        if (activePreviews[player.method_5667()] == entity.method_5667()) {
                            entity.method_31472()
                            activePreviews.remove(player.method_5667())
                        }
                    }
                }
            }, 5000)
        }
    }

    /**
     * The entry is removed before the lookup, so it is gone even if the entity is found in neither
     * world searched.
     */
    private fun cleanupPreview(player: class_3222) {
        val entityUuid = activePreviews.remove(player.method_5667()) ?: return

        // Try to find and destroy entity
        val server = player.field_13995 ?: return
        val level = player.method_51469()

        // Look in the player's world first, then the overworld
        var entity: class_1297? = level.method_14190(entityUuid)
        if (entity == null) {
            entity = server.method_30002().method_14190(entityUuid)
        }

        entity?.method_31472()
    }

    /**
     * Creates a new Pokémon from the property string, passing the player to create, and adds it to
     * the party. Only then does it record the claim and close the UI.
     */
    private fun giveStarter(
        player: class_3222,
        propString: String,
        speciesName: String,
        uuid: String,
        menuId: String
    ) {
        val props = PokemonProperties.parse(propString)
        val pokemon = props.create(player)
        player.party().add(pokemon)

        // Play "Pokeball catching success" sound
        player.method_17356(
            class_3414.method_47908(class_2960("cobblemon", "poke_ball.capture_succeeded")),
            class_3419.field_15248, 1f, 1f
        )

        // Format name: Eevee
        val displayName = speciesName.replaceFirstChar { it.uppercaseChar() }

        player.method_7353(class_2561.method_43470("§aYou received your starter: §e$displayName§a!"), false)

        // For a menu file kanto.json, this stores the player's UUID with the value "kanto" and
        // then rewrites the whole file.
        chosenData.put(uuid, menuId)
        chosenFile.writeText(chosenData.toString(4))

        UIManager.closeUI(player)
    }
}
