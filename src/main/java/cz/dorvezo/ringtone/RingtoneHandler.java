package cz.dorvezo.ringtone;

import android.text.TextUtils;

import cz.dorvezo.data.RingtoneItem;
import cz.dorvezo.util.AccountUtil;

/** The ringtones and text tones chosen for the accounts. */
public class RingtoneHandler {
	/**
	 * Created with the class, so one instance serves all callers.
	 */
	private static final RingtoneHandler sInstance = new RingtoneHandler();

	public static RingtoneHandler getInstance() {
		return sInstance;
	}

	/** The account's text tone (its "textTone" setting), or null when none is chosen. */
	public RingtoneItem getCurrentTextTone(String accountId) {
		String tone = AccountUtil.getValue(accountId, "textTone");
		// An empty setting and a missing one both count as no tone.
		return TextUtils.isEmpty(tone) ? null : new RingtoneItem(tone);
	}
}
