/*
 * Password-asking policy for a meeting room, with display names supplied by native code.
 */
package cz.dorvezo.softphone.chime.data

enum class AskPasswordType {
  Unknown,
  All,
  Guests;

  external fun displayName(): String
}
