/*
 * Shared helpers for the fill and profile adapters fill edit fields and labels from schema
 * elements and walk element trees to collect display values from ProfileStore. The constructor
 * gets the Schema and ProfileStore singletons for the context and wraps the store in a
 * ProfileManager; every method reads from these. A value is formatted as a locale date or masked,
 * paired with a card-type icon, and given hint and label colours that depend on the linked
 * FillViewAdapter. setAdapterReference must be called before fill-mode hints and colours can
 * apply. Without it the helpers use the profile style.
 */
package com.quatalor.browsersdk.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.FillrEnv;
import com.quatalor.core.R;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.validator.CreditcardTypeValidator;

import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.helper.ImageResourceLoader;
import net.nordedex.schema.Element;
import net.nordedex.schema.ElementType;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

/**
 * A helper class that defines a set of common functions for the fill and profile adapters
 */
public class AdapterPlumbing {
    private Context mContext;
    private FillViewAdapter fillViewAdapter;
    /**
     * Supplies each element's ElementType, which decides date formatting and which elements count
     * as leaves.
     */
    private Schema mSchema;
    private ProfileStore mProfileStore;
    private ProfileManager mProfileManager;

    public AdapterPlumbing(Context context) {
        mContext = context;
        mSchema = Schema_.getInstance_(context);
        mProfileStore = ProfileStore_.getInstance_(mContext);
        mProfileManager = new ProfileManager(mProfileStore);
    }

