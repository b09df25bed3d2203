package cz.dorvezo.softphone.message.mvxview;

import cz.dorvezo.common.viewmvx.ObservableViewMvx;
import cz.dorvezo.contact.Contact;
import cz.dorvezo.softphone.util.InternalLiveData;

import java.util.List;

public interface AddressViewMvx extends ObservableViewMvx<AddressViewMvx.Listener> {
    interface Listener {
        /**
         * Called every time an address is added to the recipients.
         * To get a list of all addresses use {@link AddressViewMvx#getRecipientsList()}.
         */
        void onAddressClicked();

        /**
         * Called every time user clicks on back button.
         */
        void onBackClick();
    }

    /**
     * @return list with addresses selected by user
     */
    InternalLiveData<List<String>> getRecipientsList();

    /**
     * Adding an address that is already in the list removes it instead, so each call toggles that
     * recipient.
     */
    void addNumberToRecipientsList(String uri, Contact contact);
}
