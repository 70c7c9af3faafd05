/*
 * Base class for adapters with editable profile fields. A shared TextWatcher validates
 * currentEditingTextView after each change. When that field is tagged with a HelperElement for a
 * credit card number, the card type is derived from the text and written to the ".Type" leaf of
 * the same group in ProfileStore. The subclass's updateCreditCardView is then called to refresh
 * the display. Subclasses must keep currentEditingTextView pointing at the field being edited and
 * tag fields with their HelperElement. The class also builds a non-cancelable dialog that hands an
 * element to manual entry.
 */
package com.quatalor.browsersdk.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.core.validator.CreditcardTypeValidator;
import com.quatalor.profile.adapter.HelperElement;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;

/**
 * Fillr base adapter
 */
public abstract class FillrBaseAdapter {
    /**
     * The watcher validates this field, not the view that fired the event. It is null until a
     * subclass sets it, and while null validation does nothing.
     */
    protected AppCompatEditText currentEditingTextView = null;
    protected OnTextChangeListener textChangeListener = null;
    protected Context mContext = null;
    protected TextWatcher textValidation = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable newCreditcardNumber) {
            // Runs after every edit, so the stored card type follows each keystroke.
            validateEditText(currentEditingTextView, newCreditcardNumber);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    };

    /**
     * Check if the creditcard number is a valid one before storing its type
     */
    private void checkNumValidity(final EditText textField, final HelperElement holderElement, final String newCreditcardNumber) {
        // Text of 1 to 19 characters is stored only if every character is a digit, so "4111a"
        // stores nothing. Empty text, or text of 20 or more characters, is stored without the
        // digit check.
        if (newCreditcardNumber != null && newCreditcardNumber.length() > 0 && newCreditcardNumber.length() < 20) {
            // Regex that only matches number
            String pattern = "^[0-9]+$";
            if (newCreditcardNumber.matches(pattern)) {
                storeCreditCardType(textField, holderElement, newCreditcardNumber);
            }
        } else {
            storeCreditCardType(textField, holderElement, newCreditcardNumber);
        }
    }

    /**
     * check if the current element is a creditcard number
     */
    private boolean creditCardNumber(HelperElement holderElement) {
        // A null holder or null element counts as not a card number.
        if (holderElement != null) {
            Element element = holderElement.getElement();
            if (element != null) {
                return element.isCreditcardNumber();
            }
        }
        return false;
    }

    public AlertDialog createBadConnectivityDuringAddressLookupDialog(Context context,
                                      final Element childElement,
                                      final FillrBaseUIEventListener hostingFragment) {
        final AlertDialog fillrAlertDialog;
        // The dialog is built but not shown; the caller shows it. Because it cannot be cancelled,
        // OK is the only way to dismiss it, and OK calls onManualEntry with the element when a
        // listener is present.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.fillr_lost_internet_during_google_address_lookup)
                .setPositiveButton(R.string.fillr_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (hostingFragment != null) {
                            hostingFragment.onManualEntry(childElement);
                        }
                    }
                }).setCancelable(false);
        fillrAlertDialog = builder.create();
        return fillrAlertDialog;
    }

    /**
     * Update the creditcard type to the creditcard type element.
     */
    private void storeCreditCardType(final EditText textField, final HelperElement holderElement, final String newCreditcardNumber) {
        // find the creditcard type element
        Context context = textField.getContext();
        // If the group has no ".Type" leaf, nothing is stored and the view is not refreshed. A
        // null type is written as "", which clears any earlier type.
        String creditcardType = CreditcardTypeValidator.getCreditcardType(newCreditcardNumber);
        Element typeElement = Element.findLeafElementWithSuffix(holderElement.getGroupElement(), ".Type");
        if (typeElement != null) {
            ProfileStore profileStore = ProfileStore_.getInstance_(context);
            profileStore.setData(typeElement.getPathKey(), creditcardType == null ? "" : creditcardType);
            // setData alone does not save; store() persists the change before the view is
            // refreshed.
            profileStore.store();
            updateCreditCardView(holderElement.getGroupPos(), -1, newCreditcardNumber);
        }
    }

    public void setTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Called with the group position, -1 for the child position, and the raw text as typed.
     */
    abstract public void updateCreditCardView(int groupPosition, int childPosition, String creditCardNumber);

    /**
     * Run validation after the text changed
     */
    protected void validateEditText(final EditText textField, final Editable newEditableText) {
        // Only fields whose tag is a HelperElement for a credit card number are checked; other
        // fields are ignored.
        if (textField != null && textField.getTag() instanceof HelperElement) {
            HelperElement holderElement = (HelperElement) textField.getTag();
            if (creditCardNumber(holderElement)) {
                checkNumValidity(textField, holderElement, newEditableText.toString());
            }
        }
    }

    /**
     * Implemented by the owner to learn when the user starts and stops editing; it is registered
     * through setTextChangeListener.
     */
    public interface OnTextChangeListener {
        void onUserEditingStarted();

        void onUserEditingFinished();
    }
}
