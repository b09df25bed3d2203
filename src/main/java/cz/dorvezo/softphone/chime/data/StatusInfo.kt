package cz.dorvezo.softphone.chime.data

// This class represents a standard status of an action
// and it contains a success variable (Boolean) which represents whether action has been
// successful or not. If unsuccessful, the reason is provided by the FailureReason enum
// held in this class.
class StatusInfo(
	val success: Boolean,
	val message: String = "",
	val reason: FailureReason = FailureReason.None
)
