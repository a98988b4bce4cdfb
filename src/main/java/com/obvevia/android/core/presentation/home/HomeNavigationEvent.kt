/*
 * Names home-screen navigation destinations; SEARCH is the only value.
 */
package com.obvevia.android.core.presentation.home

enum class HomeNavigationEvent {
    SEARCH
}
