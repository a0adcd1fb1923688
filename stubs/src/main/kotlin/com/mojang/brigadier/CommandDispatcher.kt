// Stand-in for Brigadier's dispatcher and Command: not Mojang's library. It walks the registered tree
// word by word, skipping nodes whose requirement fails, and runs the last node's command.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

class CommandDispatcher<S> {
    private val root = LiteralArgumentBuilder<S>("")

    fun register(command: LiteralArgumentBuilder<S>) {
        root.then(command)
    }

    fun execute(input: String, source: S): Int {
        val arguments = HashMap<String, Any?>()
        var node: ArgumentBuilder<S, *> = root
        for (word in input.trim().split(Regex(" +"))) {
            var error: CommandSyntaxException? = null
            // Children are tried in registration order and the first match wins, so an argument
            // registered before a literal can take its word; Brigadier instead prefers a matching
            // literal over argument nodes.
            node = node.arguments.filter { it.requirement.test(source) }.firstOrNull { child ->
                when (child) {
                    is LiteralArgumentBuilder -> child.literal == word
                    is RequiredArgumentBuilder<S, *> -> try {
                        arguments[child.name] = child.type.parse(word)
                        true
                    } catch (e: CommandSyntaxException) {
                        error = e
                        false
                    }
                    else -> false
                }
            } ?: throw error ?: CommandSyntaxException("Unknown or incomplete command")
        }
        val command = node.command ?: throw CommandSyntaxException("Unknown or incomplete command")
        return command.run(CommandContext(source, arguments))
    }
}
