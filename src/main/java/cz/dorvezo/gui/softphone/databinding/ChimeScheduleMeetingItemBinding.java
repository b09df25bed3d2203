/*
 * Binds a scheduled-meeting row: a RelativeLayout root with three TextViews and one ImageView held
 * in final fields. Either inflate overload creates the row and passes it to bind. bind looks the
 * four children up in alphabetical id order and constructs the binding only if all are present.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * A view binding for the {@link R.layout#chime_schedule_meeting_item} layout.
 */
public final class ChimeScheduleMeetingItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView dateView;

    @NonNull
    public final ImageView infoView;

    @NonNull
    public final TextView timeView;

    @NonNull
    public final TextView titleView;

    public static ChimeScheduleMeetingItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeScheduleMeetingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the row root for bind. The parent, if any, only
        // contributes layout params unless attachToParent requests addView.
        View root = inflater.inflate(R.layout.chime_schedule_meeting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeScheduleMeetingItemBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.date_view;
            TextView dateView = rootView.findViewById(id);
            if (dateView == null) {
                break missingId;
            }
            id = R.id.info_view;
            // info_view is typed ImageView here. Because the search is scoped to this row's root,
            // the same id used with another type in another layout does not interfere.
            ImageView infoView = rootView.findViewById(id);
            if (infoView == null) {
                break missingId;
            }
            id = R.id.time_view;
            TextView timeView = rootView.findViewById(id);
            if (timeView == null) {
                break missingId;
            }
            id = R.id.title_view;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            // Arguments follow constructor order. dateView, timeView and titleView are all
            // TextViews, so swapping them would compile but misbind.
            return new ChimeScheduleMeetingItemBinding((RelativeLayout) rootView, dateView,
                    infoView, timeView, titleView);
        }
        // id still holds the lookup that failed, so the resource name in the message points at the
        // exact missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ChimeScheduleMeetingItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateView, @NonNull ImageView infoView, @NonNull TextView timeView, @NonNull TextView titleView) {
        this.rootView = rootView;
        this.dateView = dateView;
        this.infoView = infoView;
        this.timeView = timeView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
