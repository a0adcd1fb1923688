package com.lanmetix

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import net.minecraft.server.MinecraftServer
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** Plays the jobs in the stand-in server, which loads the mod from its fabric.mod.json; the game directory is target/. */
class StarterMenuTest {

    companion object {
        /**
         * Every printed line in order; type() slices it by index, so lines are only ever appended.
         */
        private val output = mutableListOf<String>()
        private val configDir = File("config/customstartermenu")
        private lateinit var server: MinecraftServer
        private lateinit var startLog: String

        @JvmStatic
        @BeforeAll
        fun start() {
            // Removes menus and choices left by earlier runs before the mod starts.
            File("config").deleteRecursively()
            val err = System.err
            val log = ByteArrayOutputStream()
            // Standard error is captured only while the server is built, because the constructor
            // runs the mods' onInitialize; it is restored right after.
            System.setErr(PrintStream(log, true))
            // Lines the server prints go to the shared list instead of standard output.
            server = MinecraftServer { output += it }
            System.setErr(err)
            startLog = log.toString()
        }
    }

    /** Types the lines and returns what they printed. */
    private fun type(vararg lines: String): List<String> {
        // The index is taken before typing. handle first runs any tasks still queued, so lines
        // from earlier queued tasks also land in this slice.
        val from = output.size
        lines.forEach(server::handle)
        return output.drop(from)
    }

    /**
     * One file per menu, named after the menu under menus/.
     */
    private fun menu(name: String) = JSONObject(File(configDir, "menus/$name.json").readText())
    private fun chosen() = JSONObject(File(configDir, "chosen.json").readText())
    /**
     * The stub UIManager keys players by this UUID, and chosen.json is keyed by its string form.
     */
    private fun uuid(player: String) = server.players.getValue(player).method_5667().toString()

    /** An op links [menu] to the block at x 64 0 and adds the [starters] to it. */
    private fun setUpMenu(admin: String, menu: String, x: Int, vararg starters: String) =
        type("join $admin", "op $admin", "$admin look $x 64 0", "$admin /csm set $menu", *starters.map { "$admin /csm add $menu $it" }.toTypedArray())

    /** A player with csm.user right-clicks the block at x 64 0 and clicks the starter. */
    private fun confirm(player: String, x: Int) = type("join $player", "grant $player csm.user", "$player use $x 64 0", "$player click 4")

    @Test
    fun `the mod loads`() {
        // The mod's onInitialize ran inside the server constructor, so its message can only be in
        // the captured stderr.
        assertTrue("CustomStarterMenu initialized." in startLog, startLog)
    }

    @Test
    fun `info shows the name, version and help`() {
        val version = JSONObject(javaClass.getResource("/fabric.mod.json")!!.readText()).getString("version")
        // single() fails unless /csm info prints exactly one line; the help text is inside it,
        // split by newlines.
        val info = type("join Ivy", "op Ivy", "Ivy /csm info").single()
        assertTrue(info.startsWith("Ivy: CustomStarterMenu Version $version\n"), info)
        // Adding or removing a subcommand's help line changes this count of six.
        assertEquals(6, info.lines().count { it.startsWith("/csm ") })
    }

    @Test
    fun `set links the looked-at block and moves it keeping the starters`() {
        setUpMenu("Sam", "setmenu", 100, "eevee 5")
        // Setting a menu that is already linked gives the same reply and moves the link; it does
        // not make a second menu.
        assertEquals(listOf("Sam: Linked block to menu 'setmenu'."), type("Sam look 101 65 -1", "Sam /csm set setmenu"))
        val block = menu("setmenu").getJSONObject("block")
        // The link stores x, y, z and the world id as separate fields.
        assertEquals("101 65 -1 minecraft:overworld", "${block["x"]} ${block["y"]} ${block["z"]} ${block["world"]}")
        // The eevee added while the menu was linked to the old block survives the move.
        assertEquals(1, menu("setmenu").getJSONArray("starters").length())
    }

