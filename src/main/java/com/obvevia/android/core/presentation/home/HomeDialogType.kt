/*
 * Lists the dialog kinds that a HomeDialogEvent can carry.
 */
package com.obvevia.android.core.presentation.home

enum class HomeDialogType {
    SEARCH_FOR_STATION_PROMPT,
    STATION_ALREADY_ADDED,
    FAVORITES_LIMIT_REACHED,
    FAVORITES_LICENSE_LIMIT_REACHED,
    DELETE_FAVORITE_CONFIRMATION
}
