// Stand-in for the Fragmentation library (me.yokeyword), which no registry here serves: only the
// members this app calls. The app does no fragment transactions through it, so the settings below
// are kept but change nothing: there is no stack-view bubble and no exception ever reaches the
// handler.
package me.yokeyword.fragmentation

/**
 * Process-wide settings, set once with builder()...install() in Application.onCreate.
 */
class Fragmentation private constructor(
    private val stackViewMode: Int,
    private val isDebug: Boolean,
    private val exceptionHandler: ((Exception) -> Unit)?
) {

    class FragmentationBuilder internal constructor() {
        private var mode = NONE
        private var debug = false
        private var handler: ((Exception) -> Unit)? = null

        /** How the fragment stack is shown while debugging, e.g. [BUBBLE]. */
        fun stackViewMode(mode: Int): FragmentationBuilder {
            this.mode = mode
            return this
        }

        fun debug(debug: Boolean): FragmentationBuilder {
            this.debug = debug
            return this
        }

        /** Receives exceptions the library would otherwise throw. */
        fun handleException(handler: (Exception) -> Unit): FragmentationBuilder {
            this.handler = handler
            return this
        }

        /** Makes these settings the process's own, replacing any installed before. */
        fun install(): Fragmentation {
            val fragmentation = Fragmentation(mode, debug, handler)
            installed = fragmentation
            return fragmentation
        }
    }

    companion object {
        private const val NONE = 0
        /** Stack view mode: a floating bubble that opens the fragment stack. */
        const val BUBBLE = 2

        @Volatile
        private var installed: Fragmentation? = null

        @JvmStatic
        fun builder(): FragmentationBuilder = FragmentationBuilder()
    }
}
