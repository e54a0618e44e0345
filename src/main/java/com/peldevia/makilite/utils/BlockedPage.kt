package com.peldevia.makilite.utils

/**
 * A page the user blocked: its title and its link.
 */
data class BlockedPage(val title: String, val link: String)
