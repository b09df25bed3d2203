package cz.dorvezo.softphone.content;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.content.GuiContext;

/** The softphone's settings and counters. */
public class SoftphoneGuiContext extends GuiContext {
	/** Whether an incoming call opens the call screen itself instead of a full-screen notification. */
	public final Setting<Boolean> incomingCallFullscreen = new Setting<>("incomingCallFullscreen", true);
	/** How calls are integrated with the system's telephony: "managed" or "none". */
	public final Setting<String> callIntegrationMode = new Setting<>("callIntegrationMode", "none");
	/** The missed calls not yet seen in the history. */
	public final Setting<Integer> missedCount = new Setting<>("missedCount", 0);
	public final Setting<Boolean> recordingDisabled = new Setting<>("recordingDisabled", false);
	/** Whether calls are kept in the one legacy call-history stream. */
	public final Setting<Boolean> useLegacyStream = new Setting<>("useLegacyStream", true);
	/** Whether texts name the account that a call or message belongs to. */
	public final Setting<Boolean> showAccountTitle = new Setting<>("showAccountTitle", false);
	public final Setting<String> conferencingRegion = new Setting<>("conferencingRegion", "us-east-1");

	private static SoftphoneGuiContext sInstance;

	/**
	 * One instance for the process. It is synchronized so two threads calling at the same first
	 * moment cannot each create one.
	 */
	public static synchronized SoftphoneGuiContext instance() {
		if (sInstance == null) {
			sInstance = new SoftphoneGuiContext();
		}
		return sInstance;
	}

	/** Crash reports are sent only from builds that carry the reporting service's app id. */
	public boolean isCrashlyticsSupported() {
		// A result of 0 is taken to mean the build has no string resource of that name.
		return AndroidUtil.getStringResIdByName("google_app_id") != 0;
	}
}
