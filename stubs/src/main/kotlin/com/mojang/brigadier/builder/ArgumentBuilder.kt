// Stand-in for Brigadier's argument builders: not Mojang's library. The builders themselves form the tree.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    val arguments = mutableListOf<ArgumentBuilder<S, *>>()
    var command: Command<S>? = null
    var requirement = Predicate<S> { true }

    /**
     * Arguments with the same name stay separate entries here; Brigadier merges them into one
     * node.
     */
    fun then(argument: ArgumentBuilder<S, *>) = self().apply { arguments += argument }
    fun executes(command: Command<S>) = self().apply { this.command = command }
    fun requires(requirement: Predicate<S>) = self().apply { this.requirement = requirement }

    @Suppress("UNCHECKED_CAST")
    private fun self() = this as T
}

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>()

class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>()
