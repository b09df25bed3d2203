/*
 * Meeting access type, with display names supplied by native code.
 */
package cz.dorvezo.softphone.chime.data

enum class MeetingType {
  Unknown,
  ModeratorRequired,
  Public;

  external fun displayName(): String
}