    @Test
    fun `add writes the starter`() {
        setUpMenu("Ada", "addmenu", 110)
        assertEquals(listOf("Ada: Added eevee (Lv.5, shiny) to menu 'addmenu'."), type("Ada /csm add addmenu eevee 5 shiny"))
        val starter = menu("addmenu").getJSONArray("starters").getJSONObject(0).toMap()
        // toMap gives level as the number 5 and shiny as true, so the file keeps them as a JSON
        // number and boolean, not strings.
        assertEquals(mapOf("species" to "eevee", "level" to 5, "shiny" to true), starter)
    }

    @Test
    fun `delete removes the menu file`() {
        setUpMenu("Dan", "delmenu", 120)
        assertEquals(listOf("Dan: Deleted menu 'delmenu'."), type("Dan /csm delete delmenu"))
        assertFalse(File(configDir, "menus/delmenu.json").exists())
    }

    @Test
    fun `reload reads chosen json again`() {
        setUpMenu("Rae", "reloadmenu", 130, "pikachu 7")
        type("join Rex", "grant Rex csm.user")
        // Rex's choice is written straight into chosen.json. The refusal after /csm reload shows
        // that the mod read the file again.
        File(configDir, "chosen.json").writeText(chosen().put(uuid("Rex"), "reloadmenu").toString())
        assertEquals(listOf("Rae: Configuration reloaded."), type("Rae /csm reload"))
        assertEquals(listOf("Rex: You have already chosen a starter."), type("Rex use 130 64 0"))
    }

    @Test
    fun `reset lets a player choose again`() {
        setUpMenu("Roy", "resetmenu", 140, "squirtle 5")
        confirm("Uma", 140)
        // Slot 15 is Accept on the confirm page, so Uma has a recorded choice to reset.
        type("Uma click 15")
        assertEquals(listOf("Roy: Reset choice for Uma."), type("Roy /csm reset Uma"))
        assertFalse(chosen().has(uuid("Uma")))
        // last() skips the poke ball sound line that is printed before the page opens.
        assertEquals("Uma opens 'Choose Starter' (1 rows): slot 4 squirtle Lv.5", type("Uma use 140 64 0").last())
    }

    @Test
    fun `csm needs level 2 or the admin permission`() {
        type("join Pat", "join Kim", "op Kim")
        // Pat has neither level 2 nor the admin right, so the reply is the unknown-command error
        // rather than a permission message.
        assertEquals(listOf("Pat error: Unknown or incomplete command"), type("Pat /csm reload"))
        assertEquals(listOf("Kim: Configuration reloaded."), type("Kim /csm reload"))
        // The grant alone is enough, since the stub's Permissions.check accepts a granted node
        // before it looks at the level.
        assertEquals(listOf("Pat: Configuration reloaded."), type("grant Pat customstartermenu.admin", "Pat /csm reload"))
    }

    @Test
    fun `right-clicking a menu block opens its first starter`() {
        // Two starters are added, but only the first is shown, in slot 4.
        setUpMenu("Oak", "openmenu", 150, "bulbasaur 5", "charmander 5")
        assertEquals(
            listOf("Ash hears cobblemon:poke_ball.open", "Ash opens 'Choose Starter' (1 rows): slot 4 bulbasaur Lv.5"),
            type("join Ash", "grant Ash csm.user", "Ash use 150 64 0")
        )
    }

    @Test
    fun `clicking the starter asks to confirm`() {
        setUpMenu("Elm", "confirmmenu", 160, "chikorita 5")
        // The confirm page has three rows: Decline in slot 11, the starter in 13 and Accept in 15.
        assertEquals(
            "Kai opens 'Are you sure?' (3 rows): slot 11 Decline, slot 13 chikorita Lv.5, slot 15 Accept",
            confirm("Kai", 160).last()
        )
    }

    @Test
    fun `decline closes the menu and gives nothing`() {
        setUpMenu("Ivo", "declinemenu", 170, "totodile 5")
        confirm("Lu", 170)
        assertEquals(listOf("Lu: menu closed"), type("Lu click 11"))
        // Declining records no choice for Lu.
        assertFalse(chosen().has(uuid("Lu")))
    }

