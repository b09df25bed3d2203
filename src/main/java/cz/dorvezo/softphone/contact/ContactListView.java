package cz.dorvezo.softphone.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of contacts that a {@link ContactAdapter} fills. */
public class ContactListView extends ListView {
	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
