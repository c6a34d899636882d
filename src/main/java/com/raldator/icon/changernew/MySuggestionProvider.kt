/*
 * Keeps recent search queries as suggestions; init registers AUTHORITY in query-only mode, which
 * stores just the query text for each entry.
 */
package com.raldator.icon.changernew

import android.content.SearchRecentSuggestionsProvider

class MySuggestionProvider : SearchRecentSuggestionsProvider() {
    companion object {

        const val AUTHORITY = "com.raldator.icon.changernew.MySuggestionProvider"
        const val MODE: Int = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES

    }

    init {
        setupSuggestions(AUTHORITY, MODE)
    }
}
