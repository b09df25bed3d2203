package cz.dorvezo.softphone.chime.data

/**
 * Which page of a list was returned: number counts from 0, so a next page exists while
 * number < totalPages - 1.
 */
class PageInfo(
    val number: Long,
    val totalPages: Long
)
