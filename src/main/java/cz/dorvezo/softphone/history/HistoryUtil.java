/*
 * Static helpers for the history screen. They call back through the account that a call used, or
 * offer a dialog to call through the default account instead. They also collect a group's distinct
 * account names and flatten groups into events. Protected recordings are found either by querying
 * the event store or by scanning events already in memory.
 */
package cz.dorvezo.softphone.history;

import android.app.AlertDialog;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.account.AccountXml;
import cz.dorvezo.libsoftphone.data.DialActionSet;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.libsoftphone.event.history.EventFetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamQuery;
import cz.dorvezo.softphone.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryUtil {
    /**
     * The call goes through the given account only when that account exists and is enabled; in
     * every other case the fallback dialog decides.
     */
    public static void callUsingSameAccount(@NonNull String accountId, @NonNull String peerAddress, DialActionSet dialActionSet) {
        AccountXml accountXml = Instance.Registration.getAccount(accountId);
        if (accountXml != null && Instance.Registration.isAccountEnabled(accountId)) {
            Utils.performCallFromAccount(peerAddress, dialActionSet, "history", null, accountId);
        } else {
            displayAccountDisabledDialog(accountXml, peerAddress, dialActionSet);
        }

    }

    /**
     * With no default account only a toast appears. Otherwise the message names the default
     * account, and also the original account when it still exists. OK calls through
     * performCallAction without naming the original account.
     */
    public static void displayAccountDisabledDialog(AccountXml accountXml, @NonNull final String peerAddress, final DialActionSet dialActionSet) {
        AccountXml defaultAccountXml = Instance.Registration.getDefaultAccount();
        if (defaultAccountXml == null) {
            Utils.displayNoAccountToast();
        } else {
            String defaultAccountName = defaultAccountXml.getString("title");

            AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtil.getContext());
            if (accountXml == null) {
                builder.setMessage(AndroidUtil.getString(R.string.call_back_account_unavailable, defaultAccountName));
            } else {
                String accountName = accountXml.getString("title");
                builder.setMessage(AndroidUtil.getString(R.string.call_back_account_disabled, defaultAccountName, accountName));
            }
            builder.setCancelable(false)
                    .setPositiveButton(AndroidUtil.getString(R.string.ok), (dialog, which) -> Utils.performCallAction(peerAddress, dialActionSet, "History", null))
                    .setNegativeButton(AndroidUtil.getString(R.string.cancel), null)
                    .create()
                    .show();
        }
    }

    /**
     * Returns each non-null account name once, in the order first seen in the group.
     */
    protected static ArrayList<String> getHistoryGroupAccounts(HistoryGroup historyGroup) {
        ArrayList<String> groupAccounts = new ArrayList<>();

        for (CallEvent event : historyGroup) {
            String acName = event.getAccountName();

            if (acName != null && !groupAccounts.contains(acName))
                groupAccounts.add(acName);
        }
        return groupAccounts;
    }


    /**
     * Queries the legacy call-history stream for protected recordings, so it covers the whole
     * stored history, not just loaded pages; a single hit returns true.
     */
    public static boolean hasRecordingProtectedInHistory() {
        CallEventQuery query = new CallEventQuery();
        query.streamKey = StreamQuery.legacyCallHistoryStreamKey();
        query.withRecordingProtected = true;
        EventFetchResult result = Instance.Events.fetch(query);
        return result.events.length > 0;
    }


    /**
     * The same store query, limited to the given event ids instead of a stream.
     */
    public static boolean hasRecordingProtectedByIds(Collection<Long> ids) {
        CallEventQuery query = new CallEventQuery();
        query.eventIds = ids.toArray(new Long[0]);
        query.withRecordingProtected = true;
        EventFetchResult result = Instance.Events.fetch(query);
        return result.events.length > 0;
    }

    /**
     * An in-memory check that stops at the first protected event; an empty collection gives false.
     */
    public static boolean hasRecordingProtected(Collection<CallEvent> callEvents) {
        for (CallEvent event : callEvents) {
            if (event.hasRecordingProtected()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps the group order and the event order within each group.
     */
    public static List<CallEvent> getCallEvents(Collection<HistoryGroup> callEventGroups) {
        List<CallEvent> callEvents = new ArrayList<>();
        for (HistoryGroup historyGroup: callEventGroups) {
            callEvents.addAll(historyGroup);
        }
        return callEvents;
    }

}
