package cz.dorvezo.softphone.chime.data

/**
 * Which page of a list came, counted from 0, and how many there are.
 */
class PageInfo(val number: Long, val totalPages: Long)
