/*
 * Binds the personal-meeting row: a RelativeLayout root whose six children are fetched once and
 * kept in public final fields. inflate creates the row and hands it to bind, and bind refuses to
 * build a binding unless every child id resolves under that root. Callers then work on the fields
 * and take getRoot when they need to place the row in a list or container.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * A view binding for the {@link R.layout#chime_meeting_personal_item} layout.
 */
public final class ChimeMeetingPersonalItemBinding implements ViewBinding {
    /**
     * Set only by the private constructor, and always to the same object bind received, cast to
     * RelativeLayout. A layout whose root is of any other type fails in bind with
     * ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView joinMeetingView;

    @NonNull
    public final LinearLayout rightContainerView;

    @NonNull
    public final ImageView scheduleMeetingView;

    @NonNull
    public final TextView secondaryTextView;

    @NonNull
    public final ImageView setupMeetingView;

    @NonNull
    public final TextView titleTextView;

    /**
     * Gives the root no parent-derived layout params. Use the three-argument form when the row
     * goes into a list or container whose params matter.
     */
    public static ChimeMeetingPersonalItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeMeetingPersonalItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the row itself, which bind needs as its search
        // root. Attaching, when wanted, happens separately through addView.
        View root = inflater.inflate(R.layout.chime_meeting_personal_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeMeetingPersonalItemBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in alphabetical id order. The first id that is not found stops the block and
        // is the one reported. The remaining ids are never tried.
        missingId:
        {
            id = R.id.join_meeting_view;
            // findViewById is generic, so a view that has this id but is not an ImageView fails
            // here with ClassCastException, not with the missing-view exception.
            ImageView joinMeetingView = rootView.findViewById(id);
            if (joinMeetingView == null) {
                break missingId;
            }
            id = R.id.right_container_view;
            LinearLayout rightContainerView = rootView.findViewById(id);
            if (rightContainerView == null) {
                break missingId;
            }
            id = R.id.schedule_meeting_view;
            ImageView scheduleMeetingView = rootView.findViewById(id);
            if (scheduleMeetingView == null) {
                break missingId;
            }
            id = R.id.secondary_text_view;
            TextView secondaryTextView = rootView.findViewById(id);
            if (secondaryTextView == null) {
                break missingId;
            }
            id = R.id.setup_meeting_view;
            ImageView setupMeetingView = rootView.findViewById(id);
            if (setupMeetingView == null) {
                break missingId;
            }
            id = R.id.title_text_view;
            TextView titleTextView = rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            // The argument order must match the constructor's parameter order. Several arguments
            // share a type, so swapping two TextViews would still compile but bind the wrong
            // fields.
            return new ChimeMeetingPersonalItemBinding((RelativeLayout) rootView, joinMeetingView,
                    rightContainerView, scheduleMeetingView, secondaryTextView, setupMeetingView,
                    titleTextView);
        }
        // Reached only through a break, with id set to the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ChimeMeetingPersonalItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView joinMeetingView, @NonNull LinearLayout rightContainerView, @NonNull ImageView scheduleMeetingView, @NonNull TextView secondaryTextView, @NonNull ImageView setupMeetingView, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.joinMeetingView = joinMeetingView;
        this.rightContainerView = rightContainerView;
        this.scheduleMeetingView = scheduleMeetingView;
        this.secondaryTextView = secondaryTextView;
        this.setupMeetingView = setupMeetingView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
