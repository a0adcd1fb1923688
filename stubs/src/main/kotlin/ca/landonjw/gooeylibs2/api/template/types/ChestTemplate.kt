// Stand-in for GooeyLibs' ChestTemplate: not the real library. Nine slots a row.
package ca.landonjw.gooeylibs2.api.template.types

import ca.landonjw.gooeylibs2.api.button.GooeyButton

class ChestTemplate(val rows: Int, val buttons: Map<Int, GooeyButton>) {
    class Builder(private val rows: Int) {
        private val buttons = sortedMapOf<Int, GooeyButton>()

        fun set(index: Int, button: GooeyButton) = apply {
            require(index in 0 until rows * 9) { "Slot $index is outside $rows rows" }
            buttons[index] = button
        }
        fun build() = ChestTemplate(rows, buttons)
    }

    companion object {
        fun builder(rows: Int) = Builder(rows)
    }
}
