package com.dornetec.whatsupgold.components;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Search provider for default search options
 *
 */
public class SearchHistoryProvider extends SearchRecentSuggestionsProvider
{
    public final static String AUTHORITY = "com.example.SearchHistoryProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    /**
     * The constructor of search provider class.
     *
     */
    public SearchHistoryProvider()
    {
        setupSuggestions(AUTHORITY, MODE);
    }
}
