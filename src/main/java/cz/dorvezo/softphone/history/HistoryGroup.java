package cz.dorvezo.softphone.history;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * One row of the history: consecutive calls, newest first, with the same party, in the same direction, on the same
 * day.
 */
public class HistoryGroup extends ArrayList<CallEvent> {

    /** The party of the group's calls, matched against the contacts. */
    public StreamParty getStreamParty() {
        // The party is read from the newest call.
        return get(0).getRemoteUser().toStreamParty();
    }

    /** The rule of HistoryFragment's grouping: same transport (in any case), same direction, same day. */
    public boolean accepts(CallEvent event) {
        CallEvent first = get(0);
        // Only the first call is compared, because the others already matched it when they were
        // added.
        return transportOf(first).equalsIgnoreCase(transportOf(event))
                && first.getDirection() == event.getDirection()
                && DateTimeUtils.isSameDay(first.getTimestamp().toDate(), event.getTimestamp().toDate());
    }

    /** The transport URI of the event's first remote user, or "". */
    public static String transportOf(Event event) {
        // All events without remote users give the same value, so they group together.
        return event.getRemoteUserCount() > 0 ? event.getRemoteUser(0).getTransportUri() : "";
    }
}
