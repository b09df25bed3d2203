/*
 * Binds one group row of the call history, from the history_item_group layout. Its RelativeLayout
 * root holds the call date and result texts, a group info layout, a group label and name, and
 * images for direction, recording and a detail icon. inflate builds the row and passes it to bind,
 * which finds eight children by id in a fixed order and takes the root itself as item. The first
 * missing child stops binding with a NullPointerException naming its resource; otherwise every
 * field of the result is set.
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
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

public final class HistoryItemGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView callDate;

  @NonNull
  public final TextView callResult;

  @NonNull
  public final ImageView directionIndicator;

  @NonNull
  public final LinearLayout groupInfo;

  @NonNull
  public final TextView groupLabel;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final ImageView icHistoryDetail;

  /**
   * The row's root view, the same object as rootView, published under the name item.
   */
  @NonNull
  public final RelativeLayout item;

  @NonNull
  public final ImageView recordingIndicator;

  private HistoryItemGroupBinding(@NonNull RelativeLayout rootView, @NonNull TextView callDate,
      @NonNull TextView callResult, @NonNull ImageView directionIndicator,
      @NonNull LinearLayout groupInfo, @NonNull TextView groupLabel, @NonNull TextView groupName,
      @NonNull ImageView icHistoryDetail, @NonNull RelativeLayout item,
      @NonNull ImageView recordingIndicator) {
    this.rootView = rootView;
    this.callDate = callDate;
    this.callResult = callResult;
    this.directionIndicator = directionIndicator;
    this.groupInfo = groupInfo;
    this.groupLabel = groupLabel;
    this.groupName = groupName;
    this.icHistoryDetail = icHistoryDetail;
    this.item = item;
    this.recordingIndicator = recordingIndicator;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the row without a parent, so layout params from a list or container are not applied
    // and the row is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemGroupBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block stands in for nested checks: each null result breaks out with id still set
    // to the id just searched for.
    missingId: {
      id = R.id.call_date;
      TextView callDate = rootView.findViewById(id);
      if (callDate == null) {
        break missingId;
      }

      id = R.id.call_result;
      TextView callResult = rootView.findViewById(id);
      if (callResult == null) {
        break missingId;
      }

      id = R.id.direction_indicator;
      ImageView directionIndicator = rootView.findViewById(id);
      if (directionIndicator == null) {
        break missingId;
      }

      id = R.id.group_info;
      LinearLayout groupInfo = rootView.findViewById(id);
      if (groupInfo == null) {
        break missingId;
      }

      id = R.id.group_label;
      TextView groupLabel = rootView.findViewById(id);
      if (groupLabel == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = rootView.findViewById(id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.ic_history_detail;
      ImageView icHistoryDetail = rootView.findViewById(id);
      if (icHistoryDetail == null) {
        break missingId;
      }

      // The root is used directly instead of being looked up. The cast throws ClassCastException
      // if the inflated root is not a RelativeLayout.
      RelativeLayout item = (RelativeLayout) rootView;

      // recording_indicator is checked after item, so a row missing it is reported only once all
      // earlier views have been found.
      id = R.id.recording_indicator;
      ImageView recordingIndicator = rootView.findViewById(id);
      if (recordingIndicator == null) {
        break missingId;
      }

      return new HistoryItemGroupBinding((RelativeLayout) rootView, callDate, callResult,
          directionIndicator, groupInfo, groupLabel, groupName, icHistoryDetail, item,
          recordingIndicator);
    }
    // Builds the exception text from the failed id's full resource name, so the message identifies
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
