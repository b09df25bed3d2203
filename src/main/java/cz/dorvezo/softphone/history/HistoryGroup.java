package cz.dorvezo.softphone.history;

import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;

import java.util.ArrayList;

/**
 * One row of the history: consecutive calls, newest first, with the same party, in the same direction, on the same
 * day.
 */
public class HistoryGroup extends ArrayList<CallEvent> {

    /** The party of the group's calls, matched against the contacts. */
    public StreamParty getStreamParty() {
        return get(0).getRemoteUser().toStreamParty();
    }
}
