/*
 * Builds and posts the app's Android notifications for call states, missed calls, voicemail, push
 * alerts and two kinds of chat message (MessageEvent and ChimeChatMessage), and offers a static
 * builder for the status notification. Each public entry point gathers text, actions and intents
 * and then funnels into the 21-argument showNotification, which calls buildNotification and posts
 * the result with NotificationManager.notify under a fixed or derived id. MessageEvent
 * notifications first pass through showMessageNotification, which applies the account's preview
 * mode. Call notifications and the avatar-bearing message notifications are posted from
 * ImageLoader callbacks, so they appear once the avatar load finishes. Instance state holds the
 * current message channel ids, the text-tone URI, and maps from conversation or sender key to
 * group notification id, which the cancel methods read. updateNotificationAttributes must run
 * before updateNotificationChannel so that the channels match the tone.
 */
package cz.dorvezo.softphone.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Activity;
import cz.dorvezo.data.RingtoneItem;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.libsoftphone.internal.ContactsUtil;
import cz.dorvezo.libsoftphone.internal.MediaType;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.call.CallActivity;
import cz.dorvezo.softphone.chime.MeetingActivity;
import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.graphics.drawable.AvatarDrawable;
import cz.dorvezo.softphone.message.MessageDetailActivity;
import cz.dorvezo.softphone.message.MessageUtil;
import cz.dorvezo.softphone.message.data.NotificationGroup;
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.util.AccountUtil;
import cz.dorvezo.util.Types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles notifications
 */
public class NotificationHandler {
    /**
     * Fixed ids passed to NotificationManager.notify. Posting again with the same id replaces the
     * notification already shown, and cancelNotification takes these same values.
     * ID_MESSAGE_GENERAL is also the id that showMessageNotification forces for message
     * notifications when an account's preview mode is "none", so in that mode they all replace one
     * another.
     */
    public static final int ID_MESSAGE_GENERAL = 100;
    /**
     * doNotification(MessageEvent) checks for this id. Notifications posted under it get no
     * mark-read, reply or view actions and stay at default priority.
     */
    public static final int ID_MESSAGE_AUTOHIDE = 101;
    /**
     * Id of the ChimeChatMessage summary. cancelAllChimeMessageNotifications removes it together
     * with the per-sender group ids.
     */
    public static final int ID_MESSAGE_CHIME = 102;
    /**
     * Missed-call summary. showMissedCallNotification reposts it with the current count, or
     * cancels it when the count drops to zero.
     */
    public static final int ID_MISSED_CALL = 200;
    /**
     * Shared by outgoing and established calls, so only one of them can be visible at a time. The
     * ringing notification uses its own id so that both can be shown together.
     */
    public static final int ID_CALL_IN_PROGRESS = 300;
    /**
     * Posted by showCallOnHoldNotification. No cancel method in this class targets it, so it stays
     * until it is cancelled by this id or through cancelAll.
     */
    public static final int ID_CALL_PUT_ON_HOLD = 301;
    /**
     * Used by the ringing notification in both its full-screen and heads-up forms. It is cancelled
     * explicitly once a call is established or ends.
     */
    public static final int ID_CALL_INCOMING = 302;
    /**
     * Shared by the call-event path and the push path, so an answered-elsewhere notice from either
     * source replaces one from the other.
     */
    public static final int ID_CALL_INCOMING_ANSWERED_ELSEWHERE = 303;
    public static final int ID_VOICEMAIL = 400;
    public static final int ID_PUSH = 500;
    public static final int ID_INFO = 600;

    /**
     * Caps both the number of missed-call events fetched and the number of inbox rows. With more
     * missed calls than this, the notification shows only the count title.
     */
    public static final int MAX_NOTIFICATION_LINES = 5;
    /**
     * Sentinel for the msgsCount argument. When buildNotification sees this value it skips
     * setNumber, so the notification carries no badge number.
     */
    public static final int NO_COUNT = -1;
    private static final Log LOG = new Log(NotificationHandler.class);
    /**
     * Group keys for setGroup. Conversation children and their summary share MESSAGE_GROUP_NAME,
     * and ChimeChatMessage notifications use a separate key, so the two kinds bundle separately on
     * Android N and later.
     */
    public static final String MESSAGE_GROUP_NAME = AndroidUtil.getApplicationId() + "_MESSAGE_GROUP";
    public static final String CHIME_MESSAGE_GROUP_NAME = AndroidUtil.getApplicationId() + "_CHIME_MESSAGE_GROUP";

    /**
     * Sound URI pointing to an empty sound (res/raw/empty.wav, named by type and entry as resource
     * URIs must be). Used for notifications which should have a sound set but must not be heard.
     */
    private static final Uri DUMMY_SOUND = Uri.parse(String.format(Locale.ROOT, "android.resource://%s/raw/empty", AndroidUtil.getContext().getPackageName()));

    /**
     * Custom text tone set by updateNotificationAttributes. Null means no explicit tone, so the
     * channel or system default sound applies. createNotificationChannel reads this field, so it
     * must be current before the channels are rebuilt.
     */
    private Uri mSoundUri;

    /**
     * Maps a conversation's stream key to the id of its group notification. It is cleared and
     * refilled on each MessageEvent notification on Android N and later, and
     * cancelMessageNotification and cancelAllMessageNotifications read it.
     */
    private HashMap<String, Integer> mIdMessageNotificationGroups = new HashMap<>();
    /**
     * The same kind of map for ChimeChatMessage groups, keyed by the sender account id as a
     * string.
     */
    private HashMap<String, Integer> mIdChimeMessageNotificationGroups = new HashMap<>();

    /**
     * Channel used for message notifications. updateNotificationAttributes switches it between the
     * base channel, the silent channel and a channel derived from the tone;
     * deleteNotificationChannels keeps whichever value it currently holds.
     */
    private String mChannelMessageId = CHANNEL_MESSAGE;

    /**
     * Channel used for ChimeChatMessage notifications. It is switched together with
     * mChannelMessageId and is also protected from deletion.
     */
    private String mChannelChimeMessageId = CHANNEL_CHIME_MESSAGE;

    /**
     * Fetched once and kept for every post, cancel and channel operation in this class.
     */
    private final NotificationManager mManager = AndroidUtil.getSystemService(NotificationManager.class);
    private ImageLoader mImageLoader;
    /**
     * Pixel size of the fallback avatar bitmaps drawn by AvatarDrawable when a contact image
     * cannot be loaded.
     */
    private int mNotificationIconSize;

    /**
     * Cancels every notification left over from an earlier process before any new one is posted,
     * then on Android O and later rebuilds the channel set. mSoundUri is still null at this point,
     * so the channels created here carry no custom tone.
     */
    public NotificationHandler() {
        this.mManager.cancelAll();

        // Glide is bound to the application context, so avatar loads are not tied to any
        // activity's lifecycle.
        mImageLoader = new ImageLoader(Glide.with(AndroidUtil.getApplicationContext()));
        mNotificationIconSize = AndroidUtil.getDimension(R.dimen.dimen_stream_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reviewNotificationChannels();
        }
    }

    /**
     * Registers a channel with the given lights, vibration, badge and sound behaviour. With
     * withSound false the sound is cleared; with withSound true and no tone set, the channel keeps
     * the system default sound. Android changes only a channel's name and description once the
     * channel exists, so a different tone needs a new channel id. That is why
     * updateNotificationAttributes derives the message channel ids from the tone.
     */
    private void createNotificationChannel(
            String channelID,
            String channelName,
            int importance,
            boolean lightEnabled,
            boolean vibrateEnabled,
            boolean showBadge,
            boolean withSound
    ) {
        NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
        channel.enableLights(lightEnabled);
        channel.enableVibration(vibrateEnabled);
        if (!withSound) {
            channel.setSound(null, null);
        } else if (mSoundUri != null) {
            // A tone plays as notification sonification, the audio attributes Android expects for
            // alert sounds on a channel.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(mSoundUri, audioAttributes);
        }
        channel.setShowBadge(showBadge);
        mManager.createNotificationChannel(channel);
    }

    /**
     * Removes every channel except the system default channel, the status channel of
     * Instance.Notifications, the fixed channel ids and the current message channel ids. The
     * message ids follow the text tone, so after updateNotificationAttributes this drops the
     * previous tone's channel. The silent channel survives only while it is the current message
     * channel.
     */
    private void deleteNotificationChannels() {
        List<String> doNotDeleteChannels = Arrays.asList(Instance.Notifications.CHANNEL_ID, mChannelMessageId, mChannelChimeMessageId,
                CHANNEL_MISSED_CALL, CHANNEL_CALL_IN_PROGRESS, CHANNEL_CALL_INCOMING, CHANNEL_VOICEMAIL, CHANNEL_PUSH, CHANNEL_INFO);
        for (NotificationChannel notificationChannel : mManager.getNotificationChannels()) {
            if (!NotificationChannel.DEFAULT_CHANNEL_ID.equals(notificationChannel.getId()) && !doNotDeleteChannels.contains(notificationChannel.getId())) {
                mManager.deleteNotificationChannel(notificationChannel.getId());
            }
        }
    }