    /**
     * Searches depth first in child order. At each level the first direct EditText child gets
     * focus and the keyboard, and the scan at that level stops. Nested groups are searched by
     * recursion before the siblings that follow them. A null group does nothing.
     */
    public static void findFirstEditTextRequestFocus(Context context, ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof EditText) {
                    EditText textField = (EditText) viewGroup.getChildAt(i);
                    if (textField != null) {
                        textField.requestFocus();
                        GeneralUtilities.showKeybard(context, textField);
                    }
                    break;
                } else if (childView instanceof ViewGroup) {
                    findFirstEditTextRequestFocus(context, (ViewGroup) childView);
                }
            }
        }
    }

    private boolean isFillViewAdapter() {
        // True only when an adapter has been linked and it is in FILL state, so before
        // setAdapterReference every caller takes the profile-mode branch.
        return fillViewAdapter != null
                && fillViewAdapter.getFillviewAdapterState() == FillViewAdapter.FillviewAdapterState.FILL;
    }

    private void setProfileValue(Element childElement, EditText textField, String value) {
        // A null value leaves the field's existing text as it is.
        if (value != null) {
            // Masking takes priority. Any masking value other than -99 shows the masked raw value,
            // with no date formatting. Otherwise non-recursive types are shown as a locale date
            // for their schema type.
            if (childElement.getMaskingValue() != -99) {
                textField.setText(HelperFunctions.maskValuesIfNecessary(value,
                        childElement.getMaskingValue()));
            } else {
                textField.setText(childElement.isNonRecursiveType() ?
                        CalendarConverter.getLocaleFormattedDate(value,
                                mSchema.getElementType(childElement), mContext)
                        : value);
            }
        }

    }

    /**
     * Checks if the current element is an leaf element
     */
    private boolean shouldShowLeafView(Element childElement, ElementType elementType) {
        /** Explicitly check for elements that should be treated as leaf view **/
        return (elementType.type.equals(ElementType.Type.DATE))
                || (elementType.type.equals(ElementType.Type.MONTHYEAR))
                || (elementType.type.equals(ElementType.Type.IMAGE))
                || !childElement.hasChildElements();
    }

    /**
     * Joins the items with single spaces, for example ["12", "Main St"] gives "12 Main St". An
     * empty list gives "".
     */
    public String convertStringListToString(List<String> listOfStrings) {
        StringBuilder joined = null;
        for (String value : listOfStrings) {
            if (joined == null) {
                joined = new StringBuilder(value);
            } else {
                joined.append(" ").append(value);
            }
        }
        if (joined != null) {
            return joined.toString();
        } else {
            return "";
        }
    }

    public void setAdapterReference(FillViewAdapter fillViewAdapter) {
        this.fillViewAdapter = fillViewAdapter;
    }

    void setCreditcardTypeImage(Element element, EditText textField, String value) {
        // The icon goes in the right slot, 20dp square. The call below always runs, so a value that is empty,
        // not a card number, or with no resource (id 0) clears any icon set earlier on this field.
        Drawable rightDrawable = null;
        if ((value != null) && !value.isEmpty() && element.isCreditcardNumber()) {
            // The card type is derived from the number itself, and the validator's type is mapped
            // to a small image resource.
            int creditCardImageResource = ImageResourceLoader
                    .getTinyImageResourceIdForCreditCardType(CreditcardTypeValidator
                            .getCreditcardType(value));
            if (creditCardImageResource != 0) {
                rightDrawable = mContext.getResources().getDrawable(creditCardImageResource);
                // setCompoundDrawables draws using the bounds already set, so the 20dp size is
                // converted to pixels here for the current screen density.
                rightDrawable.setBounds(0, 0,
                        (int) HelperFunctions.dp2px(mContext.getResources(), 20.0F),
                        (int) HelperFunctions.dp2px(mContext.getResources(), 20.0F));
            }
        }

        /** Set the compound drawables **/
        textField.setCompoundDrawables(null, null, rightDrawable, null);
    }

    void setHintProperties(String elementLeafNodeName, AppCompatEditText textField, boolean printError, TextView card) {
        Resources resources = mContext.getResources();

        if (textField != null) {
            // The hint text is shown only in fill mode, but the content description below is set
            // in both modes so the field stays labelled for accessibility.
            if (isFillViewAdapter()) {
                textField.setHint(resources.getString(R.string.text_hint, elementLeafNodeName));
            }
            textField.setContentDescription(resources.getString(R.string.text_hint, elementLeafNodeName));
            textField.setHintTextColor(resources.getColor(R.color.com_quatalor_listview_profile_hint));
        }

        if (card != null) {
            card.setText(elementLeafNodeName);

            if (isFillViewAdapter()) {
                // printError turns the label red in either mode; otherwise the colour is the fill
                // text colour in fill mode and black in profile mode.
                card.setTextColor(printError ? resources.getColor(android.R.color.holo_red_dark)
                        : resources.getColor(R.color.com_quatalor_fillview_text_color));
            } else {
                card.setTextColor(printError ? resources.getColor(android.R.color.holo_red_dark)
                        : resources.getColor(R.color.com_quatalor_black));
            }

            card.setContentDescription(elementLeafNodeName);
        }
    }

    public void setInputFieldProperties(Element element, EditText textField, String value, boolean printError, TextView card) {
        // A null field or element does nothing. The icon is set before the value, and hints and
        // labels are set last.
        if (textField != null && element != null) {
            setCreditcardTypeImage(element, textField, value);
            setProfileValue(element, textField, value);

            if (textField instanceof AppCompatEditText) {
                AppCompatEditText appCompatEditText = (AppCompatEditText) textField;
                setHintProperties(element.getDisplayName(), appCompatEditText, printError, card);
            } else {
                // A plain EditText always gets the hint, whatever the mode, and its label gets no
                // error colour.
                textField.setHint(mContext.getString(R.string.text_hint, element.getDisplayName()));
            }

            if (card != null) {
                // Sets the label text for both branches, including the plain EditText path, which
                // does not go through setHintProperties.
                card.setText(element.getDisplayName());
            }
        }
    }

    public void travelThroughElementHierarchy(Element element, List<String> leafLeveldata, boolean ignoreCreditCardName) {
        // Nickname children are not skipped on this path.
        travelThroughElementHierarchy(element, leafLeveldata, ignoreCreditCardName, false);
    }

    public void travelThroughFirstArrayElement(Element element, List<String> leafLeveldata) {
        // Collects leaves from the first stored array entry of the element's first child. Nothing
        // is added if there is no child or no stored entry.
        if (element.getFirstChildElement() != null) {
            Element arrayElement = mProfileManager.readFirstArrayElement(element.getFirstChildElement());
            if (arrayElement != null) {
                travelThroughElementHierarchy(arrayElement, leafLeveldata, false);
            }
        }
    }

    public void travelThroughElementHierarchy(Element element, List<String> leafLevelData,
                                              boolean ignoreCreditCardName, boolean ignoreNickName) {
        int index = 0;
        // Children are visited last to first for phone numbers, and for passwords when
        // FillrEnv.isRakuten() is true. The loop condition bounds both directions, so zero
        // children starts at -1 and runs no iterations.
        boolean reverseCount = (element.isPassword() && FillrEnv.isRakuten()) || element.isPhoneNumber();
        for (int childItem = reverseCount ? element.getChildrenCount() - 1 : 0;
             childItem < element.getChildrenCount() && childItem >= 0;
             childItem = (reverseCount) ? childItem - 1 : childItem + 1) {

            Element childElement = element.getChildElementAt(childItem);

            // Skipped children do not advance index, so array positions count only the children
            // that were processed.
            if (ignoreCreditCardName && childElement.isCreditcardName()) {
                continue;
            }

            if (ignoreNickName && childElement.getPathKey().endsWith(".NickName")) {
                continue;
            }

            ElementType elementType = mSchema.getElementType(childElement);
            /** Check if the current element is final leaf element and add to list as a record**/
            if (shouldShowLeafView(childElement, elementType)) {
                String data;
                String childPath = childElement.getPathKey();
                // Field-array children of an array element are read at an indexed path. Example:
                // parent "A.B", child "A.B.C", index 1 gives "A.B[1].C".
                if (childElement.isFieldArray() && element.isArrayElement()) {
                    String suffix = childElement.getPathKey().substring(element.getPathKey()
                            .length());
                    childPath = element.getPathKey() + "[" + index + "]" + suffix;
                }
                data = mProfileStore.getData(childPath);
                // Null or empty data adds nothing. Formatting follows the child's type, as in
                // setProfileValue, and masking applies after formatting.
                if (data != null && data.length() > 0) {
                    data = childElement.isNonRecursiveType() ?
                            CalendarConverter.getLocaleFormattedDate(data, mSchema.getElementType(childElement), mContext)
                            : data;

                    if (childElement.getMaskingValue() != -99) {
                        data = HelperFunctions.maskValuesIfNecessary(data, childElement.getMaskingValue());
                    }
                    leafLevelData.add(data);
                }
            } else {
                /** Explore further elements recursively till we identify an element that
                 needs to be shown as leaf view **/
                travelThroughElementHierarchy(childElement, leafLevelData, ignoreCreditCardName);
            }

            // The cap is checked after each child, including after recursion that may already have
            // filled the list. A call entered with six or more values still adds from its first
            // child before returning.
            if (leafLevelData.size() >= 6) {
                return;
            }
            index++;
        }
    }
}
