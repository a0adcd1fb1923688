// Stand-in for GooeyLibs' buttons: not the real library.
package ca.landonjw.gooeylibs2.api.button

import java.util.function.Consumer
import net.minecraft.class_1799
import net.minecraft.class_3222

/**
 * Only the player; GooeyLibs' ButtonAction also has click type.
 */
class ButtonAction(val player: class_3222)

class GooeyButton(val display: class_1799, val onClick: Consumer<ButtonAction>) {
    class Builder {
        private lateinit var display: class_1799
        private var onClick = Consumer<ButtonAction> {}

        fun display(display: class_1799) = apply { this.display = display }
        fun onClick(onClick: Consumer<ButtonAction>) = apply { this.onClick = onClick }
        fun build() = GooeyButton(display, onClick)
    }

    companion object {
        fun builder() = Builder()
    }
}
