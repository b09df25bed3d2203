/*
 * Gives typed access to the history screen's layout: a FrameLayout root holding a HistoryListView,
 * a TextView named empty and a floating action button. inflate creates the tree and passes it to
 * bind. bind resolves the three children by id in order and raises NullPointerException naming the
 * first missing one, so a returned binding never holds null views.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.history.HistoryListView;

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FloatingActionButton fabToStartHistory;

  @NonNull
  public final HistoryListView list;

  private FragmentHistoryBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
      @NonNull FloatingActionButton fabToStartHistory, @NonNull HistoryListView list) {
    this.rootView = rootView;
    this.empty = empty;
    this.fabToStartHistory = fabToStartHistory;
    this.list = list;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: there is no parent, so the root is created detached and without layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is empty, fab_to_start_history, list. The first null result breaks out with
    // id left at that view's id.
    missingId: {
      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fab_to_start_history;
      FloatingActionButton fabToStartHistory = rootView.findViewById(id);
      if (fabToStartHistory == null) {
        break missingId;
      }

      id = R.id.list;
      HistoryListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      return new FragmentHistoryBinding((FrameLayout) rootView, empty, fabToStartHistory, list);
    }
    // Resources.getResourceName yields the full package:type/name string for the id that failed,
    // and that string goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
