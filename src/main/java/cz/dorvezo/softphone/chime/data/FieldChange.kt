package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.Json

/**
 * A new value for one field of a meeting or an account.
 */
class FieldChange(
    val fieldName: String,
    val value: Json
)
