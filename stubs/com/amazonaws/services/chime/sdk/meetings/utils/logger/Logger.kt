// Stand-in for the Amazon Chime SDK for Android (not served by any registry): its logger, which the app only
// creates and hands on; nothing is logged through it here.
package com.amazonaws.services.chime.sdk.meetings.utils.logger

interface Logger

class ConsoleLogger(level: LogLevel) : Logger

enum class LogLevel {
    DEBUG
}
