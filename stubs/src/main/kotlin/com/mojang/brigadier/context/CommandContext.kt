// Stand-in for Brigadier's CommandContext: not Mojang's library.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, val arguments: Map<String, Any?>)
