/*
 * Binds the recordings layout, which exposes only its RelativeLayout root, with no child fields.
 * inflate creates the root and passes it to bind, which checks it and wraps it.
 */
package cz.dorvezo.gui.softphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cz.dorvezo.gui.softphone.R;

/**
 * A view binding for the {@link R.layout#chime_recordings} layout.
 */
public final class ChimeRecordingsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    public static ChimeRecordingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChimeRecordingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chime_recordings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChimeRecordingsBinding bind(@NonNull View rootView) {
        // No child lookup runs here, so this explicit check is what stops a null root. A null
        // would pass through the cast unchanged and produce a binding whose getRoot returns null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any non-null View is accepted as long as it is a RelativeLayout. Otherwise the cast
        // throws ClassCastException.
        return new ChimeRecordingsBinding((RelativeLayout) rootView);
    }

    private ChimeRecordingsBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
