// Stand-in for Brigadier's argument types: not Mojang's library. Each parses one word.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

fun interface ArgumentType<T> {
    fun parse(word: String): T
}

object StringArgumentType {
    /**
     * Any word is accepted here, whereas Brigadier's word() stops at characters other than 0-9,
     * A-Z, a-z, _, -, . and +.
     */
    fun word() = ArgumentType { it }
    fun getString(context: CommandContext<*>, name: String) = context.arguments[name] as String
}

class IntegerArgumentType private constructor(private val minimum: Int) : ArgumentType<Int> {
    override fun parse(word: String): Int {
        val value = word.toIntOrNull() ?: throw CommandSyntaxException("Expected an integer, found '$word'")
        if (value < minimum) throw CommandSyntaxException("Integer must be at least $minimum, found $value")
        return value
    }

    companion object {
        fun integer(min: Int) = IntegerArgumentType(min)
        fun getInteger(context: CommandContext<*>, name: String) = context.arguments[name] as Int
    }
}
