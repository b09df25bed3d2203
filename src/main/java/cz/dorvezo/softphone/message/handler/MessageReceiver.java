/*
 * Routes incoming message events to notifications and clears or marks them read when event streams
 * change. New messages pass through a NotifyTimeOutFilter, whose callback lands in
 * processNotification; that method drops events read elsewhere or already on screen before calling
 * the NotificationHandler. Stream-change callbacks go through updateMessageNotifications, which
 * loads the streams with getEventStreams and cancels notifications for streams that no longer have
 * unread messages. The read-marking methods save a stream only when it still has unread messages.
 */
package cz.dorvezo.softphone.message.handler;

import android.os.Build;

import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.Timestamp;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.EventPaging;
import cz.dorvezo.libsoftphone.event.history.EventQuery;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.softphone.app.NotificationHandler;
import cz.dorvezo.softphone.app.NotifyTimeOutFilter;
import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.message.MessageDetailActivity;
import cz.dorvezo.softphone.message.MessageUtil;
import cz.dorvezo.softphone.message.data.UnreadMessagesInfo;
import cz.dorvezo.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class MessageReceiver {
    private static final Log LOG = new Log(MessageReceiver.class);

    private NotificationHandler mNotificationHandler;
    /**
     * New messages are not shown directly: the filter receives every event and decides when
     * doNotification runs, which then hands the event back to processNotification.
     */
    private NotifyTimeOutFilter mNotifyTimeOutFilter = new NotifyTimeOutFilter(new int[] {700, 10000, 30000}, 2) {
        @Override
        public void doNotification(Event event) {
            processNotification((MessageEvent) event);
        }
    };

    public MessageReceiver(NotificationHandler notificationHandler) {
        mNotificationHandler = notificationHandler;
    }

    void onEventsChanged(ChangedStreams changedStreams) {
        // The keys are copied into an ArrayList because getEventStreams removes nulls in place,
        // and removing from the fixed-size Arrays.asList view would throw
        // UnsupportedOperationException.
        updateMessageNotifications(new ArrayList<>(Arrays.asList(changedStreams.streamKeys)));
    }

    void onNewMessage(MessageEvent event) {
        mNotifyTimeOutFilter.onIncomingNotification(event);
    }

    void processNotification(MessageEvent event) {
        // A missing "readElsewhere" transient counts as false, so only an explicit true suppresses
        // the notification.
        if (Types.toBool(event.transients.get("readElsewhere"), false)) {
            return;
        }

        Activity activity = Activity.getLast(MessageDetailActivity.class);
        // No notification is raised while the resumed detail screen already shows the same stream
        // as the event.
        if (activity != null && activity.isActivityResumed()) {
            if (((MessageDetailActivity) activity).getEventStream() != null && ((MessageDetailActivity) activity).getEventStream().key.equals(event.getStream().key)) {
                return;
            }
        }

        UnreadMessagesInfo unreadMessagesInfo = MessageUtil.getUnreadMessages(event.getStreamKey());

        // Notifies only when the stream still has unread messages and Do Not Disturb is off for
        // the event's account.
        if (!unreadMessagesInfo.getUnreadMessageList().isEmpty() && !Instance.Registration.isDndActive(event.getAccountId())) {
            mNotificationHandler.doNotification(event, unreadMessagesInfo, NotificationHandler.ID_MESSAGE_GENERAL);
        }
    }

    void processChimeNotification(final List<ChimeChatMessage> unreadMessages, final String channelParticipatingId) {
        mNotificationHandler.doNotification(unreadMessages, channelParticipatingId, NotificationHandler.ID_MESSAGE_CHIME);
    }

    /**
     * Returns null rather than an empty list when the fetch finds no streams, so callers must
     * check for null. The caller's list is modified, so it must be mutable.
     */
    private List<EventStream> getEventStreams(List<String> streamKeys) {
        // Exclude null stream keys
        streamKeys.removeAll(Collections.singleton(null));

        StreamQuery query = new StreamQuery();
        query.withStreamKeys = streamKeys.toArray(new String[0]);
        StreamFetchResult result = Instance.Events.fetch(query);
        return result.streams.length > 0 ? Arrays.asList(result.streams) : null;
    }

    /**
     * True when the stream holds at least one message event that matches direction mask 1.
     */
    private boolean isIncomingMessageStream(String streamKey) {
        EventQuery query = new EventQuery();
        query.eventType = MessageEvent.class;
        query.directionMask = 1;
        new EventPaging().limit = 1;
        query.streamKey = streamKey;
        return Instance.Events.fetch(query).events.length > 0;
    }

    private void updateMessageNotifications(List<String> streamKeys) {
        if (streamKeys.size() == 0) {
            return;
        }

        List<EventStream> eventStreams = getEventStreams(streamKeys);
        if (eventStreams == null) {
            return;
        }

        // Determine, if we have ability to cancel particular conversation notifications based on API Level.
        boolean cancelSingleSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

        // A stream with no unread messages left and at least one matching message has its
        // notification cancelled.
        for (final EventStream eventStream : eventStreams) {
            if (eventStream.getUnreadCount() == 0 && isIncomingMessageStream(eventStream.key)) {
                // Without per-conversation cancelling, one cancel-all covers every stream, so the
                // loop stops after the first match.
                if (!cancelSingleSupported) {
                    mNotificationHandler.cancelAllMessageNotifications();
                    break;
                }

                mNotificationHandler.cancelMessageNotification(eventStream.key);
            }
        }
    }

    void clearMessageNotifications() {
        mNotificationHandler.cancelAllMessageNotifications();
    }

    void clearChimeMessageNotifications() {
        mNotificationHandler.cancelAllChimeMessageNotifications();
    }

    String getNotificationChannel() {
        return mNotificationHandler.getChannelMessageId();
    }

    void markMessagesRead(String streamKey, Timestamp timestamp) {
        EventStream eventStream = EventStream.load(streamKey);

        if (eventStream == null) {
            // The stream couldn't be loaded, so there is nothing to mark as read
            return;
        }

        // Nothing is saved when the stream has no unread messages. A null timestamp marks
        // everything up to now as seen.
        if (eventStream.getUnreadCount() > 0) {
            if (timestamp != null) {
                eventStream.setLastSeenTimestamp(timestamp);
            } else {
                eventStream.setLastSeenNow();
            }
            eventStream.save();
        }
    }

    void markMessagesRead(List<String> streamKeys) {
        // The nulls in streamKeys are removed in place, so the list passed in must be mutable.
        List<EventStream> eventStreams = getEventStreams(streamKeys);
        if (eventStreams == null) {
            return;
        }

        for (EventStream eventStream : eventStreams) {
            if (eventStream.getUnreadCount() > 0) {
                eventStream.setLastSeenNow();
                eventStream.save();
            }
        }
    }
}