    @Test
    fun `preview spawns the Pokemon above the block for five seconds`() {
        setUpMenu("Pia", "previewmenu", 180, "eevee 5 shiny")
        confirm("Vic", 180)
        // The block is at 180 64 0, so the spawn point is 180 + 0.5, 64 + 1.2 and 0 + 0.5, giving
        // 180.5, 65.2, 0.5.
        assertEquals(
            listOf("Vic: menu closed", "Vic hears cobblemon:poke_ball.break", "overworld: spawned eevee Lv.5 shiny at 180.5, 65.2, 0.5"),
            type("Vic click 13")
        )
        // The waits run queued tasks on the real clock. After 4 seconds nothing has been removed;
        // 2 more pass the five-second mark, and the removal prints.
        assertEquals(listOf<String>(), type("wait 4"))
        assertEquals(listOf("overworld: removed eevee Lv.5 shiny"), type("wait 2"))
    }

    @Test
    fun `preview is removed at once by a new right-click`() {
        setUpMenu("Ned", "quickmenu", 220, "torchic 5")
        confirm("Ola", 220)
        type("Ola click 13")
        // No menu is linked at 0 0 0, yet the right-click still removes the standing preview at
        // once.
        assertEquals(listOf("overworld: removed torchic Lv.5"), type("Ola use 0 0 0"))
    }

    @Test
    fun `accept gives the starter once and records the choice`() {
        setUpMenu("Fir", "acceptmenu", 190, "eevee 5 shiny")
        confirm("Zoe", 190)
        // The order is fixed: party add, capture sound, message with the species capitalised, then
        // the page closes.
        assertEquals(
            listOf(
                "Zoe: party + eevee Lv.5 shiny", "Zoe hears cobblemon:poke_ball.capture_succeeded",
                "Zoe: You received your starter: Eevee!", "Zoe: menu closed"
            ),
            type("Zoe click 15")
        )
        // chosen.json maps the player's UUID to the name of the menu the starter came from.
        assertEquals("acceptmenu", chosen().getString(uuid("Zoe")))
    }

    @Test
    fun `commands refuse what they cannot do`() {
        setUpMenu("Gus", "errmenu", 200)
        // There is one error for each typed line except "look none", which prints nothing: eight
        // lines give seven errors.
        assertEquals(
            listOf(
                "Gus error: You must be looking at a block.",
                "Gus error: Menu 'nomenu' does not exist.",
                "Gus error: Unknown Pokémon species: 'notamon'",
                "Gus error: Integer must be at least 1, found 0",
                "Gus error: Menu 'nomenu' does not exist.",
                "Gus error: Player Gus hasn't chosen a starter yet.",
                "Gus error: No player was found"
            ),
            type(
                "Gus look none", "Gus /csm set errmenu", "Gus /csm add nomenu eevee 5", "Gus /csm add errmenu notamon 5",
                "Gus /csm add errmenu eevee 0", "Gus /csm delete nomenu", "Gus /csm reset Gus", "Gus /csm reset Nobody"
            )
        )
        // None of the failed adds wrote a starter into errmenu.
        assertEquals(0, menu("errmenu").getJSONArray("starters").length())
    }

    @Test
    fun `right-clicks that open no menu`() {
        setUpMenu("Hal", "emptymenu", 210)
        // Hal links a second menu, this time to the block at 211.
        setUpMenu("Hal", "fullmenu", 211, "mudkip 5")
        assertEquals(listOf("Moe: You do not have permission to use this menu."), type("join Moe", "Moe use 211 64 0"))
        // With the right granted, a block with no menu (212) and a menu with no starters (210)
        // both stay silent.
        assertEquals(listOf<String>(), type("grant Moe csm.user", "Moe use 212 64 0", "Moe use 210 64 0"))
        // Moe opens the menu, picks mudkip in slot 4, then accepts in slot 15, which records the
        // choice.
        type("Moe use 211 64 0", "Moe click 4", "Moe click 15")
        assertEquals(listOf("Moe: You have already chosen a starter."), type("Moe use 211 64 0"))
    }
}
