/*
 * Binds the meeting top controls: a LinearLayout root with five MaterialButtons and five
 * FrameLayouts, reached through final fields after one round of lookups. inflate creates the root
 * and passes it to bind. bind checks every id in alphabetical order and builds the binding only if
 * all ten resolve. The buttons and layouts are fetched separately, so any relation between a
 * button and its FrameLayout comes from the layout file and from the code that uses these fields,
 * not from this class. A failed lookup ends in a NullPointerException that names the missing id.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import cz.dorvezo.gui.softphone.R;

/**
 * A view binding for the {@link R.layout#chime_meeting_top_controls} layout.
 */
public final class ChimeMeetingTopControlsBinding implements ViewBinding {
    /**
     * Returned by getRoot, and always the object bind received. The cast there requires the
     * layout's top element to be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton chatButton;

    @NonNull
    public final FrameLayout chatLayout;

    @NonNull
    public final MaterialButton gridButton;

    @NonNull
    public final MaterialButton groupButton;

    @NonNull
    public final MaterialButton infoButton;

    @NonNull
    public final FrameLayout meetingGridLayout;

    @NonNull
    public final FrameLayout meetingGroupLayout;

    @NonNull
    public final FrameLayout meetingInfoLayout;

    @NonNull
    public final MaterialButton speakerViewButton;

    @NonNull
    public final FrameLayout speakerViewLayout;

    /**
     * Shortcut with a null parent and no attaching. The root receives no container layout params,
     * so callers adding it later supply their own.
     */
    public static ChimeMeetingTopControlsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeMeetingTopControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false returns the controls root itself, which bind searches. Attaching is done
        // afterwards by addView only when attachToParent is true.
        View root = inflater.inflate(R.layout.chime_meeting_top_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeMeetingTopControlsBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block turns each null lookup into a jump past the return. The throw after
        // the block is therefore reached only when some id is absent.
        missingId:
        {
            id = R.id.chat_button;
            // Assigning the generic findViewById result to a MaterialButton variable casts it. A
            // view with this id but another type fails with ClassCastException before the null
            // check.
            MaterialButton chatButton = rootView.findViewById(id);
            if (chatButton == null) {
                break missingId;
            }
            id = R.id.chat_layout;
            FrameLayout chatLayout = rootView.findViewById(id);
            if (chatLayout == null) {
                break missingId;
            }
            id = R.id.grid_button;
            MaterialButton gridButton = rootView.findViewById(id);
            if (gridButton == null) {
                break missingId;
            }
            id = R.id.group_button;
            MaterialButton groupButton = rootView.findViewById(id);
            if (groupButton == null) {
                break missingId;
            }
            id = R.id.info_button;
            MaterialButton infoButton = rootView.findViewById(id);
            if (infoButton == null) {
                break missingId;
            }
            id = R.id.meeting_grid_layout;
            // meeting_grid_layout, meeting_group_layout and meeting_info_layout are found
            // independently of grid_button, group_button and info_button. Removing one of them
            // from the layout fails bind even if its matching button is present.
            FrameLayout meetingGridLayout = rootView.findViewById(id);
            if (meetingGridLayout == null) {
                break missingId;
            }
            id = R.id.meeting_group_layout;
            FrameLayout meetingGroupLayout = rootView.findViewById(id);
            if (meetingGroupLayout == null) {
                break missingId;
            }
            id = R.id.meeting_info_layout;
            FrameLayout meetingInfoLayout = rootView.findViewById(id);
            if (meetingInfoLayout == null) {
                break missingId;
            }
            id = R.id.speaker_view_button;
            MaterialButton speakerViewButton = rootView.findViewById(id);
            if (speakerViewButton == null) {
                break missingId;
            }
            id = R.id.speaker_view_layout;
            FrameLayout speakerViewLayout = rootView.findViewById(id);
            if (speakerViewLayout == null) {
                break missingId;
            }

            // The order of the ten arguments must match the constructor. Buttons and FrameLayouts
            // alternate by type, so swapping two of the same type compiles but misbinds.
            return new ChimeMeetingTopControlsBinding((LinearLayout) rootView, chatButton, chatLayout,
                    gridButton, groupButton, infoButton, meetingGridLayout, meetingGroupLayout,
                    meetingInfoLayout, speakerViewButton, speakerViewLayout);
        }
        // Example: if chat_layout is missing, chat_button has already resolved, the break leaves
        // id as R.id.chat_layout, and the message names chat_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Reached only from bind after every lookup succeeded, so none of the final fields is ever
     * null.
     */
    private ChimeMeetingTopControlsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton chatButton, @NonNull FrameLayout chatLayout, @NonNull MaterialButton gridButton, @NonNull MaterialButton groupButton, @NonNull MaterialButton infoButton, @NonNull FrameLayout meetingGridLayout, @NonNull FrameLayout meetingGroupLayout, @NonNull FrameLayout meetingInfoLayout, @NonNull MaterialButton speakerViewButton, @NonNull FrameLayout speakerViewLayout) {
        this.rootView = rootView;
        this.chatButton = chatButton;
        this.chatLayout = chatLayout;
        this.gridButton = gridButton;
        this.groupButton = groupButton;
        this.infoButton = infoButton;
        this.meetingGridLayout = meetingGridLayout;
        this.meetingGroupLayout = meetingGroupLayout;
        this.meetingInfoLayout = meetingInfoLayout;
        this.speakerViewButton = speakerViewButton;
        this.speakerViewLayout = speakerViewLayout;
    }

    /**
     * Gives the LinearLayout root that bind was called with.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
