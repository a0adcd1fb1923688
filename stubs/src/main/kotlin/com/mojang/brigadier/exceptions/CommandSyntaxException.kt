// Stand-in for Brigadier's CommandSyntaxException: not Mojang's library.
package com.mojang.brigadier.exceptions

/**
 * Real Brigadier builds this from an exception type and Message.
 */
class CommandSyntaxException(message: String) : Exception(message)
