/*
 * Binds chime_meetings: the title, the swipe-to-refresh container and the meetings RecyclerView
 * under a LinearLayout root. inflate builds the tree and optionally attaches it. bind then checks
 * the three ids in order and throws, naming the first missing one, so a caller never gets a
 * binding with null fields.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * View binding for chime_meetings, the layout of the meetings and history lists.
 */
public final class ChimeMeetingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView meetingsView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView titleView;

  private ChimeMeetingsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView meetingsView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.meetingsView = meetingsView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeMeetingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.chime_meetings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeMeetingsBinding bind(@NonNull View rootView) {
    // Set before each lookup so that it names the missing view when a break reaches the throw.
    int id;
    // Success returns from inside the block, so reaching its end is only possible through a failed
    // lookup.
    missingId: {
      id = R.id.meetings_view;
      RecyclerView meetingsView = rootView.findViewById(id);
      if (meetingsView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      // The root type must be LinearLayout; a layout with any other root fails this cast.
      return new ChimeMeetingsBinding((LinearLayout) rootView, meetingsView, swipeRefreshLayout,
          titleView);
    }
    // For example, a layout without title_view ends here with id holding R.id.title_view, and the
    // message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
