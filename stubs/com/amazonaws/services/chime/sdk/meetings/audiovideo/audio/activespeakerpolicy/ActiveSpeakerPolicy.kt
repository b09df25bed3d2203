// Stand-in for the Amazon Chime SDK for Android (not served by any registry): the policy that picks active
// speakers.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy

interface ActiveSpeakerPolicy

class DefaultActiveSpeakerPolicy : ActiveSpeakerPolicy
