/*
 * Immutable chat message record with its sender's account id, text and creation timestamp.
 */
package cz.dorvezo.softphone.chime.data

import cz.dorvezo.libsoftphone.event.Timestamp

class ChimeChatMessage(
    val id: String,
    val senderAccountId: Long,
    val displayName: String,
    val content: String,
    val createdAt: Timestamp
)
