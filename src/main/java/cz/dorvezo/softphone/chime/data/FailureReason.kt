/*
 * Why joining a meeting failed, with None meaning no failure reason.
 */
package cz.dorvezo.softphone.chime.data

enum class FailureReason {
  None,
  PasswordRequired,
  ModeratorPresenceRequired,
  CidOrNetworkMismatch
}
