/*
 * Shows a bottom sheet of actions for the event history backup file and runs the one the user
 * taps. onCreateView fills a ListView with the history_backup_actions strings, each wrapped by
 * Util.getFontSpannableString, through BackupActionItemAdapter. A tap runs onItemClick and then
 * dismisses the sheet. onItemClick maps the row position to sharing, restoring or deleting the
 * file at GuiContext's backup path. A host may register a WidgetRefreshListener to learn whether a
 * delete succeeded; the listener is read only at the moment Delete is tapped, so it must be set
 * before then.
 */
package cz.dorvezo.forms.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.filestorage.FileStorageManager;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupActionFragment extends BottomSheetDialogFragment {

	// Positions of the actions in the history_backup_actions list
	public static final int ACTION_SHARE = 0;
	public static final int ACTION_RESTORE = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_CANCEL = 3;

	/**
	 * MIME type passed to Util.shareFile when the backup file is shared.
	 */
	public static final String MIME_TYPE = "text/plain";

	/**
	 * Optional; it stays null until setWidgetRefreshListener is called, and onItemClick skips the
	 * callback while it is null.
	 */
	private WidgetRefreshListener mWidgetRefreshListener;

	public interface WidgetRefreshListener {
		/**
		 * Receives the result of File.delete(): true only if the backup file was actually removed,
		 * and false if it was absent or could not be deleted.
		 */
		void refreshOnDelete(boolean isDeleted);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the bottom sheet theme; setStyle has to run in onCreate, before the dialog is
		// created, or it has no effect.
		setStyle(STYLE_NORMAL, R.style.HistoryBackupBottomSheetDialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The sheet's whole content is this one ListView; no layout file is inflated for it.
		final ListView view = new ListView(getActivity());
		view.setBackgroundColor(Theme.getColor("@toolbar_background"));
		view.setDividerHeight(0);
		view.setAdapter(getAdapter());
		// Every click, including Cancel or an unknown position, closes the sheet once the action
		// has run.
		view.setOnItemClickListener((parent, itemView, position, id) -> {
			onItemClick(parent, itemView, position, id);
			dismiss();
		});

		return view;
	}

	private BackupActionItemAdapter getAdapter() {
		// Rows follow the array order, so index i here is the position onItemClick receives and
		// must line up with the ACTION_* constants.
		String[] itemNameArray = AndroidUtil.getStringArray(R.array.history_backup_actions);
		List<SpannableString> itemNameList = new ArrayList<>();
		for (String item: itemNameArray) {
			itemNameList.add(Util.getFontSpannableString(item));
		}

		return new BackupActionItemAdapter(getActivity(), itemNameList);
	}

	/**
	 * OnItemClick function used to perform Share, Restore and Delete operation of BackUp file
	 * @param adapterView is the parent view where the item click event was performed
	 * @param view is the item view that was clicked
	 * @param position is the position of the item clicked
	 * @param id is the row id of the item clicked
	 */
	private void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

		// The path is read again on each click, so the file is resolved only when an action is
		// actually chosen.
		File backupFile = new File(GuiContext.instance().getEventHistoryBackupFilePath());
		switch (position) {
		// Share BackUp File
		case ACTION_SHARE:
			// The file goes through FileStorageManager.saveToCache, and the content Uri it returns
			// is what gets shared instead of the raw file path.
			Uri contentUri = FileStorageManager.get().saveToCache(backupFile, backupFile.getName());
			Util.shareFile(getActivity(), contentUri, getString(R.string.share_event_history),
					MIME_TYPE, getString(R.string.event_history_backup), null, null);
			break;

		// Restore event history from BackUp Restore file
		case ACTION_RESTORE:
			// restoreEventHistory reports success as a boolean; only on true is the non-cancelable
			// dialog shown, otherwise a long toast appears.
			if (GuiContext.instance().restoreEventHistory()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.success);
				builder.setPositiveButton(R.string.ok, (dialog, which) -> {
					dialog.dismiss();
					// Application.terminator runs only after the user presses OK, so the success
					// message is always seen first.
					Application.terminator.execute();
				});

				builder.setMessage(R.string.backup_restored_msg);
				final AlertDialog dialog = builder.create();
				// Not cancelable, so back or an outside tap cannot close the dialog and skip the
				// terminator step.
				dialog.setCancelable(false);
				ViewUtil.setDialogShowListener(dialog);
				dialog.show();
			} else {
				Toast.makeText(getContext(), R.string.unable_to_restore_history,
						Toast.LENGTH_LONG).show();
			}
			break;

		// Delete backup file operation
		case ACTION_DELETE:
			// delete() returns false rather than throwing when the file does not exist or cannot
			// be removed.
			boolean isDeleted = backupFile.delete();
			if (mWidgetRefreshListener != null) {
				mWidgetRefreshListener.refreshOnDelete(isDeleted);
			}
			break;

		// Do nothing and dismiss BottomSheetDialog on cancel action
		case ACTION_CANCEL:
		// Any position outside 0 to 2 also lands here and does nothing.
		default:
			break;
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns the delete callback off.
	 */
	public void setWidgetRefreshListener(WidgetRefreshListener listener) {
		mWidgetRefreshListener = listener;
	}

	// Adapter class used to inflate custom item views
	class BackupActionItemAdapter extends ArrayAdapter<SpannableString> {

		/**
		 * Context used to build the LayoutInflater for each new row.
		 */
		private Context mContext;

		public BackupActionItemAdapter(Context context, List<SpannableString> items) {
			// The layout id given to the superclass does not drive rendering, because getView and
			// getDropDownView are both overridden and inflate rows themselves.
			super(context, R.layout.history_backup_action_item, items);
			mContext = context;
		}

		@Override
		public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.history_backup_action_item, null);
				holder = new ViewHolder();
				holder.mItemView = convertView.findViewById(R.id.item_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mItemView.setText(getItem(position));
			return convertView;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// List rows and drop-down rows share one path, so both look the same.
			return this.getDropDownView(position, convertView, parent);
		}

		/**
		 * Caches the row's TextView with id item_view.
		 */
		class ViewHolder {
			TextView mItemView;
		}
	}

}
