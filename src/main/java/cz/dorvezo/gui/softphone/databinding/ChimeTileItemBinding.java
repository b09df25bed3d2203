/*
 * Holds typed references to the views of one meeting tile from the chime_tile_item layout: a card,
 * a video render surface, a fallback default tile, the attendee name, a microphone icon and an
 * active-state highlight. Callers get an instance from inflate, which builds the view tree and
 * hands it to bind, or from bind directly on an existing view. bind looks up each child by id in a
 * fixed order and fails on the first missing id, so a returned instance has every field set.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.TextureRenderView;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.chime.widget.DefaultItemTile;

public final class ChimeTileItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout activeStateHighlight;

  @NonNull
  public final TextView attendeeNameView;

  @NonNull
  public final DefaultItemTile defaultTileView;

  @NonNull
  public final ImageView micView;

  /**
   * Same object as rootView: the root view itself, not a child, is exposed under this name.
   */
  @NonNull
  public final ConstraintLayout tileContainerView;

  @NonNull
  public final CardView tileView;

  @NonNull
  public final TextureRenderView videoTileView;

  private ChimeTileItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout activeStateHighlight, @NonNull TextView attendeeNameView,
      @NonNull DefaultItemTile defaultTileView, @NonNull ImageView micView,
      @NonNull ConstraintLayout tileContainerView, @NonNull CardView tileView,
      @NonNull TextureRenderView videoTileView) {
    this.rootView = rootView;
    this.activeStateHighlight = activeStateHighlight;
    this.attendeeNameView = attendeeNameView;
    this.defaultTileView = defaultTileView;
    this.micView = micView;
    this.tileContainerView = tileContainerView;
    this.tileView = tileView;
    this.videoTileView = videoTileView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChimeTileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChimeTileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent and leaves the attach to the line below. parent must be non-null when attachToParent
    // is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.chime_tile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChimeTileItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below, with id
    // still holding the id that was being searched for.
    missingId: {
      id = R.id.active_state_highlight;
      FrameLayout activeStateHighlight = rootView.findViewById(id);
      if (activeStateHighlight == null) {
        break missingId;
      }

      id = R.id.attendee_name_view;
      TextView attendeeNameView = rootView.findViewById(id);
      if (attendeeNameView == null) {
        break missingId;
      }

      id = R.id.default_tile_view;
      DefaultItemTile defaultTileView = rootView.findViewById(id);
      if (defaultTileView == null) {
        break missingId;
      }

      id = R.id.mic_view;
      ImageView micView = rootView.findViewById(id);
      if (micView == null) {
        break missingId;
      }

      // No lookup here: the root itself is the tile container, and the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout tileContainerView = (ConstraintLayout) rootView;

      id = R.id.tile_view;
      CardView tileView = rootView.findViewById(id);
      if (tileView == null) {
        break missingId;
      }

      id = R.id.video_tile_view;
      TextureRenderView videoTileView = rootView.findViewById(id);
      if (videoTileView == null) {
        break missingId;
      }

      return new ChimeTileItemBinding((ConstraintLayout) rootView, activeStateHighlight,
          attendeeNameView, defaultTileView, micView, tileContainerView, tileView, videoTileView);
    }
    // Reached only on a break. id names the view that was not found and is turned into its full
    // resource name for the message, so a missing mic view reports the mic view's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
