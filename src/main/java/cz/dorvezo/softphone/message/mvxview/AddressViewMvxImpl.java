/*
 * Recipient picker for a new message: typed text and chosen contacts become address bubbles in an
 * AddressLayout, and a contact list below is filled by debounced searches. Two lists run in
 * parallel with the bubbles: canonical addresses, exposed as live data to listeners, and display
 * names. Entry i of both lists matches layout child i + 1. Adding an address that is already
 * present removes it instead. Deleting takes two steps, from either the delete button or the soft
 * Delete key: the first press highlights the last bubble, and the next one focuses or removes it.
 * An optional contact-source filter re-runs the current search when it changes.
 */
package cz.dorvezo.softphone.message.mvxview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx;
import cz.dorvezo.contact.Contact;
import cz.dorvezo.contact.ContactFilter;
import cz.dorvezo.contact.ContactFilterHelper;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.contacts.ContactId;
import cz.dorvezo.libsoftphone.data.ResolvedPeerAddress;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.softphone.contact.ContactAdapter;
import cz.dorvezo.softphone.contact.ContactListView;
import cz.dorvezo.softphone.contact.ContactLoader;
import cz.dorvezo.softphone.contact.PhoneNumberAdapter;
import cz.dorvezo.softphone.graphics.drawable.AvatarDrawable;
import cz.dorvezo.softphone.graphics.drawable.DrawableUtil;
import cz.dorvezo.softphone.message.AddressEditText;
import cz.dorvezo.softphone.message.AddressLayout;
import cz.dorvezo.softphone.util.InternalLiveData;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.softphone.widget.FloatActionButton;
import cz.dorvezo.softphone.widget.ImageButton;
import cz.dorvezo.util.Units;
import cz.dorvezo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressViewMvxImpl extends BaseObservableViewMvx<AddressViewMvx.Listener> implements AddressViewMvx, ContactAdapter.OnContactClicked {
    private static final Log LOG = new Log(AddressViewMvxImpl.class);

    /**
     * Passed as the result limit to every contact search started from this view.
     */
    private static final int SEARCH_LIMIT = 50;

    private final View mAddressContainerView;
    private ContactAdapter mAdapter;
    private ContactListView mContactList;

    private ImageLoader mImageLoader;
    private ContactLoader mContactLoader;
    private InputMethodManager mInputMethodManager;

    /**
     * Canonical addresses in the order they were added. Each change goes through updateValue, so
     * observers see every add and remove.
     */
    private InternalLiveData<List<String>> mListCanonical;
    /**
     * Display names kept index-for-index with mListCanonical. getRecipients joins them for
     * showing.
     */
    private List<String> mListHumanReadable;
    private AddressLayout mAddressLayout;

    /**
     * Counts consecutive delete presses while the input is empty: 0 means nothing is highlighted,
     * 1 means the last bubble is highlighted, and 2 or more means it is focused or about to be
     * removed.
     */
    private int mDelCount;
    /**
     * Normal bubble background. handleDelKey uses a separate color to mark the bubble the next
     * delete will remove.
     */
    private int mColor;

    private LayoutInflater mInflater;
    private AddressEditText mAddressInput;
    private ImageButton mBackButton;
    private FloatActionButton mDeleteButton;
    private TextView mContactFilter;
    private TextView mRecipientsView;

    public static final String RECIPIENT_SEPARATE_SHOW = ", ";

    private Runnable mSearchRunnable;

    public AddressViewMvxImpl(Context context, Lifecycle lifecycle, ViewGroup view, ContactLoader contactLoader, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(R.layout.address_layout, view);
        setRootView(root);

        mContactLoader = contactLoader;
        mAdapter = new ContactAdapter(context, lifecycle, imageLoader, mContactLoader);
        mAdapter.setShowActions(false);
        mAdapter.setOnContactClicked(this);

        mImageLoader = imageLoader;

        // Each batch of search results the loader reports triggers a refresh of the contact list.
        mContactLoader.setListener(mAdapter::notifyDataSetChanged);

        mListCanonical = new InternalLiveData<>(new ArrayList<>());
        mListHumanReadable = new ArrayList<>();

        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mBackButton = findViewById(R.id.back_btn);
        mDeleteButton = findViewById(R.id.delete_btn);
        mAddressInput = findViewById(R.id.address_input);
        mAddressContainerView = findViewById(R.id.address_container);
        mAddressLayout = findViewById(R.id.addressbar);
        mContactList = findViewById(R.id.contactListView);
        mRecipientsView = findViewById(R.id.address_text);
        mContactFilter = findViewById(R.id.button_contact_filter);

        mContactList.setAdapter(mAdapter);
        mColor = getColor(R.color.address_bubble_bg);
        int pressedColor = getColor(R.color.call_action_button_pressed_bg);

        mBackButton.setBackgroundRippleColor(pressedColor, GradientDrawable.OVAL);
        mBackButton.setIconDrawable(DrawableUtil.getRtlMirroredDrawable(getDrawable(R.drawable.ic_arrow_back_24dp)));
        mDeleteButton.setBackgroundRippleColor(pressedColor, GradientDrawable.OVAL);
        mDeleteButton.setIconDrawable(getDrawable(R.drawable.ic_close_24dp));

        mBackButton.setOnClickListener(mBackClickListener);
        mDeleteButton.setOnClickListener(mDeleteKeyClickListener);

        mRecipientsView.setOnClickListener(v -> showRecipientsInBubble());

        // Losing focus commits whatever is left in the field: each ", "-separated piece becomes a
        // recipient, then the field is cleared.
        mAddressInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String in = getInputAddress();
                if (!TextUtils.isEmpty(in)) {
                    String[] addressesList = in.split(RECIPIENT_SEPARATE_SHOW);
                    for (String address : addressesList) {
                        addNumberToRecipientsList(address, null);
                    }
                    mAddressInput.setText("");
                }
            } else {
                // Posting the keyboard request runs it after the focus change has finished, so
                // showSoftInput is called on the view that now has focus.
                mAddressInput.post(() -> mInputMethodManager.showSoftInput(mAddressInput, InputMethodManager.SHOW_IMPLICIT));
            }
        });

        mAddressInput.requestFocus();
        mAddressInput.setOnSoftKeyListener(event -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                handleDelKey();
            }
        });

        mAddressInput.addTextChangedListener(new TextWatcher() {
            String mLastQuery = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the pending search on every edit means only the last change within
                // 200 ms starts a search.
                AndroidUtil.handler.removeCallbacks(mSearchRunnable);

                String query = s.toString();
                // Typing ", " ends the current address. Each address before the last separator is
                // added as a recipient, and the text after it stays in the field.
                int index = query.lastIndexOf(RECIPIENT_SEPARATE_SHOW);
                if (index == -1) { // No more addresses
                    // Unchanged text starts no new search, so edits that leave the query equal to
                    // the last one don't search again.
                    if (!query.equals(mLastQuery)) {
                        mSearchRunnable = () -> {
                            mContactLoader.searchContacts(query, SEARCH_LIMIT);
                        };

                        AndroidUtil.handler.postDelayed(mSearchRunnable, 200);
                    }
                } else {
                    // For "alice, bob, ca" the last separator is at index 10, so "alice" and "bob"
                    // are added and "ca" stays. The delete below fires this watcher again with
                    // "ca", which then schedules a search.
                    for (String address : s.toString().substring(0, index).split(RECIPIENT_SEPARATE_SHOW)) {
                        if (!TextUtils.isEmpty(address)) {
                            addNumberToRecipientsList(address, null);
                        }
                    }
                    s.delete(0, index + RECIPIENT_SEPARATE_SHOW.length());
                }
                mLastQuery = query;
                mAddressInput.requestLayout();
            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAddressContainerView.getLayoutParams();

        ContactFilter contactFilter = ContactFilterHelper.getCurrentContactFilter();
        // The filter button is shown only when contacts come from more than one source. The
        // address container is then placed below it. Otherwise the back button is centred
        // vertically and the container sits at its end.
        if (ContactFilterHelper.isMultipleContactSources()) {
            mContactFilter.setVisibility(View.VISIBLE);
            mContactFilter.setText(contactFilter.getLabel());
            params.addRule(RelativeLayout.BELOW, R.id.button_contact_filter);
            mContactFilter.setOnClickListener(v -> {
                if (!ContactFilterHelper.isMultipleContactSources()) {
                    return;
                }
                PopupMenu contactsPopupMenu = new PopupMenu(getContext(), v);
                ContactFilterHelper.populateMenu(contactsPopupMenu.getMenu());
                ViewUtil.API.applyFontToMenu(contactsPopupMenu.getMenu(), true);
                contactsPopupMenu.setOnMenuItemClickListener(item -> {
                    // After a new source is picked, the current text is searched again at once,
                    // without the 200 ms delay used for typing.
                    mContactLoader.setGuiFilter(ContactFilterHelper.filterFromMenuItemId(item.getItemId()));
                    String query = mAddressInput.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        mContactLoader.searchContacts(query, SEARCH_LIMIT);
                    }
                    mContactFilter.setText(item.toString());
                    return true;
                });
                contactsPopupMenu.show();
            });
        } else {
            RelativeLayout.LayoutParams orig = (RelativeLayout.LayoutParams) mBackButton.getLayoutParams();
            orig.addRule(RelativeLayout.CENTER_VERTICAL);
            mBackButton.setLayoutParams(orig);
            params.addRule(RelativeLayout.END_OF, R.id.back_btn);
            mContactFilter.setVisibility(View.GONE);
        }
        mAddressContainerView.setLayoutParams(params);
    }

    /**
     * The bubble's tag holds the canonical address, which the delete button reads back. The avatar
     * loads asynchronously, and only when a contact id is known.
     */
    private View createRecipientsBubble(ContactId contactId, String displayName, String path, int contactHashcode) {
        View bubble = mInflater.inflate(R.layout.address_bubble, null);
        TextView tv = bubble.findViewById(R.id.name_view);
        ImageView photoView = bubble.findViewById(R.id.photo_view);
        bubble.setBackground(DrawableUtil.getRoundRect(mColor, Units.dp(15)));
        if (contactId != null) {
            mImageLoader.loadContactAvatar(contactId, false, (bitmap) -> {
                Drawable icon = AvatarDrawable.getDrawableFromBitmap(bitmap, displayName, path);
                photoView.setImageDrawable(icon);
            });
        }
        tv.setText(displayName);
        bubble.setTag(path);
        // Delete is consumed even when the bubble is not focused. Only a focused bubble is
        // removed, and its layout index minus one gives its position in the lists.
        bubble.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (v.isFocused()) {
                    int index = mAddressLayout.indexOfChild(v);
                    removeChild(index - 1, path);
                    mDelCount = 0;
                }
                return true;
            }
            return false;
        });
        bubble.setClickable(true);
        return bubble;
    }

    @Override
    public void addNumberToRecipientsList(String numberInput, Contact contact) {

        final String trimmed = numberInput.trim();
        // Input that is empty after trimming and stripping is ignored, so whitespace or
        // separator-only pieces add nothing.
        String address = Utils.stripNumber(trimmed, trimmed);

        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Matching a StreamParty against the raw input supplies a contact id for the avatar and,
        // when found, a display name that replaces the typed text.
        final StreamParty streamParty = new StreamParty();
        streamParty.setCurrentTransportUri(numberInput);
        streamParty.match(null);
        if (!TextUtils.isEmpty(streamParty.displayName)) {
            numberInput = streamParty.displayName;
        }

        // The resolved address is closed when the block ends, so everything that needs it is done
        // inside the block.
        try (ResolvedPeerAddress resolvedAddress = new ResolvedPeerAddress(address)) {
            final String canonical = resolvedAddress.get();

            // Adding an address that is already a recipient toggles it off: its list entry and
            // bubble are removed, and listeners are not notified.
            if (mListCanonical.getValue().contains(canonical)) {
                int childIndexToRemove = -1;
                for (int i = 0; i < mListCanonical.getValue().size(); i++) {
                    if (mListCanonical.getValue().get(i).equals(canonical)) {
                        childIndexToRemove = i;
                        break;
                    }
                }
                removeChild(childIndexToRemove, canonical);
                return;
            }

            // Display name priority: the contact's name, then the matched or typed text, and the
            // resolved human-readable form only when that text is empty.
            final String display = contact != null ? contact.getDisplayName() : TextUtils.isEmpty(numberInput) ? resolvedAddress.getHumanReadable() : numberInput;
            View child = createRecipientsBubble(streamParty.contactId, display, canonical, streamParty.hashCode());
            ContactId contactId = streamParty.contactId;
            mAddressLayout.addView(child);

            // More than one child means at least one bubble exists next to the leading child, so
            // the "to" hint is hidden.
            if (mAddressLayout.getChildCount() > 1) {
                mAddressInput.setHint("");
            }

            // Both lists are appended before listeners run, so getRecipientsList already contains
            // the new address when onAddressClicked fires.
            mListCanonical.updateValue((l) -> l.add(canonical));
            mListHumanReadable.add(display);
            for (Listener item : getListeners()) {
                item.onAddressClicked();
            }
        }
    }

    private void showRecipientsInBubble() {
        mAddressLayout.setVisibility(View.VISIBLE);
        mAddressInput.requestFocus();
        mRecipientsView.setVisibility(View.GONE);
        mContactList.setVisibility(View.VISIBLE);
    }

    private String getInputAddress() {
        return mAddressInput.getText().toString().trim();
    }

    /**
     * List index i maps to layout child i + 1. When only the leading child is left, no recipients
     * remain and the hint comes back.
     */
    private void removeChild(int index, String path) {
        mListCanonical.updateValue((l) -> {
            String removed = l.remove(index);
        });
        mListHumanReadable.remove(index);
        mAddressLayout.removeView(mAddressLayout.getChildAt(index + 1));
        if (mAddressLayout.getChildCount() == 1) {
            mAddressInput.setHint(getString(R.string.lbl_to));
        }
    }

    /**
     * Acts only when the field is empty and at least one bubble exists; otherwise it returns
     * false. Trace: the first press highlights the last bubble and sets the count to 1. The second
     * press focuses it and sets the count to 2. The caller or the bubble's key listener then
     * removes it.
     */
    private boolean handleDelKey() {
        View child = mAddressLayout.getChildAt(mAddressLayout.getChildCount() - 1);
        if (TextUtils.isEmpty(getInputAddress()) && mAddressLayout.getChildCount() > 1) {
            if (mDelCount == 1 || child.hasFocus()) {
                child.requestFocus();
            } else {
                child.setBackground(DrawableUtil.getRoundRect(getColor(R.color.address_bubble_del_bg), Units.dp(15)));
            }
            mDelCount++;
            return true;
        }
        return false;
    }

    View.OnClickListener mBackClickListener = (view) -> {
        for (AddressViewMvx.Listener item : getListeners()) {
            item.onBackClick();
        }
    };

    View.OnClickListener mDeleteKeyClickListener = view -> {
        // With text in the field, the button clears all of it. With the field empty, a bubble is
        // removed only on the second press, when the count is above 1.
        if (!handleDelKey()) {
            mAddressInput.setText("");
        } else {
            if (mDelCount > 1) {
                View child = mAddressLayout.getChildAt(mAddressLayout.getChildCount() - 1);
                String path = (String) child.getTag();
                int index = mAddressLayout.indexOfChild(child);
                removeChild(index - 1, path);
                mDelCount = 0;
            }
        }
    };

    /**
     * Joins display names with ", " and removes the trailing separator: ["Ann", "Bob"] gives "Ann,
     * Bob", and an empty list gives "".
     */
    private String getRecipients() {
        StringBuilder builder = new StringBuilder();

        for (String recipient : mListHumanReadable) {
            builder.append(recipient).append(", ");
        }

        if (builder.length() > 2) {
            builder.delete(builder.length() - 2, builder.length());
        }

        return builder.toString();
    }

    @Override
    public InternalLiveData<List<String>> getRecipientsList() { return mListCanonical; }

    /**
     * Replaces only the canonical list; the display names and bubbles stay as they are.
     */
    public void setRecipientsList(List<String> numbers) {
        mListCanonical.setValue(numbers);
    }

    /**
     * This method will setup id of element that will be focused on down key event
     */
    public void setNextFocusDown(int id) {
        mAddressInput.setNextFocusDownId(id);
    }

    @Override
    public void onContactClicked(Contact contact, ContactAdapter.ClickType clickType) {
        // A contact with no phone numbers cannot become a recipient, so the click is ignored.
        if (contact.getPhones() == null || contact.getPhones().size() == 0) {
            return;
        }

        // More than one number opens a chooser dialog. A single number is added at once, and the
        // search text is cleared and the field refocused.
        if (contact.getPhones().size() > 1) {
            displayContactListDialog(contact);
        } else {
            addNumberToRecipientsList(contact.getPhones().get(0).uri, contact);
            mAddressInput.setText("");
            mAddressInput.requestFocus();
        }
    }

    private void displayContactListDialog(Contact contact) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            LOG.warning("Don't have activity context!");
        }

        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = mInflater.inflate(R.layout.contact_select, null);
        builder.setView(root);

        ListView listView = root.findViewById(R.id.phone_list);
        TextView contactName = root.findViewById(R.id.contact_name);
        contactName.setText(contact.getDisplayName());
        PhoneNumberAdapter phoneAdapter = new PhoneNumberAdapter(activity, contact);
        listView.setAdapter(phoneAdapter);
        AlertDialog alertDialog = builder.create();
        // Picking a number adds it with the contact, so the bubble shows the contact's name. The
        // search text is then cleared and the dialog closed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            addNumberToRecipientsList(contact.getPhones().get(position).uri, contact);
            mAddressInput.setText("");
            mAddressInput.requestFocus();
            alertDialog.dismiss();
        });

        ViewUtil.setDialogShowListener(alertDialog);
        alertDialog.show();
    }

    public void onDestroy() {  }
}
