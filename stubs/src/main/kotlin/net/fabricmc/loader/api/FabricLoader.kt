// Stand-in for Fabric Loader's FabricLoader: not the real loader. It reads every fabric.mod.json on the
// classpath and creates the entrypoint classes they name; the game directory is the working directory.
package net.fabricmc.loader.api

import java.nio.file.Path
import java.util.Optional
import org.json.JSONObject

class ModMetadata(val id: String, val name: String, val version: String)

class ModContainer(val metadata: ModMetadata, val entrypoints: JSONObject)

class FabricLoader private constructor() {
    val configDir: Path = Path.of("config")
    private val mods = javaClass.classLoader.getResources("fabric.mod.json").toList().map {
        val json = JSONObject(it.readText())
        val id = json.getString("id")
        ModContainer(ModMetadata(id, json.optString("name", id), json.getString("version")), json.optJSONObject("entrypoints") ?: JSONObject())
    }

    fun getModContainer(id: String): Optional<ModContainer> = Optional.ofNullable(mods.find { it.metadata.id == id })

    /**
     * New instances on every call; Fabric Loader returns the same ones.
     */
    fun <T> getEntrypoints(key: String, type: Class<T>): List<T> = mods.flatMap { mod ->
        mod.entrypoints.optJSONArray(key)?.map { type.cast(Class.forName(it as String).getDeclaredConstructor().newInstance()) }.orEmpty()
    }

    companion object {
        private val loader = FabricLoader()

        fun getInstance() = loader
    }
}
