// Stand-in for GooeyLibs' GooeyPage: not the real library.
package ca.landonjw.gooeylibs2.api.page

import ca.landonjw.gooeylibs2.api.template.types.ChestTemplate
import net.minecraft.class_2561

class GooeyPage(val template: ChestTemplate, val title: class_2561) {
    class Builder {
        private lateinit var template: ChestTemplate
        private var title = class_2561.method_43470("")

        fun template(template: ChestTemplate) = apply { this.template = template }
        fun title(title: class_2561) = apply { this.title = title }
        fun build() = GooeyPage(template, title)
    }

    companion object {
        fun builder() = Builder()
    }
}
