// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
// calls. Every load answers "no fill", so the app's ad paths run with no ad on screen.
package com.google.android.gms.ads

/**
 * The request passed to every load. The app sets no targeting, so it carries nothing.
 */
class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        /**
         * The load went through but no ad was available for it.
         */
        const val ERROR_CODE_NO_FILL = 3
    }
}
