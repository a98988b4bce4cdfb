/*
 * Possible outcomes of adding a station to favorites from home.
 */
package com.obvevia.android.core.repository.home

enum class HomeAddFavoriteResult {
    ADDED,
    ALREADY_ADDED,
    LICENSE_LIMIT,
    GENERIC_LIMIT_OR_ERROR
}