    /**
     * Deletes channels which are no longer used and creates the default notification channels.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void reviewNotificationChannels() {
        // Deletion runs first. Creating an id that already exists keeps that channel's existing
        // sound, vibration and importance, so user changes to the fixed channels survive this
        // rebuild.
        deleteNotificationChannels();
        // channels for messages
        createNotificationChannel(
                CHANNEL_MESSAGE,
                AndroidUtil.getString(R.string.channel_messages),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, true);
        // channel for incoming calls
        createNotificationChannel(
                CHANNEL_CALL_INCOMING,
                AndroidUtil.getString(R.string.channel_calls_incoming),
                NotificationManager.IMPORTANCE_MAX,
                false, false, false, false);
        // channel for calls in progress
        createNotificationChannel(
                CHANNEL_CALL_IN_PROGRESS,
                AndroidUtil.getString(R.string.channel_call_in_progress),
                NotificationManager.IMPORTANCE_DEFAULT,
                false, false, false, false);
        // channel for missed calls
        createNotificationChannel(
                CHANNEL_MISSED_CALL,
                AndroidUtil.getString(R.string.channel_missed_calls),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, true);
        // channel for push notifications
        createNotificationChannel(
                CHANNEL_PUSH,
                AndroidUtil.getString(R.string.channel_push),
                NotificationManager.IMPORTANCE_HIGH,
                true, true, true, true);
        // channel for voicemails
        createNotificationChannel(
                CHANNEL_VOICEMAIL,
                AndroidUtil.getString(R.string.channel_voicemails),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, true);
        // channel for information notifications
        createNotificationChannel(
                CHANNEL_INFO,
                AndroidUtil.getString(R.string.channel_info),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, true);
    }

    /**
     * Handle call notifications
     *
     * @param event event to make notification for
     * @param state call state to make notification for
     */
    public void doNotification(CallEvent event, Call.State state) {
        // Each call state either fills in the defaults below or sets present to false. Only a
        // present state posts, from the avatar callback at the end of this method.
        final Context context = AndroidUtil.getContext();
        int smallIconId = R.drawable.ic_notification_call;
        String message = "";
        String title = context.getString(R.string.app_name);
        // The peer's transport URI serves both as the number and as the seed for the fallback
        // avatar drawn when no contact image is found.
        final StreamParty peer = event.getRemoteUser().toStreamParty();
        final String number = peer.getCurrentTransportUri();
        String channelId = CHANNEL_CALL_IN_PROGRESS;

        // Defaults describe a plain ongoing-call notification on the in-progress channel under
        // ID_CALL_IN_PROGRESS; the ringing case overrides the id, channel, priority and category.
        boolean present = true;
        boolean autoCancel = false;
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        PendingIntent fullScreenPendingIntent = null;
        String category = null;
        ArrayList<NotificationCompat.Action> actions = null;
        int id = ID_CALL_IN_PROGRESS;

        // These extras go onto the content intent. Only the ringing case fills them, with the
        // event id.
        final Bundle extras = new Bundle();
        // The call's Diversion attribute is appended after a bullet when it is present. When it is
        // absent and Utils.showAccountTitle() is on, the account name is appended instead.
        String diversion = event.getAttribute("Diversion");
        switch (state) {
            case Trying:
                message = context.getString(R.string.notification_call_outgoing);
                // For outgoing calls the diversion is shown only when the account enables its
                // diversion header. The established and ringing cases below show any diversion
                // that is present.
                if (!TextUtils.isEmpty(diversion) && AccountUtil.isAccountLevelDiversionHeaderEnabled(event.getAccountId()))
                    message = AndroidUtil.getString(R.string.notification_bullet, message, diversion);
                else if (Utils.showAccountTitle())
                    message = AndroidUtil.getString(R.string.notification_bullet, message, event.getAccountName());

                // getCallNotificationTitle gives the remote address, with the app name appended
                // before Android N.
                title = getCallNotificationTitle(event);
                // Hangup action
                actions = new ArrayList<>();
                // Hang-up is the only action while dialling. It broadcasts the event id to
                // NotificationBroadcastReceiver.
                actions.add(createHangupAction(context, event.getEventId()));

                break;

            case Established:
                message = context.getString(R.string.notification_call_progress);
                if (!TextUtils.isEmpty(diversion)) {
                    message = AndroidUtil.getString(R.string.notification_bullet, message, diversion);
                } else if (Utils.showAccountTitle()) {
                    message = AndroidUtil.getString(R.string.notification_bullet, message, event.getAccountName());
                }
                title = getCallNotificationTitle(event);
                // Hangup action
                actions = new ArrayList<>();
                actions.add(createHangupAction(context, event.getEventId()));

                // Answering must remove the ringing notification explicitly, because it lives
                // under a different id from the in-progress one posted here.
                cancelNotification(ID_CALL_INCOMING);
                // From here on the in-progress notification is auto-cancelled when it is tapped,
                // unlike the dialling one.
                autoCancel = true;
                break;

            case IncomingRinging:
                // A call offering video gets its own text and, below, separate answer-with-video
                // and answer-audio-only actions instead of a single answer action.
                message = Instance.Calls.offersIncomingVideo(event) ?
                        AndroidUtil.getString(R.string.notification_call_incoming_video) :
                        AndroidUtil.getString(R.string.notification_call_incoming);
                if (!TextUtils.isEmpty(diversion)) {
                    message = AndroidUtil.getString(R.string.notification_bullet, message, diversion);
                } else if (Utils.showAccountTitle()) {
                    message = AndroidUtil.getString(R.string.notification_bullet, message, event.getAccountName());
                }

                title = getCallNotificationTitle(event);
                // A full-screen intent is used only above Android P, when the app is in the
                // background, when incomingCallFullscreen is false and when the call integration
                // mode is not "managed".
                boolean isFullscreenCallNotification = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                        && Utils.isAppInBackground()
                        && !SoftphoneGuiContext.instance().incomingCallFullscreen.get()
                        && !"managed".equals(SoftphoneGuiContext.instance().callIntegrationMode.get());
                actions = new ArrayList<>();
                long eventId = event.getEventId();
                // The content intent carries the ringing call's event id in its extras.
                extras.putLong("eventId", eventId);

                // Answer(s) and decline action(s)
                if (Instance.Calls.offersIncomingVideo(event)) {
                    actions.add(createAnswerVideoAction(context, eventId));
                    actions.add(createAnswerNoVideoAction(context, eventId));
                } else {
                    actions.add(createAnswerAction(context, eventId));
                }
                // Dismiss is always the last action, after one or two answer actions.
                actions.add(createDismissAction(context, eventId));

                // Both branches raise the priority, mark the notification as a call and use
                // ID_CALL_INCOMING. Only the full-screen branch adds the CallActivity full-screen
                // intent and moves to the incoming-call channel; the other branch stays on the
                // in-progress channel.
                if (isFullscreenCallNotification) {
                    priority = NotificationCompat.PRIORITY_HIGH;
                    category = NotificationCompat.CATEGORY_CALL;
                    Intent callIntent = CallActivity.getStartCallActivityIntent(context, true);
                    // FLAG_CANCEL_CURRENT drops any existing PendingIntent that matches this
                    // request code 0 and intent, and creates a new one.
                    fullScreenPendingIntent = PendingIntent.getActivity(context, 0,
                                    callIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    id = ID_CALL_INCOMING;
                    channelId = CHANNEL_CALL_INCOMING;
                    autoCancel = true;
                    break;
                } else {
                    priority = NotificationCompat.PRIORITY_HIGH;
                    category = NotificationCompat.CATEGORY_CALL;

                    id = ID_CALL_INCOMING;
                    autoCancel = true;

                    break;
                }

            // A missed call first refreshes the missed-call summary and then falls through to the
            // shared end-of-call cleanup.
            case IncomingMissed:
                showMissedCallNotification(context);
                // fall through
            case IncomingRejected:
            case IncomingForwarded:
            case Unauthorized:
            case IncomingAnsweredElsewhere:
            case Busy:
            case Error:
            case Terminated:
                // Every end state removes all three call notifications. It then posts either the
                // answered-elsewhere notice or the notification of another call that is still
                // live.
                present = false;
                cancelNotification(ID_CALL_INCOMING_ANSWERED_ELSEWHERE);
                cancelNotification(ID_CALL_IN_PROGRESS);
                cancelNotification(ID_CALL_INCOMING);
                switch (state) {
                    case IncomingAnsweredElsewhere:
                        showCallAnsweredElseWhereNotification(event);
                        break;
                    default:
                        // tryNotifyOtherCall restores the notification of a remaining call, since
                        // the in-progress and ringing ids were just cleared.
                        tryNotifyOtherCall();
                        break;
                }
                break;

            // Any other state posts nothing and leaves the existing notifications in place.
            default:
                present = false;
                break;
        }

        // The values are copied into finals because the lambda below captures them and runs later,
        // after the avatar load completes.
        if (present) {
            final ArrayList<NotificationCompat.Action> finalActions = actions;
            final String finalTitle = title;
            final String finalMessage = message;
            final int finalId = id;
            final boolean finalAutoCancel = autoCancel;
            final int finalPriority = priority;
            final PendingIntent finalFullScreenIntent = fullScreenPendingIntent;
            final String finalCategory = category;
            final String channel = channelId;
            // The notification is posted from inside the avatar callback. A null bitmap falls back
            // to an avatar generated from the number and transport URI.
            mImageLoader.loadNotificationAvatar(peer, false, bm -> {
                if (bm == null)
                    bm = AvatarDrawable.getDefaultNotificationBitmap(number, peer.getCurrentTransportUri(), mNotificationIconSize);
                // Call notifications from this method are ongoing, so they cannot be swiped away.
                // They use defaults 0 and no explicit sound, and they carry a contact lookup URI
                // only for address-book contacts.
                showNotification(
                        // content intent
                        getIntent(context, CallActivity.class, Intent.ACTION_MAIN).putExtras(extras),
                        // info text
                        finalTitle,
                        // text title
                        finalMessage,
                        // ticker
                        finalMessage,
                        // text style
                        null,
                        // actions
                        finalActions,
                        // notification defaults
                        0,
                        // sound
                        null,
                        // id
                        finalId,
                        // largeIcon
                        bm,
                        // smallIconId
                        smallIconId,
                        // ongoing
                        true,
                        // autoCancel
                        finalAutoCancel,
                        // priority
                        finalPriority,
                        // fullScreenPendingIntent
                        finalFullScreenIntent,
                        // category
                        finalCategory,
                        // channel
                        channel,
                        NO_COUNT,
                        // avatar lookup URI
                        peer.contactId != null && (peer.contactId.source == ContactSource.ADDRESS_BOOK) ? ContactsUtil.getLookupUri(peer.contactId.id) : null
                );
            });
        }
    }

    /**
     * Shows a notification for another call which is still active, if there is one
     */
    private void tryNotifyOtherCall() {
        // With no non-terminal calls left the scan is skipped and nothing is re-posted.
        if (Instance.Calls.getNonTerminalCount() > 0) {
            CallEvent outgoing = null;
            CallEvent onHold = null;

            // Each conference is judged by its first call alone. A ringing conference is
            // re-notified at once; of the outgoing and established conferences, the last one seen
            // of each kind is remembered.
            for (String conferenceId : Instance.Calls.Conferences.list()) {
                CallEvent[] calls = Instance.Calls.Conferences.getCalls(conferenceId);
                if (calls.length == 0) {
                    continue;
                }
                Call.State state = Instance.Calls.getState(calls[0]);
                if (state.isTerminal()) {
                    // A conference whose first call is terminal, such as the call that just ended,
                    // is skipped; the conferences after it are still considered.
                    continue;
                } else if (state == Call.State.IncomingRinging) {
                    // Re-posting a ringing call never leads back here, because only end states
                    // call this method, so there is no recursion.
                    doNotification(calls[0], state);
                } else if (state == Call.State.Established) {
                    onHold = calls[0];
                } else if (state == Call.State.Trying) {
                    outgoing = calls[0];
                }
            }

            // An outgoing call is preferred over an established one. Both use ID_CALL_IN_PROGRESS,
            // so at most one of them is shown.
            if (outgoing != null) {
                doNotification(outgoing, Call.State.Trying);
            } else if (onHold != null) {
                doNotification(onHold, Call.State.Established);
            }
        }
    }

    /**
     * Handle missed call notifications
     */
    public void showMissedCallNotification(Context context) {
        // The count comes from shared GUI state rather than from the fetch. The title therefore
        // reports the full number even though at most MAX_NOTIFICATION_LINES events are loaded.
        int missedCounter = SoftphoneGuiContext.instance().missedCount.get();
        if (missedCounter > 0) {
            CallEventQuery query = new CallEventQuery();
            query.streamKey = StreamQuery.legacyCallHistoryStreamKey();
            // missed calls only
            query.resultMask = 2;
            EventPaging paging = new EventPaging();
            // For example, 3 missed calls fetch 3 events and 12 missed calls fetch 5.
            paging.limit = Math.min(missedCounter, MAX_NOTIFICATION_LINES);
            EventFetchResult eventFetchResult = Instance.Events.fetch(query, paging);
            // If the history has no matching events, the method returns without posting or
            // cancelling anything.
            if (eventFetchResult.events.length == 0) {
                return;
            }

            final StringBuilder text;
            final NotificationCompat.InboxStyle inboxStyle;
            // The plural count string becomes the title, for example the plural form for 3 when
            // three calls were missed.
            String summary = AndroidUtil.getString(R.plurals.lbl_missed_calls, missedCounter);
            int id = ID_MISSED_CALL;
            boolean onlyOneMissed = missedCounter == 1;

            // Before Android N the app name is appended to the title; from N on, the system header
            // already shows the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                summary = AndroidUtil.getString(R.string.notification_bullet,
                        summary, AndroidUtil.getString(R.string.app_name));
            }

            // There are three layouts. One call shows its address as the text. More than
            // MAX_NOTIFICATION_LINES calls show the count title alone, with no text and no inbox.
            // Two to five calls show an inbox with one row per fetched event.
            if (onlyOneMissed) {
                text = new StringBuilder(MessageUtil.getEventAddress(eventFetchResult.events[0]));
                inboxStyle = null;
            } else if (missedCounter > MAX_NOTIFICATION_LINES) {
                text = null;
                inboxStyle = null;
            } else {
                // In the inbox layout the collapsed text repeats the count. The rows below get the
                // same diversion or account suffix rule as outgoing calls.
                text = new StringBuilder(AndroidUtil.getString(R.plurals.lbl_missed_calls, missedCounter));
                inboxStyle = new NotificationCompat.InboxStyle();
                for (Event callEvent : eventFetchResult.events) {
                    String diversion = callEvent.getAttribute("Diversion");
                    if (!TextUtils.isEmpty(diversion) && AccountUtil.isAccountLevelDiversionHeaderEnabled(callEvent.getAccountId()))
                        inboxStyle.addLine(AndroidUtil.getString(R.string.notification_bullet, MessageUtil.getEventAddress(callEvent), diversion));
                    else if (Utils.showAccountTitle())
                        inboxStyle.addLine(AndroidUtil.getString(R.string.notification_bullet, MessageUtil.getEventAddress(callEvent), callEvent.getAccountName()));
                    else
                        inboxStyle.addLine(MessageUtil.getEventAddress(callEvent));
                }
            }

            String title = summary;
            // Content intent
            Intent intent = getIntent(context, HomeActivity.class, "cz.dorvezo.softphone.MISSED_CALL");
            int smallIconId = R.drawable.ic_notification_call_missed;
            // The ticker names the first fetched event whatever the count is.
            String ticker = context.getString(R.string.lbl_missed_call_msg,
                MessageUtil.getEventAddress(eventFetchResult.events[0])
            );

            // For a single call, text was set above, so it is safe to rewrite it in place with the
            // diversion or account suffix before the avatar is loaded.
            if (onlyOneMissed) {
                String diversion = eventFetchResult.events[0].getAttribute("Diversion");
                if (!TextUtils.isEmpty(diversion) && AccountUtil.isAccountLevelDiversionHeaderEnabled(eventFetchResult.events[0].getAccountId()))
                    text.replace(0, text.length(), AndroidUtil.getString(R.string.notification_bullet, text.toString(), diversion));
                else if (Utils.showAccountTitle())
                    text.replace(0, text.length(), AndroidUtil.getString(R.string.notification_bullet, text.toString(), eventFetchResult.events[0].getAccountName()));

                StreamParty remoteUser = eventFetchResult.events[0].getRemoteUser(0).toStreamParty();

                mImageLoader.loadNotificationAvatar(remoteUser, false, (bm) -> {
                    if (bm == null) {
                        // When no contact avatar is available, the app icon is used as the large
                        // icon.
                        bm = AndroidUtil.getBitmap(R.drawable.icon_notification);
                    }
                    // Missed calls use DEFAULT_ALL, set the badge number to the full missed count
                    // and are auto-cancelled on tap.
                    showNotification(
                        // content intent
                        intent,
                        // info text
                        title,
                        // text title
                        (text != null) ? text.toString() : null,
                        // ticker
                        ticker,
                        // text style
                        inboxStyle,
                        // actions
                        null /* action */,
                        // notification defaults
                        Notification.DEFAULT_ALL,
                        // sound
                        null,
                        // id
                        id,
                        // largeIcon
                        bm,
                        // smallIconId
                        smallIconId,
                        // ongoing
                        false,
                        // autoCancel
                        true,
                        // priority
                        NotificationCompat.PRIORITY_DEFAULT,
                        // fullScreenPendingIntent
                        null,
                        // category
                        null,
                        // channel
                        CHANNEL_MISSED_CALL,
                        // number
                        missedCounter,
                        null
                    );
                });
            } else {
                // With several missed calls nothing is loaded, so the notification is posted
                // immediately and has no large icon.
                showNotification(
                    // content intent
                    intent,
                    // info text
                    title,
                    // text title
                    (text != null) ? text.toString() : null,
                    // ticker
                    ticker,
                    // text style
                    inboxStyle,
                    // actions
                    null /* action */,
                    // notification defaults
                    Notification.DEFAULT_ALL,
                    // sound
                    null,
                    // id
                    id,
                    // largeIcon
                    null,
                    // smallIconId
                    smallIconId,
                    // ongoing
                    false,
                    // autoCancel
                    true,
                    // priority
                    NotificationCompat.PRIORITY_DEFAULT,
                    // fullScreenPendingIntent
                    null,
                    // category
                    null,
                    // channel
                    CHANNEL_MISSED_CALL,
                    // number
                    missedCounter,
                    null
                );
            }
        } else {
            // A count of zero or less removes any missed-call notification that is shown.
            cancelNotification(ID_MISSED_CALL);
        }
    }

    /**
     * Construct status notification
     *
     * @param ticker   - notification text message
     * @param iconRes  - notification icon resource id
     * @param priority - notification priority
     * @param withExit - with exit action or not
     * @return notification object
     */
    public static Notification createStatusNotification(Context context, String ticker, int iconRes, int priority, boolean withExit) {
        // The tap target is the launcher alias component, started with ACTION_MAIN in a new task.
        // Since the method is static, it needs no handler instance.
        Intent intent = new Intent()
                .setComponent(new ComponentName(context, "cz.dorvezo.softphone.LauncherAlias"))
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls share and refresh one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is built on the status channel of Instance.Notifications, which
        // deleteNotificationChannels always keeps.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Instance.Notifications.CHANNEL_ID);
        builder.setContentIntent(contentIntent);
        builder.setTicker(ticker);
        // Before Android N the ticker becomes the body under an app-name title; from N on the
        // ticker itself is the title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentText(ticker);
            builder.setContentTitle(AndroidUtil.getString(R.string.app_name));
        } else {
            builder.setContentTitle(ticker);
        }
        builder.setSmallIcon(iconRes);
        builder.setLargeIcon(AndroidUtil.getBitmap(R.drawable.icon_notification));
        builder.setPriority(priority);

        if (withExit) {
            // add exit action button
            Intent exitIntent = new Intent("cz.dorvezo.gui.ACTION_EXIT_APP_REQUEST", null, context, NotificationBroadcastReceiver.class);
            // Every exit action shares this one broadcast PendingIntent, because the request code
            // and the intent are the same each time.
            PendingIntent exitPendingIntent = PendingIntent.getBroadcast(context, 0, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_exit, AndroidUtil.getString(R.string.exit), exitPendingIntent));
        }

        // The notification is returned without being posted; the caller decides how to show it.
        return builder.build();
    }

    /**
     * Handle message notification
     *
     * @param event              Event
     * @param unreadMessagesInfo information about the unread messages
     * @param notificationId     the id which was used to show the notification
     */
    public void doNotification(MessageEvent event, UnreadMessagesInfo unreadMessagesInfo, int notificationId) {
        // A stream whose notify attribute is false is skipped entirely, and a missing attribute
        // counts as true.
        boolean notify = Types.toBool(event.getStream().getAttribute("notify"), true);
        if (!notify) {
            return;
        }
        Context context = AndroidUtil.getContext();
        String accountId = event.getAccountId();
        final NotificationCompat.InboxStyle textStyle = new NotificationCompat.InboxStyle();
        StreamParty streamParty = event.getRemoteUser(0).toStreamParty();
        String senderUri = streamParty.getCurrentTransportUri();
        // multipleChat decides both the title and whether chat names are prefixed to each line of
        // the summary.
        boolean multipleChat = unreadMessagesInfo.getConversationCount() > 1;
        final String info;
        int unreadCount = unreadMessagesInfo.getUnreadMessageList().size();
        final String title;
        if (multipleChat) {
            title = AndroidUtil.getString(R.string.app_name);
            info = AndroidUtil.getString(R.string.lbl_msg_conversation,
                unreadCount,
                unreadMessagesInfo.getConversationCount()
            );

        } else {
            // All unread messages are from a single stream
            String chatName = MessageUtil.getChatName(event.getStream());
            // On Android M and below even a single chat gets the app-name title, and multipleChat
            // is forced on so that the lines carry chat names.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                title = AndroidUtil.getString(R.string.app_name);
                multipleChat = true;
            } else {
                title = chatName;
            }
            info = AndroidUtil.getString(R.plurals.messages, unreadCount);
        }

        // Content intent
        Intent intent = getConversationIntent(context, unreadMessagesInfo.isOnlyOneConversationUnread());

        // Notifications under ID_MESSAGE_AUTOHIDE keep this empty list and default priority. All
        // other ids get mark-read, then reply or view, at high priority.
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        if (notificationId != ID_MESSAGE_AUTOHIDE) {
            // Mark as read action
            final ArrayList<String> streamKeys = new ArrayList<>();
            for (MessageEvent evt : unreadMessagesInfo.getUnreadMessageList()) {
                // One key is added per unread message, so a conversation with several messages
                // appears several times in the mark-read list.
                streamKeys.add(evt.getStreamKey());
            }
            actions.add(createMarkReadAction(context, streamKeys, notificationId));

            // Reply action
            if (unreadMessagesInfo.isOnlyOneConversationUnread()) {
                // Reply needs a single target, so it is offered only when one conversation is
                // unread. The stream key is also put on the content intent.
                intent.putExtra("streamKey", event.getStreamKey());
                actions.add(createReplyAction(context, intent, event.getStreamKey(), notificationId));
            } else {
                // With several conversations unread, a view action opening the content intent
                // takes the reply slot.
                actions.add(createMessageViewAction(intent));
            }
            priority = NotificationCompat.PRIORITY_HIGH;
        }

        boolean showChatName = multipleChat;
        boolean vibrate = Types.toBool(event.getStream().getAttribute("vibrate"), true);

        // Create notification groups for Android N+
        LinkedHashMap<String, NotificationGroup> groups = new LinkedHashMap<>();

        // The LinkedHashMap keeps conversations in the order of their first unread message, and
        // that fixes the order in which their group notifications are posted.
        List<MessageEvent> messageList = unreadMessagesInfo.getUnreadMessageList();
        for (MessageEvent message : messageList) {
            List<EventAttachment> attachments = null;
            // Attachments are copied into a list so createNotificationContent can inspect their
            // media types. Null means the message has none.
            if (message.getAttachmentCount() > 0) {
                attachments = new ArrayList<>();
                for (int i = 0; i < message.getAttachmentCount(); ++i) {
                    attachments.add(message.getAttachmentAt(i));
                }
            }

            // On Android N and later each message also feeds its conversation's group. The first
            // message creates the group with a shortened one-line text, and later messages raise
            // its count and add lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String content = MessageUtil.getAbbreviatedMessage(message, false);
                String groupId = message.getStreamKey();
                String groupTitle = MessageUtil.getChatName(message.getStream());
                NotificationCompat.InboxStyle groupTextStyle;
                if (!groups.containsKey(groupId)) {
                    groupTextStyle = new NotificationCompat.InboxStyle();
                    StreamParty groupParty = message.getRemoteUser(0).toStreamParty();
                    // get(0) is safe because shortened content always produces exactly one line.
                    String shortInfo = createNotificationContent(content, attachments, true).get(0);
                    NotificationGroup group = new NotificationGroup(groupTextStyle, groupTitle, shortInfo, groupId, groupParty);
                    groups.put(groupId, group);
                } else {
                    NotificationGroup group = groups.get(groupId);
                    group.incrementCount();
                    groupTextStyle = group.getStyle();
                }

                // Lines are shortened whenever more than one message is unread in total, counted
                // across all conversations, not per group.
                List<String> notificationLines = createNotificationContent(content, attachments, messageList.size() > 1);
                for (String notificationLine : notificationLines) {
                    groupTextStyle.addLine(notificationLine);
                }
            }

            // Summary lines are built for every message on every Android version. Chat names are
            // prefixed when multipleChat is set.
            String content = MessageUtil.getAbbreviatedMessage(message, showChatName);
            List<String> notificationLines = createNotificationContent(content, attachments, messageList.size() > 1);
            for (String notificationLine : notificationLines) {
                textStyle.addLine(notificationLine);
            }
        }

        // Create notifications for groups
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The map is rebuilt from scratch, so a conversation that is no longer unread drops
            // out and cancelMessageNotification ignores it.
            mIdMessageNotificationGroups.clear();
            for (Map.Entry<String, NotificationGroup> group : groups.entrySet()) {
                NotificationGroup messageGroup = group.getValue();
                // The id is derived from the stream key, so repeated calls for the same
                // conversation replace its notification instead of stacking.
                int groupNotificationId = Utils.getUniqueIdFromString(messageGroup.getStreamKey());

                mIdMessageNotificationGroups.put(messageGroup.getStreamKey(), groupNotificationId);

                ArrayList<NotificationCompat.Action> groupActions = new ArrayList<>();

                // This intent's action includes the stream key, which keeps each conversation's
                // content PendingIntent separate even though all use request code 0.
                final Intent groupIntent =
                        getConversationIntent(context, messageGroup.getStreamKey());

                ArrayList<String> streamKeys = new ArrayList<>();
                streamKeys.add(messageGroup.getStreamKey());

                groupActions.add(createMarkReadAction(context, streamKeys, groupNotificationId));
                // Group children always get mark-read and reply for their own conversation, even
                // when the summary uses ID_MESSAGE_AUTOHIDE. Their priority still follows the
                // summary's priority.
                groupActions.add(createReplyAction(context, groupIntent, messageGroup.getStreamKey(), groupNotificationId));

                // The lookup URI comes from the group's own party, so each conversation's
                // notification names its own contact.
                StreamParty groupParty = messageGroup.getStreamParty();
                String avatarLookupUri = groupParty.contactId != null &&
                        (groupParty.contactId.source == ContactSource.ADDRESS_BOOK) ? ContactsUtil.getLookupUri(groupParty.contactId.id) : null;

                final int finalPriority = priority;

                // Each group is posted from its own avatar callback. A missing avatar is drawn
                // from the party's display name and transport URI.
                mImageLoader.loadNotificationAvatar(messageGroup.getStreamParty(), false, (bm) -> {
                    if (bm == null) {
                        bm = AvatarDrawable.getDefaultNotificationBitmap(messageGroup.getStreamParty().displayName, messageGroup.getStreamParty().getCurrentTransportUri(), mNotificationIconSize);
                    }
                    // Children use the current message channel and tone, carry no badge number and
                    // are not group summaries. showMessageNotification may still hide their
                    // content or change their id.
                    showMessageNotification(
                            accountId,
                            // content intent
                            groupIntent,
                            // info text
                            messageGroup.getTitle(),
                            // text title
                            messageGroup.getText(),
                            // ticker
                            messageGroup.getText(),
                            // text style
                            messageGroup.getStyle(),
                            // actions
                            groupActions,
                            // notification defaults
                            Notification.DEFAULT_ALL,
                            // sound
                            mSoundUri,
                            // id
                            groupNotificationId,
                            // largeIcon
                            bm, /* icon */
                            // smallIconId
                            R.drawable.ic_notification_message,
                            // ongoing
                            false,
                            // autoCancel
                            true,
                            // priority
                            finalPriority,
                            // fullScreenPendingIntent
                            null,
                            // category
                            NotificationCompat.CATEGORY_MESSAGE,
                            // channel
                            mChannelMessageId,
                            // NO_COUNT
                            NO_COUNT,
                            // group name
                            MESSAGE_GROUP_NAME,
                            // single notification
                            false,
                            // avatar lookup URI
                            avatarLookupUri
                    );
                });
            }
        }

        // On Android N and later, a single unread conversation is fully shown by its group
        // notification, so no summary is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (unreadMessagesInfo.isOnlyOneConversationUnread()) {
                return; // group notification is shown
            }
        }

        // The summary text is the message count, or the message and conversation counts when
        // several chats are unread.
        textStyle.setSummaryText(info);

        // Below Android O a stream's own notification attribute overrides the tone. From O on, the
        // channel decides the sound and mSoundUri is passed along.
        String notificationSound = Types.toString(event.getStream().getAttribute("notification"));
        final Uri defaultMessageSoundUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && notificationSound != null
                ? Uri.parse(notificationSound) : mSoundUri;

        // Small icon
        int smallIconId = R.drawable.ic_notification_message;

        // Channel
        String channel = isNotificationChannelExist(event.getStreamKey()) ? event.getStreamKey() : mChannelMessageId;

        // The badge number is the total count of unread messages, not the number of conversations.
        int msgsCount = unreadMessagesInfo.getUnreadMessageList().size();

        // The contact lookup URI belongs to the triggering event's party and is set only for
        // address-book contacts.
        String avatarLookupUri = streamParty.contactId != null &&
                (streamParty.contactId.source == ContactSource.ADDRESS_BOOK) ? ContactsUtil.getLookupUri(streamParty.contactId.id) : null;

        final int finalPriority = priority;

        mImageLoader.loadNotificationAvatar(streamParty, false, (bm) -> {
            if (bm == null) {
                bm = AvatarDrawable.getDefaultNotificationBitmap(senderUri,
                        streamParty.getCurrentTransportUri(), mNotificationIconSize);
            }
            // The summary is posted under the caller's notificationId with oneNotification true,
            // so on Android N and later it heads the bundle of conversation children.
            showMessageNotification(
                    accountId,
                    // content intent
                    intent,
                    // info text
                    title,
                    // text title
                    info,
                    // ticker
                    info,
                    // text style
                    textStyle,
                    // actions
                    actions,
                    // notification defaults
                    Notification.DEFAULT_ALL,
                    // sound
                    defaultMessageSoundUri,
                    // id
                    notificationId,
                    // largeIcon
                    bm,
                    // smallIconId
                    smallIconId,
                    // ongoing
                    false,
                    // autoCancel
                    true,
                    // priority
                    finalPriority,
                    // fullScreenPendingIntent
                    null,
                    // category
                    NotificationCompat.CATEGORY_MESSAGE,
                    // channel
                    channel,
                    // number
                    msgsCount,
                    //group
                    MESSAGE_GROUP_NAME,
                    // single notification
                    true,
                    // avatar lookup URI
                    avatarLookupUri
            );
        });
    }

    /**
     * Handle a Chime message notification, it will show a grouped notification for every sender
     * and a summary notification of all messages.
     *
     * @param messageList List of messages to be notified
     * @param groupTitle the name of the group to be notified.
     * @param notificationId ID of the notification where all messages are shown in a InboxStyle()
     */
    public void doNotification(List<ChimeChatMessage> messageList, String groupTitle, int notificationId) {
        int smallIconId = R.drawable.ic_notification_message;
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        String channel = mChannelChimeMessageId;

        final Context context = AndroidUtil.getContext();
        final NotificationCompat.InboxStyle textStyle = new NotificationCompat.InboxStyle();
        // Every notification from this method opens MeetingActivity with the CHIME_MESSAGE action.
        final Intent intent = getIntent(context, MeetingActivity.class, "cz.dorvezo.softphone.CHIME_MESSAGE");

        // Create notification groups for Android N+
        LinkedHashMap<String, NotificationGroup> groups = new LinkedHashMap<>();
        // Messages are grouped by sender account id. The first message's content becomes the group
        // text, and every message adds a line to its sender's group and to the summary.
        for (ChimeChatMessage message : messageList) {
            String senderId = String.valueOf(message.getSenderAccountId());
            String sendername = message.getDisplayName();
            String content = MessageUtil.getAbbreviatedMessage(sendername, message.getContent());
            NotificationCompat.InboxStyle groupTextStyle;
            if (!groups.containsKey(senderId)) {
                groupTextStyle = new NotificationCompat.InboxStyle();
                NotificationGroup group = new NotificationGroup(groupTextStyle, sendername, content, senderId, null);
                groups.put(senderId, group);
            } else {
                NotificationGroup group = groups.get(senderId);
                group.incrementCount();
                groupTextStyle = group.getStyle();
            }
            groupTextStyle.addLine(content);

            textStyle.addLine(content);
        }

        // messageList must not be empty. With no messages there are no groups, so the
        // single-sender branch below would call get(0) on an empty list.
        boolean multipleSenders = groups.size() > 1;
        final String info;
        if (multipleSenders) {
            // With several senders the text combines the total message count with the number of
            // senders.
            info = AndroidUtil.getString(R.string.chime_meeting_msg_conversation,
                    messageList.size(),
                    groups.size());

        } else {
            // All unread messages are from a single sender
            groupTitle = messageList.get(0).getDisplayName();
            // With one sender, the caller's groupTitle is replaced by that sender's name, or by
            // the app name on Android M and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                groupTitle = AndroidUtil.getString(R.string.app_name);
            }
            info = AndroidUtil.getString(R.plurals.messages, messageList.size());
        }

        // Create notifications for groups
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The sender-to-id map is cleared and refilled, so cancelAllChimeMessageNotifications
            // covers only the groups posted by the latest call.
            mIdChimeMessageNotificationGroups.clear();
            for (Map.Entry<String, NotificationGroup> group : groups.entrySet()) {
                NotificationGroup messageGroup = group.getValue();
                // The id is derived from the sender id string, so a new message from the same
                // sender replaces that sender's group notification.
                int groupNotificationId = Utils.getUniqueIdFromString(messageGroup.getStreamKey());

                mIdChimeMessageNotificationGroups.put(messageGroup.getStreamKey(), groupNotificationId);

                ArrayList<NotificationCompat.Action> groupActions = new ArrayList<>();
                ArrayList<String> streamKeys = new ArrayList<>();
                streamKeys.add(messageGroup.getStreamKey());

                // No contact image is loaded. A default bitmap is drawn from the sender name and
                // id, so these notifications are posted synchronously.
                Bitmap defaultBitmapIcon = AvatarDrawable.getDefaultNotificationBitmap(messageGroup.getTitle(),
                        messageGroup.getStreamKey(), mNotificationIconSize);

                // Group children carry an empty action list, the current ChimeChatMessage channel
                // and tone, and no badge number.
                showNotification(
                        // content intent
                        intent,
                        // info text
                        messageGroup.getTitle(),
                        // text title
                        messageGroup.getText(),
                        // ticker
                        messageGroup.getText(),
                        // text style
                        messageGroup.getStyle(),
                        // actions
                        groupActions,
                        // notification defaults
                        Notification.DEFAULT_ALL,
                        // sound
                        mSoundUri,
                        // id
                        groupNotificationId,
                        // largeIcon
                        defaultBitmapIcon,
                        // smallIconId
                        smallIconId,
                        // ongoing
                        false,
                        // autoCancel
                        true,
                        // priority
                        priority,
                        // fullScreenPendingIntent
                        null,
                        // category
                        NotificationCompat.CATEGORY_MESSAGE,
                        // channel
                        channel,
                        // NO_COUNT
                        NO_COUNT,
                        // group name
                        CHIME_MESSAGE_GROUP_NAME,
                        // single notification
                        false,
                        // avatar lookup URI
                        null);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later a single sender's group notification is enough, so no summary
            // follows.
            if (groups.size() ==  1) {
                return; // group notification is shown
            }
        }

        // The summary below has no actions and no large icon. Its badge number is the message
        // count and it is flagged as the group summary under notificationId.
        textStyle.setSummaryText(info);

        // Notification Summary
        showNotification(
                // content intent
                intent,
                // info text
                groupTitle,
                // text title
                info,
                // ticker
                info,
                // text style
                textStyle,
                //Notification actions
                null,
                // notification defaults
                Notification.DEFAULT_ALL,
                // sound
                mSoundUri,
                // id
                notificationId,
                // largeIcon
                null,
                // smallIconId
                smallIconId,
                // ongoing
                false,
                // autoCancel
                true,
                // priority
                priority,
                // fullScreenPendingIntent
                null,
                // category
                NotificationCompat.CATEGORY_MESSAGE,
                // channel
                channel,
                // number
                messageList.size(),
                //group
                CHIME_MESSAGE_GROUP_NAME,
                // single notification
                true,
                // avatar lookup URI
                null);
    }

    /**
     * Turns a message text and its attachments into notification lines. Shortened mode gives one
     * line; for example, a 45-character text with one image becomes its first 30 characters, a
     * space and an ellipsis, then the IMAGE emoji and the photo placeholder. Full mode puts the
     * text and the attachment summary on separate lines and leaves out whichever is absent.
     */
    private List<String> createNotificationContent(String content, @Nullable List<EventAttachment> attachments, boolean shortened) {
        boolean hasAttachment = attachments != null && !attachments.isEmpty();
        String attachmentInfo = "";

        boolean hasText = !TextUtils.isEmpty(content);
        String text = "";

        if (hasText) {
            // Text is cut only when it shares a line with an attachment. Any length of 30 or more
            // becomes 30 characters plus the ellipsis, so a text of exactly 30 characters still
            // gets one.
            if (shortened && hasAttachment && content.length() >= 30) {
                content = String.format("%s \u2026", content.substring(0, 30));
            }
            text = content;
        }

        if (hasAttachment) {
            boolean multipleAttachments = attachments.size() > 1;

            // All attachments must share one media type. As soon as two types differ, the type
            // becomes UNKNOWN and the loop stops.
            MediaType mediaType = null;
            for (EventAttachment attachment : attachments) {
                MediaType currentMediaType = MediaType.fromMimeType(attachment.getContentType());
                if (mediaType == null) { // first attachment
                    mediaType = currentMediaType;
                } else if (currentMediaType != mediaType) {
                    mediaType = MediaType.UNKNOWN;
                    break;
                }
            }

            // Each known media type has its own emoji; UNKNOWN and any other type share the
            // default one.
            String emoji;
            switch (mediaType) {
                case IMAGE:
                    emoji = "\ud83d\uddbc"; break;
                case VIDEO:
                    emoji = "\ud83c\udf9e"; break;
                case AUDIO:
                    emoji = "\ud83c\udfb5"; break;
                case TEXT:
                    emoji = "\ud83d\udcc4"; break;
                default:
                    emoji = "\ud83d\udcce"; break;
            }

            // Several attachments read as emoji, count and plural label; for example, two images
            // give the emoji, 2 and the photos placeholder. A single attachment uses its singular
            // label instead.
            if (multipleAttachments) {
                attachmentInfo = String.format("%s %s %s", emoji, attachments.size(), getMultipleAttachmentsTitle(mediaType));
            } else {
                attachmentInfo = String.format("%s %s", emoji, getSingleAttachmentTitle(attachments.get(0).getOriginalFilename(), mediaType));
            }
        }

        List<String> contentLines = new ArrayList<>();
        if (shortened) {
            // With empty text the line is the attachment info alone. With no attachment it is the
            // text followed by a space and an empty string.
            String line = !TextUtils.isEmpty(text) ? String.format("%s %s", text, attachmentInfo) : attachmentInfo;
            contentLines.add(line);
        } else {
            // Full mode returns an empty list when there is neither text nor an attachment.
            if (text.length() > 0) {
                contentLines.add(text);
            }
            if (hasAttachment) {
                contentLines.add(attachmentInfo);
            }
        }

        return contentLines;
    }

    /**
     * Images, videos and audio always use a placeholder label. Documents and other files show the
     * original file name when it is not null.
     */
    private String getSingleAttachmentTitle(String filename, MediaType mediaType) {
        switch (mediaType) {
            case IMAGE:
                return AndroidUtil.getString(R.string.single_attachment_name_placeholder_photo);
            case VIDEO:
                return AndroidUtil.getString(R.string.single_attachment_name_placeholder_video);
            case AUDIO:
                return AndroidUtil.getString(R.string.single_attachment_name_placeholder_audio);
            case TEXT:
                return filename != null ? filename : AndroidUtil.getString(R.string.single_attachment_name_placeholder_document);
            default:
                return filename != null ? filename : AndroidUtil.getString(R.string.single_attachment_name_placeholder_file);
        }
    }
    /**
     * Plural labels depend only on the media type; file names are never used here.
     */
    private String getMultipleAttachmentsTitle(MediaType mediaType) {
        switch (mediaType) {
            case IMAGE:
                return AndroidUtil.getString(R.string.multiple_attachment_name_placeholder_photo);
            case VIDEO:
                return AndroidUtil.getString(R.string.multiple_attachment_name_placeholder_video);
            case AUDIO:
                return AndroidUtil.getString(R.string.multiple_attachment_name_placeholder_audio);
            case TEXT:
                return AndroidUtil.getString(R.string.multiple_attachment_name_placeholder_document);
            default:
                return AndroidUtil.getString(R.string.multiple_attachment_name_placeholder_file);
        }
    }

    /**
     * Returns false below Android O, where channels do not exist, so callers fall back to the
     * current message channel.
     */
    private boolean isNotificationChannelExist(String id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager.getNotificationChannel(id) != null;
    }

    /**
     * Display push notification message in default notification
     *
     * @param message message to be displayed in status bar
     */
    public void showPushNotification(String message) {
        showPushNotification(message, null);
    }

    /**
     * Display Push notification message
     *
     * @param message message to be displayed
     * @param style   notification style (e.g. NotificationCompat.BigTextStyle)
     */
    public void showPushNotification(String message, final NotificationCompat.Style style) {
        // Push notifications open HomeActivity without an action, on the push channel, using the
        // generic app icon layout.
        showNotification(message, ID_PUSH, CHANNEL_PUSH, null, style);
    }

    /**
     * Process push notification.
     *
     * @param pushData map of push data received with push notification
     * @param messageKey message key to form push notification message
     */
    protected void processPushNotification(Map<String, String> pushData, String messageKey) {
        // The account selector is read from "s", falling back to "s_elsewhere". When neither is
        // present the push is still shown, but with no account.
        String selectorKey = "s";
        if (pushData.get(selectorKey) == null) {
            selectorKey = "s_elsewhere";
        }
        Xml account = null;
        if (pushData.get(selectorKey) != null) {
            String accountId = Instance.Registration.getAccountIdForSelector(pushData.get(selectorKey));
            // A selector that matches no registered account drops the push entirely.
            if (accountId == null) {
                LOG.debug("Ignoring push notification, account with provided selector doesn't exist.");
                return;
            }
            account = Instance.Registration.getAccount(accountId).getXml();
        }

        // messageKey names a string resource. A result of 0 means no such resource exists, and the
        // key itself is then shown unformatted, with no placeholder replacement.
        int id = AndroidUtil.getStringResIdByName(messageKey);
        String message;
        if (id == 0) {
            LOG.debug("Unknown alert resource id.");
            message = messageKey;
        } else {
            try {
                // The resource is formatted with the push's account value as its argument before
                // the %key% placeholders are replaced.
                message = AndroidUtil.getString(id, pushData.get("account"));
            } catch (Resources.NotFoundException e) {
                // A name that resolves to an id whose string cannot be loaded is logged to
                // Crashlytics when that is supported, and the push is dropped.
                if (SoftphoneGuiContext.instance().isCrashlyticsSupported()) {
                    FirebaseCrashlytics.getInstance().log(LOG.tag +
                            String.format(Locale.ROOT, "ResourceNotFoundException for string name: \"%s\", resource id: %d", messageKey, id));
                }
                return;
            }

            message = getPushMessageToDisplay(pushData, message);
        }

        LOG.debug("Push message: %s", message);
        // An answered-elsewhere push is shown only when an account was matched and its
        // saveAndNotifyCallsAnsweredElseWhere option is "1". It then uses the incoming-call
        // channel and opens the missed-call view.
        if (messageKey.equals("incoming_call_answered_elsewhere")) {
            if (account != null && "1".equals(account.getChildValue("saveAndNotifyCallsAnsweredElseWhere"))) {
                showNotification(message, ID_CALL_INCOMING_ANSWERED_ELSEWHERE, CHANNEL_CALL_INCOMING,
                        "cz.dorvezo.softphone.MISSED_CALL", new NotificationCompat.BigTextStyle().bigText(message));
            }
        } else {
            showPushNotification(message, new NotificationCompat.BigTextStyle().bigText(message));
        }
    }

    public void showCallAnsweredElseWhereNotification(CallEvent event) {
        // Unlike the push path, this reads the option from the default account rather than from
        // the call's account.
        Xml default_account = Instance.Registration.getDefaultAccount().getXml();
        if (default_account != null && "1".equals(default_account.getChildValue("saveAndNotifyCallsAnsweredElseWhere"))) {
            StreamParty user = event.getRemoteUser().toStreamParty();
            // Callers with a contact show the contact's display name; other callers show their
            // transport URI.
            String  callerInfo = user.contactId != null ? user.displayName : user.getCurrentTransportUri();
            // The text is formatted as on the push path (which turns its "%%name%%" into "%name%"),
            // then only "%name%" is replaced; other placeholders remain in the text.
            String message = AndroidUtil.getString(R.string.incoming_call_answered_elsewhere, callerInfo).replace("%name%", callerInfo);
            // It uses the same id and channel as the push path, so the two sources replace each
            // other's notice.
            showNotification(message, ID_CALL_INCOMING_ANSWERED_ELSEWHERE, CHANNEL_CALL_INCOMING,
                    "cz.dorvezo.softphone.MISSED_CALL", new NotificationCompat.BigTextStyle().bigText(message));
        }
    }

    /**
     * Show a notification
     *
     * @param message the message to show in the notification
     * @param identifier the id of the notification
     * @param channelId the id of the channel
     * @param action if it is present, the intent will be constructed with this action
     * @param style style of the notification
     */
    public void showNotification(String message, int identifier, String channelId, final String action, final NotificationCompat.Style style) {
        // A null action leaves the HomeActivity intent without an action.
        Intent intent = getIntent(AndroidUtil.getContext(), HomeActivity.class, action);
        showNotification(intent, message, style, identifier, channelId);
    }

    /**
     * Show a notification
     *
     * @param intent the intent to execute when clicking the notification
     * @param message the message to show in the notification
     * @param style style of the notification
     * @param identifier the id of the notification
     * @param channelId the id of the channel
     */
    public void showNotification(Intent intent, String message, final NotificationCompat.Style style, int identifier, String channelId) {
        // Generic notifications use the app icon as both small and large icon and the app name as
        // title. They use DEFAULT_ALL, have no actions, and are neither ongoing nor
        // auto-cancelled.
        int smallIconId = R.drawable.icon_notification;
        Bitmap bitmap = AndroidUtil.getBitmap(R.drawable.icon_notification);
        showNotification(intent, AndroidUtil.getString(R.string.app_name), message, message, style, null,
                Notification.DEFAULT_ALL, null, identifier, bitmap, smallIconId, false, false, NotificationCompat.PRIORITY_DEFAULT,
                null, null, channelId, NO_COUNT, null);
    }

    /**
     * Handle voicemail notification
     *
     * @param account         account the voicemail belongs to
     * @param lastInformation current voicemail state, null cancels the notification
     */
    public void showVoicemailNotification(AccountXml account, Voicemail.Record lastInformation) {
        // A null record cancels any voicemail notification that is shown.
        if (lastInformation == null) {
            cancelNotification(ID_VOICEMAIL);
            return;
        }

        // Zero new messages returns early and leaves any voicemail notification that is already
        // shown in place.
        if (lastInformation.newMessages == 0) {
            return;
        }

        String accountName = account.getString("title");
        int messages = lastInformation.newMessages;
        int oldMessages = lastInformation.oldMessages;

        Intent intent = getIntent(AndroidUtil.getContext(), HomeActivity.class, null);
        int smallIconId = R.drawable.ic_voicemail_black_36dp;
        // The text combines the account title with the new and old message counts.
        String message = AndroidUtil.getString(R.string.voice_mail_notification,
                accountName, messages, oldMessages);
        // Posted with defaults 0 and no sound argument, with a big-text style so the full line
        // stays readable.
        showNotification(
                // content intent
                intent,
                // info text
                AndroidUtil.getString(R.string.app_name),
                // text title
                message,
                // ticker
                message,
                // text style
                new NotificationCompat.BigTextStyle().bigText(message),
                // actions
                null /* action */,
                // notification defaults
                0 /* defaults */,
                // sound
                null,
                // id
                ID_VOICEMAIL,
                // largeIcon
                null, /* icon */
                // smallIconId
                smallIconId,
                // ongoing
                false,
                // autoCancel
                true,
                // priority
                NotificationCompat.PRIORITY_DEFAULT,
                // fullScreenPendingIntent
                null,
                // category
                null,
                // channel
                CHANNEL_VOICEMAIL,
                // NO_COUNT
                NO_COUNT,
                // avatar lookup URI
                null
        );
    }

    /**
     * Handle call on hold notification.
     */
    public void showCallOnHoldNotification() {
        // Tapping opens CallActivity with ACTION_MAIN.
        Intent intent = getIntent(AndroidUtil.getContext(), CallActivity.class, Intent.ACTION_MAIN);
        Bitmap bitmap = AndroidUtil.getBitmap(R.drawable.icon_notification);
        String message = AndroidUtil.getString(R.string.on_hold_automatically);
        // DUMMY_SOUND makes buildNotification set an explicit sound and clear vibration. Defaults
        // are already 0, and the notification is not auto-cancelled, so it stays until it is
        // removed by ID_CALL_PUT_ON_HOLD or cancelAll.
        showNotification(
                // content intent
                intent,
                // info
                AndroidUtil.getString(R.string.app_name),
                // text title
                message,
                // ticker
                message,
                // text style
                null,
                // actions
                null /* action */,
                // notification defaults
                0,
                // sound
                DUMMY_SOUND,
                // id
                ID_CALL_PUT_ON_HOLD,
                // largeIcon
                bitmap, /* icon */
                // smallIconId
                R.drawable.ic_notification_call,
                // ongoing
                false,
                // autoCancel
                false,
                // priority
                NotificationCompat.PRIORITY_HIGH,
                // fullScreenPendingIntent
                null,
                // category
                null,
                // channel
                CHANNEL_CALL_IN_PROGRESS,
                // NO_COUNT
                NO_COUNT,
                // avatar lookup URI
                null
        );
    }

    /**
     * Display message notification message in default notification
     *
     * @param intent     intent for notification action
     * @param info       status bar info message
     * @param title      message title
     * @param ticker     status bar info message
     * @param style      notification style
     * @param actions        actions on notification
     * @param defaults   defaults for notification
     * @param id         notification identifier
     * @param bigIcon    big icon for notification
     * @param smallIcon  small icon id
     * @param ongoing    if notification is on going
     * @param autoCancel if notification is auto cancel
     */
    protected void showMessageNotification(String accountId, Intent intent, String info, String title, String ticker,
                                           final NotificationCompat.Style style,
                                           final ArrayList<NotificationCompat.Action> actions, int defaults, Uri sound,
                                           int id, Bitmap bigIcon, int smallIcon,
                                           boolean ongoing, boolean autoCancel, final int priority,
                                           PendingIntent fullScreenIntent, String category, String channel,
                                           int msgsCount, String group, boolean oneNotification, String avatarLookupUri) {

        // The preview mode is read per account. "none" moves the notification onto
        // ID_MESSAGE_GENERAL and drops its title and avatar; "sender" keeps both but hides the
        // text; any other value shows everything.
        String messagePreviewMode = AccountUtil.getMessagePreviewMode(accountId);
        boolean hideContent;
        String messagesReceivedString = AndroidUtil.getString(R.string.messages_received);

        switch (messagePreviewMode) {
            case "none":
                id = ID_MESSAGE_GENERAL;
                info = null;
                bigIcon = null;
                hideContent = true;
                break;

            case "sender":
                hideContent = true;
                break;

            default:
                hideContent = false;
                break;
        }

        NotificationCompat.Style newStyle = style;
        // Hidden content replaces both the text and the style with the single generic
        // messages-received line.
        if (hideContent) {
            title = messagesReceivedString;

            NotificationCompat.Action markReadAction = null;
            NotificationCompat.Action viewDefaultAction = null;

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(messagesReceivedString);
            newStyle = inboxStyle;

            // Actions are recognised by the type stored in their extras. Reply and untyped actions
            // are dropped, and a null list stays null.
            if (actions != null) {
                for (NotificationCompat.Action a : actions) {
                    String actionType = a.getExtras().getString(ACTION_TYPE_EXTRA);

                    if (actionType == null) {
                        continue;
                    }

                    switch (actionType) {
                        case ACTION_VIEW:
                            viewDefaultAction = a;
                            break;

                        case ACTION_MARK_READ:
                            markReadAction = a;
                            break;
                    }
                }
                // The caller's list is changed in place. It ends with mark-read, when one was
                // present, followed by a view action, which is created from the content intent
                // when none was given.
                actions.clear();

                if (markReadAction != null) {
                    actions.add(markReadAction);
                }
                if (viewDefaultAction == null) {
                    actions.add(createMessageViewAction(intent));
                } else {
                    actions.add(viewDefaultAction);
                }
            }
        }

        showNotification(intent, info, title, ticker, newStyle, actions, defaults, sound, id, bigIcon, smallIcon, ongoing,
                autoCancel, priority, fullScreenIntent, category, channel, msgsCount, group, oneNotification, avatarLookupUri);
    }

    /**
     * Display message notification message in default notification
     *
     * @param intent     intent for notification action
     * @param info       status bar info message
     * @param title      message title
     * @param ticker     status bar info message
     * @param textStyle  notification style
     * @param actions        actions on notification
     * @param defaults   defaults for notification
     * @param id         notification identifier
     * @param bigIcon    big icon for notification
     * @param smallIcon  small icon id
     * @param ongoing    if notification is on going
     * @param autoCancel if notification is auto cancel
     * @param avatarLookupUri lookup URI of the contact shown in the notification
     */
    protected void showNotification(Intent intent, String info, String title, String ticker,
                                    final NotificationCompat.Style textStyle,
                                    final ArrayList<NotificationCompat.Action> actions, int defaults, Uri sound, int id, Bitmap bigIcon, int smallIcon,
                                    boolean ongoing, boolean autoCancel, final int priority,
                                    PendingIntent fullScreenIntent, String category,
                                    String channel, int msgsCount, String avatarLookupUri) {
        // Variant without grouping: group and oneNotification are passed as null, so neither
        // setGroup nor setGroupSummary is called.
        showNotification(intent, info, title, ticker, textStyle, actions, defaults, sound, id, bigIcon, smallIcon, ongoing,
                autoCancel, priority, fullScreenIntent, category, channel, msgsCount, null, null, avatarLookupUri);
    }

    /**
     * Display message notification message in default notification
     *
     * @param intent     intent for notification action
     * @param info       status bar info message
     * @param title      message title
     * @param ticker     status bar info message
     * @param textStyle  notification style
     * @param actions        actions on notification
     * @param defaults   defaults for notification
     * @param id         notification identifier
     * @param bigIcon    big icon for notification
     * @param smallIcon  small icon id
     * @param ongoing    if notification is on going
     * @param autoCancel if notification is auto cancel
     */
    protected void showNotification(Intent intent, String info, String title, String ticker,
                                    final NotificationCompat.Style textStyle,
                                    final ArrayList<NotificationCompat.Action> actions, int defaults, Uri sound, int id, Bitmap bigIcon, int smallIcon,
                                    boolean ongoing, boolean autoCancel, final int priority,
                                    PendingIntent fullScreenIntent, String category,
                                    String channel, int msgsCount, String group, Boolean oneNotification,
                                    String avatarLookupUri) {
        // The notification is built and then posted under id; a later notify with the same id
        // replaces it.
        Notification notification = buildNotification(intent, info, title, ticker, textStyle, actions, defaults, sound,
                bigIcon, smallIcon, ongoing, autoCancel, priority, fullScreenIntent, category, channel, msgsCount, group,
                oneNotification, avatarLookupUri).build();
        // Send notification
        mManager.notify(id, notification);
    }

    /**
     * Maps the arguments onto a NotificationCompat.Builder and sets each value only when it is
     * given. Note the naming: info becomes the content title and title becomes the content text.
     */
    private NotificationCompat.Builder buildNotification(Intent intent, String info, String title, String ticker,
                                    final NotificationCompat.Style textStyle,
                                    final ArrayList<NotificationCompat.Action> actions, int defaults, Uri sound,Bitmap bigIcon, int smallIcon,
                                    boolean ongoing, boolean autoCancel, final int priority,
                                    PendingIntent fullScreenIntent, String category, String channel, int msgsCount, String group,
                                    Boolean oneNotification, String avatarLookupUri) {
        final Context ctx = AndroidUtil.getContext();
        // Create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channel)
                .setSmallIcon(smallIcon).setPriority(priority);


        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means that intents equal under
            // Intent.filterEquals, which ignores extras, share one PendingIntent whose extras are
            // overwritten. That is why callers make actions unique per stream or id.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        // Can be null
        if (ticker != null) {
            notificationBuilder.setTicker(ticker);
        }

        // Can be null
        if (bigIcon != null) {
            notificationBuilder.setLargeIcon(bigIcon);
        }

        if (info != null) {
            notificationBuilder.setContentTitle(info);
        }

        if (avatarLookupUri != null) {
            // The contact lookup URI is attached as a person, linking the notification to an
            // address-book contact.
            notificationBuilder.addPerson(avatarLookupUri);
        }

        // Can be null
        if (title != null) {
            notificationBuilder.setContentText(title);
        }

        // Apply text (or big text) style
        if (textStyle != null) {
            notificationBuilder.setStyle(textStyle);
        }

        // Set notification category
        if (category != null) {
            notificationBuilder.setCategory(category);
        }

        // setNumber is called only for a real count, such as unread messages or missed calls.
        if(msgsCount != NO_COUNT) {
            notificationBuilder.setNumber(msgsCount);
        }

        // Set full screen intent which launches a full screen activity
        if (fullScreenIntent != null) {
            // The full-screen intent is passed with the high-priority flag set to true.
            notificationBuilder.setFullScreenIntent(fullScreenIntent, true);
        }

        // Auto cancel?
        if (autoCancel) {
            notificationBuilder.setAutoCancel(true);
        }

        // Add actions
        if (actions != null) {
            for (NotificationCompat.Action action : actions) {
                notificationBuilder.addAction(action);
            }
        }

        // add notification to the group
        if (group != null) {
            notificationBuilder.setGroup(group);
        }

        // show one notification from the group
        if (oneNotification != null) {
            // Boolean rather than boolean, so null means the group-summary flag is left untouched.
            notificationBuilder.setGroupSummary(oneNotification);
        }

        if (ongoing) {
            notificationBuilder.setOngoing(true);
        }

        if (sound != null) {
            // An explicit sound clears the DEFAULT_SOUND bit; for example, DEFAULT_ALL (-1)
            // becomes -2, which keeps the vibrate and lights bits. The vibration pattern is set to
            // null.
            notificationBuilder.setSound(sound);
            // get rid of defaults whenever sound is not null
            defaults &= ~Notification.DEFAULT_SOUND;

            // get rid of vibrate while hearing the sound
            notificationBuilder.setVibrate(null);
        }

        // Defaults are applied last, after the sound bit may have been removed.
        notificationBuilder.setDefaults(defaults);

        return notificationBuilder;
    }

    /**
     * Cancel a message notification
     *
     * @param streamKey stream key of the conversation whose notification should be cancelled
     */
    public void cancelMessageNotification(String streamKey) {
        // Only conversations in the current group map are affected, and an unknown key does
        // nothing. When the last one is removed, the general and autohide notifications are
        // cancelled too.
        Integer id = mIdMessageNotificationGroups.get(streamKey);
        if (id != null) {
            mIdMessageNotificationGroups.remove(streamKey);
            cancelNotification(id);

            if (mIdMessageNotificationGroups.isEmpty()) {
                cancelNotification(ID_MESSAGE_GENERAL);
                cancelNotification(ID_MESSAGE_AUTOHIDE);
            }
        }
    }

    /**
     * Cancel all running message notifications
     */
    public void cancelAllMessageNotifications() {
        // The map entries are left in place; the next MessageEvent notification on Android N and
        // later rebuilds the map.
        for (int id : mIdMessageNotificationGroups.values()) {
            cancelNotification(id);
        }
        cancelNotification(ID_MESSAGE_GENERAL);
        cancelNotification(ID_MESSAGE_AUTOHIDE);
    }

    /**
     * Cancel all running Chime message notifications
     */
    public void cancelAllChimeMessageNotifications() {
        // The map is left as it is, and the summary under ID_MESSAGE_CHIME is cancelled as well.
        for (int id : mIdChimeMessageNotificationGroups.values()) {
            cancelNotification(id);
        }
        cancelNotification(ID_MESSAGE_CHIME);
    }

    /**
     * Cancel a running notification
     *
     * @param id notification id
     */
    public void cancelNotification(int id) {
        mManager.cancel(id);
    }

    /**
     * Cancel the call in progress notification
     */
    public void cancelRunningNotifications() {
        // Only the in-progress id is cancelled; ringing, on-hold and answered-elsewhere
        // notifications stay.
        mManager.cancel(ID_CALL_IN_PROGRESS);
    }

    /**
     * Cancel all running notifications
     */
    public void cancelAllNotifications() {
        // Removes everything this app has posted, including notifications from other classes.
        mManager.cancelAll();
    }

    public String getChannelMessageId() {
        return mChannelMessageId;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Defaults {

    }

    /**
     * Builds a broadcast to NotificationBroadcastReceiver carrying the event id. All actions of
     * one kind share request code 0 and an equal intent, so with FLAG_UPDATE_CURRENT the newest
     * eventId replaces the extras of the earlier PendingIntent.
     */
    private static PendingIntent createCallNotificationPendingIntent(Context context, String action, long eventId) {

        Intent notificationIntent = new Intent(action, null, context, NotificationBroadcastReceiver.class);
        Bundle extras = new Bundle();
        extras.putLong("eventId", eventId);
        notificationIntent.putExtras(extras);

        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Dismiss sends the decline action, so the ringing call is declined rather than only hiding
     * the notification.
     */
    private NotificationCompat.Action createDismissAction(Context context, long eventId) {
        return new NotificationCompat.Action(R.drawable.ic_call_end_black_24dp,
                                             AndroidUtil.getString(R.string.dismiss),
                createCallNotificationPendingIntent(
                    context,
                    "cz.dorvezo.gui.ACTION_DECLINE_INCOMING_CALL",
                    eventId)
        );
    }

    /**
     * A plain voice answer, offered when the call has no video.
     */
    private NotificationCompat.Action createAnswerAction(Context context, long eventId) {
        return new NotificationCompat.Action(R.drawable.ic_call_black_24dp,
                                             AndroidUtil.getString(R.string.answer),
                                             createCallNotificationPendingIntent(
                                                       context,
                                                       "cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL",
                                                       eventId)
        );
    }

    /**
     * Uses its own action string, so the answer-with-video PendingIntent stays separate from the
     * voice answer.
     */
    private NotificationCompat.Action createAnswerVideoAction(Context context, long eventId) {
        return new NotificationCompat.Action(R.drawable.ic_videocam_black_24dp,
            AndroidUtil.getString(R.string.lbl_answer_video_short),
            createCallNotificationPendingIntent(context,
                "cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL_VIDEO",
                eventId)
        );
    }

    /**
     * Answering without video sends the same broadcast as the plain voice answer; only the icon
     * and label differ.
     */
    private NotificationCompat.Action createAnswerNoVideoAction(Context context, long eventId) {
        return new NotificationCompat.Action(R.drawable.ic_videocam_off_black,
            AndroidUtil.getString(R.string.lbl_answer_audio_short),
            createCallNotificationPendingIntent(context,
                "cz.dorvezo.gui.ACTION_ANSWER_VOICE_INCOMING_CALL",
                eventId)
        );
    }

    /**
     * The label switches to hang up all when more than one conference exists; the broadcast is the
     * same either way.
     */
    private NotificationCompat.Action createHangupAction(Context context, long eventId) {
        return new NotificationCompat.Action(R.drawable.ic_call_end_black_24dp,
                Instance.Calls.Conferences.count() > 1 ? AndroidUtil.getString(R.string.lbl_hang_up_all)
                        : AndroidUtil.getString(R.string.lbl_hang_up),
                createCallNotificationPendingIntent(
                        context,
                        "cz.dorvezo.gui.ACTION_HANG_UP_ONGOING_CALL",
                        eventId));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    /**
     * Key and values stored in each message action's extras, so showMessageNotification can tell
     * the actions apart when it trims them for hidden previews.
     */
    private static final String ACTION_TYPE_EXTRA = "action_type";
    private static final String ACTION_MARK_READ = "mark_read";
    private static final String ACTION_REPLY = "reply";
    private static final String ACTION_VIEW = "view";

    /**
     * The receiver reads the stream keys under "streamKey".
     */
    private NotificationCompat.Action createMarkReadAction(Context context, ArrayList<String> streamKeys, int id) {
        // The notification id is appended to the action, which keeps each notification's mark-read
        // PendingIntent separate despite request code 0.
        Intent intent = new Intent("cz.dorvezo.gui.ACTION_MESSAGE_MARK_AS_READ" + id, null,
                context, NotificationBroadcastReceiver.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("streamKey", streamKeys);
        intent.putExtras(extras);
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_TYPE_EXTRA, ACTION_MARK_READ);

        return new NotificationCompat.Action.Builder(R.drawable.ic_reply_white_24dp,
                AndroidUtil.getString(R.string.mark_as_read),
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .addExtras(bundle)
                .build();
    }

    private NotificationCompat.Action createReplyAction(Context context, Intent intent, String streamKey, int id) {
        // The copy keeps the showKeyboard extra out of the caller's content intent.
        Intent replyIntent = new Intent(intent);
        replyIntent.putExtra("showKeyboard", 0);

        NotificationCompat.Action action;
        // Below Android 5.1, reply opens the conversation activity through a one-shot
        // PendingIntent. From 5.1 on it becomes an inline RemoteInput whose typed text is
        // delivered to NotificationBroadcastReceiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            action = new NotificationCompat.Action(R.drawable.ic_reply_white_24dp,
                    AndroidUtil.getString(R.string.reply),
                    PendingIntent.getActivity(
                            AndroidUtil.getContext(),
                            0,
                            replyIntent,
                            PendingIntent.FLAG_ONE_SHOT)
            );
        } else {
            // create remote input which is needed to type in the reply field
            RemoteInput remoteInput = new RemoteInput.Builder("cz.dorvezo.gui.EXTRA_MESSAGE_REPLY_TEXT")
                    .setLabel(AndroidUtil.getString(R.string.reply))
                    .build();

            // Appending the notification id keeps each notification's reply PendingIntent
            // separate, even though all of them use request code 0.
            Intent notificationIntent = new Intent("cz.dorvezo.gui.ACTION_MESSAGE_REPLY" + id, null,
                    context, NotificationBroadcastReceiver.class);
            Bundle extras = new Bundle();
            extras.putString("streamKey", streamKey);
            extras.putInt("cz.dorvezo.gui.EXTRA_MESSAGE_REPLY_TEXT", id);
            notificationIntent.putExtras(extras);

            Bundle bundle = new Bundle();
            bundle.putString(ACTION_TYPE_EXTRA, ACTION_REPLY);

            // create action which launches intent when quick reply applied
            action = new NotificationCompat.Action.Builder(R.drawable.ic_reply_white_24dp,
                    AndroidUtil.getString(R.string.reply),
                    PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addRemoteInput(remoteInput)
                    .addExtras(bundle)
                    .build();
        }

        return action;
    }

    /**
     * The view action is a one-shot PendingIntent on the given intent and is tagged ACTION_VIEW so
     * it survives trimming in showMessageNotification.
     */
    private NotificationCompat.Action createMessageViewAction(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_TYPE_EXTRA, ACTION_VIEW);
        return new NotificationCompat.Action.Builder(R.drawable.ic_view_stream_white_24dp,
                AndroidUtil.getString(R.string.view),
                PendingIntent.getActivity(
                        AndroidUtil.getContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT)
        ).addExtras(bundle).build();
    }

    /**
     * A broadcast action labelled do-not-show-again that wraps the intent the caller supplies.
     */
    private NotificationCompat.Action createDoNotShowDndNotificationAction(Intent intent) {
        return new NotificationCompat.Action(R.drawable.ic_info_24dp,
                AndroidUtil.getString(R.string.do_not_show_again),
                PendingIntent.getBroadcast(AndroidUtil.getContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Create a conversation intent
     *
     * @param context context used to create the intent
     * @param onlyOneMessageUnread if there is only one unread message
     * @return the intent
     */
    private Intent getConversationIntent(Context context, boolean onlyOneMessageUnread) {
        // With a single unread conversation the tap opens MessageDetailActivity, otherwise
        // HomeActivity. Both use the same MESSAGE action and no stream key.
        Intent intent = getIntent(
                context,
                onlyOneMessageUnread ? MessageDetailActivity.class : HomeActivity.class,
                "cz.dorvezo.softphone.MESSAGE");
        return intent;
    }

    /**
     * Create a conversation intent
     *
     * @param context context used to create the intent
     * @param streamKey message stream Key
     * @return the intent
     */
    private Intent getConversationIntent(Context context, String streamKey) {
        // Putting the stream key in the action keeps each conversation's PendingIntent distinct;
        // the streamKey extra names the conversation.
        Intent intent = getIntent(context, MessageDetailActivity.class, "cz.dorvezo.softphone.MESSAGE" + streamKey);
        intent.putExtra("streamKey", streamKey);
        return intent;
    }

    /**
     * Create an intent
     *
     * @param context context used to create the intent
     * @param activityClass activity to start
     * @param action optional action
     * @return the intent
     */
    private Intent getIntent(Context context, Class<? extends Activity> activityClass, String action) {
        // FLAG_ACTIVITY_NEW_TASK is always added, and an empty or null action leaves the intent
        // without one.
        Intent intent = new Intent(context, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    /**
     * The title is the remote address; before Android N the app name is appended after a bullet.
     */
    private String getCallNotificationTitle(CallEvent event) {
        String title = MessageUtil.getEventAddress(event);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            title = AndroidUtil.getString(R.string.notification_bullet, title, AndroidUtil.getString(R.string.app_name));
        }
        return title;
    }

    /**
     * Gets push message to display by replacing data in message from push notification.
     *
     * @param pushData      map with key value pairs of data for push.
     * @param pushMessage   string message which contains data from pushData map as %key% placeholders
     * @return the message with the placeholders replaced
     */
    private String getPushMessageToDisplay(Map<String, String> pushData, String pushMessage) {
        // Every non-null push value replaces its %key% placeholder. For the key c, in any letter
        // case, the part before '@' is looked up as a contact; its display name, or the bare value
        // when nothing matches, also replaces %name%. For example, with c set to number@host, %c%
        // becomes number@host and %name% becomes the contact's name or number.
        for (Map.Entry<String, String> data : pushData.entrySet()) {
            String dataValue = data.getValue();
            if (dataValue != null) {
                pushMessage = pushMessage.replace("%" + data.getKey() + "%", dataValue);
                if (data.getKey().equalsIgnoreCase("c")) {
                    // Check for transport information
                    int transportMarkIndex = dataValue.indexOf('@');
                    // A value without '@' is looked up whole.
                    if (transportMarkIndex != -1) {
                        dataValue = dataValue.substring(0, transportMarkIndex);
                    }
                    StreamParty party = new StreamParty();
                    party.setCurrentTransportUri(dataValue);
                    party.match(null);
                    if (!TextUtils.isEmpty(party.displayName)) {
                        dataValue = party.displayName;
                    }
                    pushMessage = pushMessage.replace("%name%", dataValue);
                }
            }
        }

        return pushMessage;
    }

    /**
     * Derives the message channel ids and the sound from the default account's text tone. With no
     * tone or "default", the base message channel is used with no custom sound; "silent" selects
     * the silent channel. Any other tone's URI becomes mSoundUri, and on Android O and later the
     * last path segment is appended to both ids, so a URI ending in segment 42 gives
     * CHANNEL_MESSAGE plus "_42".
     */
    public void updateNotificationAttributes() {
        String accountId = Instance.Registration.getDefaultAccountId();
        RingtoneItem ringtoneItem = RingtoneHandler.getInstance().getCurrentTextTone(accountId);
        if (ringtoneItem == null || ringtoneItem.getResource().equals("default")) {
            mChannelMessageId = CHANNEL_MESSAGE;
            mChannelChimeMessageId = CHANNEL_MESSAGE;
            mSoundUri = null;
            return;
        }

        if (ringtoneItem.getResource().equals("silent")) {
            mChannelMessageId = CHANNEL_MESSAGE_SILENT;
            mChannelChimeMessageId = CHANNEL_MESSAGE_SILENT;
            mSoundUri = null;
            return;
        }

        mSoundUri = Uri.parse(ringtoneItem.getResource().toString());
        // Below Android O the channel ids keep their previous values, and the tone travels with
        // each notification as its sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        mChannelMessageId = String.format(Locale.ROOT, "%1$s_%2$s", CHANNEL_MESSAGE, mSoundUri.getLastPathSegment());
        mChannelChimeMessageId = String.format(Locale.ROOT, "%1$s_%2$s", CHANNEL_CHIME_MESSAGE, mSoundUri.getLastPathSegment());
    }

    /**
     * Must run after updateNotificationAttributes. Stale channels, including the previous tone's,
     * are deleted, and then both message channels are created from the current ids and mSoundUri;
     * an id ending in the silent suffix gets no sound.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updateNotificationChannel() {
        deleteNotificationChannels();
        createNotificationChannel(
                mChannelMessageId,
                AndroidUtil.getString(R.string.channel_messages),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, !mChannelMessageId.endsWith(CHANNEL_MESSAGE_SILENT));
        createNotificationChannel(
                mChannelChimeMessageId,
                AndroidUtil.getString(R.string.channel_messages),
                NotificationManager.IMPORTANCE_DEFAULT,
                true, true, true, !mChannelChimeMessageId.endsWith(CHANNEL_MESSAGE_SILENT));
    }

    /**
     * Fixed channel ids. deleteNotificationChannels keeps these, so changing one here deletes the
     * old channel, along with the user's settings for it, on the next rebuild.
     */
    private static final String CHANNEL_CALL_INCOMING = "001_call_incoming_20201202";
    private static final String CHANNEL_CALL_IN_PROGRESS = "002_call_in_progress_20200111";
    /**
     * updateNotificationChannel checks this suffix with endsWith to decide that a message channel
     * gets no sound.
     */
    private static final String CHANNEL_MESSAGE_SILENT = "message_silent";
    private static final String CHANNEL_MESSAGE = "004_message_20200111";
    private static final String CHANNEL_CHIME_MESSAGE = "007_chime_message_20210803";
    private static final String CHANNEL_MISSED_CALL = "003_call_missed_20200111";
    private static final String CHANNEL_PUSH = "000_push_20200111";
    private static final String CHANNEL_VOICEMAIL = "005_voicemail_20200111";
    private static final String CHANNEL_INFO = "006_info_20200111";

}
