/*
 * Binds the meeting setup form: a LinearLayout root holding twenty-four child views, among them
 * buttons, checkboxes, a radio group with two radio buttons, and several paired label, layout and
 * ChimeEditText entries. Callers get the binding either from one of the inflate overloads or by
 * handing an already inflated root to bind. bind resolves every id under that root before the
 * private constructor runs, so all public fields are set once and none is null. The first id that
 * cannot be found, in alphabetical order, is reported through a NullPointerException carrying its
 * resource name. Callers read and wire the fields afterwards.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.ChimeDualButton;
import cz.dorvezo.softphone.chime.widget.ChimeEditText;

/**
 * A view binding for the {@link R.layout#chime_meeting_setup} layout.
 */
public final class ChimeMeetingSetupBinding implements ViewBinding {
    /**
     * Returned by getRoot. The cast in bind means the layout's top element must be a LinearLayout,
     * or bind fails with ClassCastException before any binding exists.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final MaterialButton deleteButton;

    @NonNull
    public final ChimeDualButton dualButtonView;

    @NonNull
    public final AppCompatCheckBox enableHistoryCheckbox;

    @NonNull
    public final TextView enableHistoryInfoView;

    @NonNull
    public final TextView expiryDate;

    @NonNull
    public final LinearLayout expiryDateLayout;

    @NonNull
    public final ChimeEditText expiryDateView;

    @NonNull
    public final TextView hostRegion;

    @NonNull
    public final ChimeEditText hostRegionView;

    @NonNull
    public final TextView infoView;

    @NonNull
    public final TextView infoViewPassword;

    @NonNull
    public final TextView meetingIdView;

    @NonNull
    public final AppCompatCheckBox moderatorCheckbox;

    @NonNull
    public final RadioGroup passwordChoiceRadioGroup;

    @NonNull
    public final LinearLayout publicView;

    @NonNull
    public final RadioButton requiredAllRadioButton;

    @NonNull
    public final RadioButton requiredGuestsRadioButton;

    @NonNull
    public final MaterialButton resetPasswordButton;

    @NonNull
    public final TextView roomName;

    @NonNull
    public final ChimeEditText roomNameView;

    @NonNull
    public final TextView securityPassword;

    @NonNull
    public final LinearLayout securityPasswordLayout;

    @NonNull
    public final ChimeEditText securityPasswordView;

    /**
     * Same as the three-argument form with a null parent and no attaching. The returned root has
     * no layout params from a container until some caller adds it.
     */
    public static ChimeMeetingSetupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeMeetingSetupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the form root and not the parent; bind
        // needs that root as its search scope. The parent, when given, only shapes layout params,
        // and addView attaches the root on request.
        View root = inflater.inflate(R.layout.chime_meeting_setup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeMeetingSetupBinding bind(@NonNull View rootView) {
        int id;
        // Each of the twenty-four lookups either stores its view or breaks to the throw below. Ids
        // are tried in alphabetical order, so if both expiry_date_view and room_name_view were
        // absent, only expiry_date_view would be named.
        missingId:
        {
            id = R.id.cancel_button;
            // findViewById searches rootView and all its descendants. If two views share an id,
            // whichever the search reaches first is the one bound. Id values are shared across
            // layouts, but the search is scoped to this root, so names reused elsewhere do not
            // clash.
            ImageView cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.delete_button;
            // The typed local variable narrows the generic result of findViewById. A view with
            // this id that is not a MaterialButton raises ClassCastException here rather than the
            // missing-view exception; the same holds for every lookup below.
            MaterialButton deleteButton = rootView.findViewById(id);
            if (deleteButton == null) {
                break missingId;
            }
            id = R.id.dual_button_view;
            ChimeDualButton dualButtonView = rootView.findViewById(id);
            if (dualButtonView == null) {
                break missingId;
            }
            id = R.id.enable_history_checkbox;
            AppCompatCheckBox enableHistoryCheckbox = rootView.findViewById(id);
            if (enableHistoryCheckbox == null) {
                break missingId;
            }
            id = R.id.enable_history_info_view;
            TextView enableHistoryInfoView = rootView.findViewById(id);
            if (enableHistoryInfoView == null) {
                break missingId;
            }
            id = R.id.expiry_date;
            // expiry_date, expiry_date_layout and expiry_date_view are looked up independently,
            // each anywhere under the root. Nesting them differently in the layout does not change
            // binding, as long as each id exists once.
            TextView expiryDate = rootView.findViewById(id);
            if (expiryDate == null) {
                break missingId;
            }
            id = R.id.expiry_date_layout;
            LinearLayout expiryDateLayout = rootView.findViewById(id);
            if (expiryDateLayout == null) {
                break missingId;
            }
            id = R.id.expiry_date_view;
            ChimeEditText expiryDateView = rootView.findViewById(id);
            if (expiryDateView == null) {
                break missingId;
            }
            id = R.id.host_region;
            TextView hostRegion = rootView.findViewById(id);
            if (hostRegion == null) {
                break missingId;
            }
            id = R.id.host_region_view;
            ChimeEditText hostRegionView = rootView.findViewById(id);
            if (hostRegionView == null) {
                break missingId;
            }
            id = R.id.info_view;
            TextView infoView = rootView.findViewById(id);
            if (infoView == null) {
                break missingId;
            }
            id = R.id.info_view_password;
            TextView infoViewPassword = rootView.findViewById(id);
            if (infoViewPassword == null) {
                break missingId;
            }
            id = R.id.meeting_id_view;
            TextView meetingIdView = rootView.findViewById(id);
            if (meetingIdView == null) {
                break missingId;
            }
            id = R.id.moderator_checkbox;
            AppCompatCheckBox moderatorCheckbox = rootView.findViewById(id);
            if (moderatorCheckbox == null) {
                break missingId;
            }
            id = R.id.password_choice_radio_group;
            // The radio group and its two radio buttons are bound as separate fields. Their
            // membership in the group comes from the layout, not from this code.
            RadioGroup passwordChoiceRadioGroup = rootView.findViewById(id);
            if (passwordChoiceRadioGroup == null) {
                break missingId;
            }
            id = R.id.public_view;
            LinearLayout publicView = rootView.findViewById(id);
            if (publicView == null) {
                break missingId;
            }
            id = R.id.required_all_radio_button;
            RadioButton requiredAllRadioButton = rootView.findViewById(id);
            if (requiredAllRadioButton == null) {
                break missingId;
            }
            id = R.id.required_guests_radio_button;
            RadioButton requiredGuestsRadioButton = rootView.findViewById(id);
            if (requiredGuestsRadioButton == null) {
                break missingId;
            }
            id = R.id.reset_password_button;
            MaterialButton resetPasswordButton = rootView.findViewById(id);
            if (resetPasswordButton == null) {
                break missingId;
            }
            id = R.id.room_name;
            TextView roomName = rootView.findViewById(id);
            if (roomName == null) {
                break missingId;
            }
            id = R.id.room_name_view;
            ChimeEditText roomNameView = rootView.findViewById(id);
            if (roomNameView == null) {
                break missingId;
            }
            id = R.id.security_password;
            TextView securityPassword = rootView.findViewById(id);
            if (securityPassword == null) {
                break missingId;
            }
            id = R.id.security_password_layout;
            LinearLayout securityPasswordLayout = rootView.findViewById(id);
            if (securityPasswordLayout == null) {
                break missingId;
            }
            id = R.id.security_password_view;
            ChimeEditText securityPasswordView = rootView.findViewById(id);
            if (securityPasswordView == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order exactly. Many share
            // TextView, ChimeEditText or LinearLayout, so swapping two of the same type compiles
            // yet wires the wrong fields.
            return new ChimeMeetingSetupBinding((LinearLayout) rootView, cancelButton, deleteButton,
                    dualButtonView, enableHistoryCheckbox, enableHistoryInfoView, expiryDate,
                    expiryDateLayout, expiryDateView, hostRegion, hostRegionView, infoView,
                    infoViewPassword, meetingIdView, moderatorCheckbox, passwordChoiceRadioGroup,
                    publicView, requiredAllRadioButton, requiredGuestsRadioButton,
                    resetPasswordButton, roomName, roomNameView, securityPassword,
                    securityPasswordLayout, securityPasswordView);
        }
        // id holds the lookup that returned null, so getResourceName turns it into a readable name
        // of the form package:id/entry for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null. The fields are final and are never reassigned after these stores.
     */
    private ChimeMeetingSetupBinding(@NonNull LinearLayout rootView, @NonNull ImageView cancelButton, @NonNull MaterialButton deleteButton, @NonNull ChimeDualButton dualButtonView, @NonNull AppCompatCheckBox enableHistoryCheckbox, @NonNull TextView enableHistoryInfoView, @NonNull TextView expiryDate, @NonNull LinearLayout expiryDateLayout, @NonNull ChimeEditText expiryDateView, @NonNull TextView hostRegion, @NonNull ChimeEditText hostRegionView, @NonNull TextView infoView, @NonNull TextView infoViewPassword, @NonNull TextView meetingIdView, @NonNull AppCompatCheckBox moderatorCheckbox, @NonNull RadioGroup passwordChoiceRadioGroup, @NonNull LinearLayout publicView, @NonNull RadioButton requiredAllRadioButton, @NonNull RadioButton requiredGuestsRadioButton, @NonNull MaterialButton resetPasswordButton, @NonNull TextView roomName, @NonNull ChimeEditText roomNameView, @NonNull TextView securityPassword, @NonNull LinearLayout securityPasswordLayout, @NonNull ChimeEditText securityPasswordView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
        this.dualButtonView = dualButtonView;
        this.enableHistoryCheckbox = enableHistoryCheckbox;
        this.enableHistoryInfoView = enableHistoryInfoView;
        this.expiryDate = expiryDate;
        this.expiryDateLayout = expiryDateLayout;
        this.expiryDateView = expiryDateView;
        this.hostRegion = hostRegion;
        this.hostRegionView = hostRegionView;
        this.infoView = infoView;
        this.infoViewPassword = infoViewPassword;
        this.meetingIdView = meetingIdView;
        this.moderatorCheckbox = moderatorCheckbox;
        this.passwordChoiceRadioGroup = passwordChoiceRadioGroup;
        this.publicView = publicView;
        this.requiredAllRadioButton = requiredAllRadioButton;
        this.requiredGuestsRadioButton = requiredGuestsRadioButton;
        this.resetPasswordButton = resetPasswordButton;
        this.roomName = roomName;
        this.roomNameView = roomNameView;
        this.securityPassword = securityPassword;
        this.securityPasswordLayout = securityPasswordLayout;
        this.securityPasswordView = securityPasswordView;
    }

    /**
     * Returns the root passed to bind, typed as LinearLayout because of the cast there.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
