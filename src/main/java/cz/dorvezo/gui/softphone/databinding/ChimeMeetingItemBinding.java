/*
 * Wraps one inflated meeting row so callers reach its RelativeLayout root and six child views
 * through typed final fields instead of repeated lookups. Both inflate overloads end in bind. bind
 * looks up every child by id and passes them all to the private constructor, so an instance exists
 * only when every view was found. A missing view makes bind throw a NullPointerException that
 * names the resource id.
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
 * A view binding for the {@link R.layout#chime_meeting_item} layout.
 */
public final class ChimeMeetingItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView joinMeetingView;

    @NonNull
    public final TextView mainTextView;

    @NonNull
    public final LinearLayout rightContainerView;

    @NonNull
    public final ImageView scheduleMeetingView;

    @NonNull
    public final TextView secondaryTextView;

    @NonNull
    public final ImageView setupMeetingView;

    /**
     * Passes a null parent, so the root gets no layout params from any container and is attached
     * nowhere; the caller must add it to a hierarchy.
     */
    public static ChimeMeetingItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeMeetingItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the returned View is the row root rather than the
        // parent. The parent only supplies layout params, and attaching is done by the explicit
        // addView below when asked.
        View root = inflater.inflate(R.layout.chime_meeting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeMeetingItemBinding bind(@NonNull View rootView) {
        int id;
        // Any failed lookup breaks out of the labeled block, which skips the return and falls
        // through to the throw. Because id still holds the last id tried, the message names the
        // first view not found, in the alphabetical id order used here.
        missingId:
        {
            id = R.id.join_meeting_view;
            ImageView joinMeetingView = rootView.findViewById(id);
            if (joinMeetingView == null) {
                break missingId;
            }
            id = R.id.main_text_view;
            TextView mainTextView = rootView.findViewById(id);
            if (mainTextView == null) {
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

            return new ChimeMeetingItemBinding((RelativeLayout) rootView, joinMeetingView,
                    mainTextView, rightContainerView, scheduleMeetingView,
                    secondaryTextView, setupMeetingView);
        }
        // Example: if main_text_view is absent, the block breaks with id equal to
        // R.id.main_text_view. getResourceName then gives a name of the form
        // package:id/main_text_view, which is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ChimeMeetingItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView joinMeetingView, @NonNull TextView mainTextView, @NonNull LinearLayout rightContainerView, @NonNull ImageView scheduleMeetingView, @NonNull TextView secondaryTextView, @NonNull ImageView setupMeetingView) {
        this.rootView = rootView;
        this.joinMeetingView = joinMeetingView;
        this.mainTextView = mainTextView;
        this.rightContainerView = rightContainerView;
        this.scheduleMeetingView = scheduleMeetingView;
        this.secondaryTextView = secondaryTextView;
        this.setupMeetingView = setupMeetingView;
    }

    /**
     * Returns the same root that bind received, with the type fixed by the cast in bind.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
