/*
 * Shows the selectable sub-elements of one Element as radio-button rows, each with a title, a
 * value field and a change layout. The selection itself lives in the Element's selected index, and
 * binding checks the row whose position equals it. When a radio is checked and the chosen entry's
 * array has no stored data, the selection is pushed into the combined element and the listener's
 * onArrayClicked is called. Otherwise the listener is told focus changed and the chosen position
 * is saved to preferences for the current domain. Row clicks always push the selection and call
 * onArrayClicked, and every redraw is posted to the main-thread handler.
 */
package com.quatalor.browsersdk.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.FillrFormListListener;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

public class SingleSelectionElementAdapter extends RecyclerView.Adapter<SingleSelectionElementAdapter.SingleItemViewHolder> {
    private Element adapterElements;//array values
    private Context context;
    private LayoutInflater layoutInflater;//layout inflater
    private FillrFormListListener formListListener;

    private Handler handler;
    private AdapterPlumbing plumbing;
    private ExtensionDataObject combinedElement;
    private AppPreferenceStore mPreferences;
    private String domain;
    private ProfileStore profileStore;
    private ProfileManager profileManager;
    private static final String TAG = "SingleSelection";

    /**
     * constructor for the view adapter of the single selection adapter
     *
     * @param context         context of the caller
     * @param domain          domain the selection is remembered for
     * @param combinedElement Element object
     * @param formListListener FillrFormListListener this is the view listener interface
     * @param plumbing AdapterPlumbing
     */
    public SingleSelectionElementAdapter(Context context, String domain, ExtensionDataObject combinedElement, FillrFormListListener formListListener,
                                         AdapterPlumbing plumbing) {

        this.context = context;
        // The rows come from the wrapped inner element, while the chosen value is written back
        // onto the wrapper combinedElement.
        this.adapterElements = combinedElement.getElement();
        this.formListListener = formListListener;
        this.plumbing = plumbing;
        this.combinedElement = combinedElement;
        // Bound to the main looper so notifyDataSetChanged runs on the UI thread, after the click
        // or check callback that asked for it has returned.
        handler = new Handler(context.getMainLooper());
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //initialize mPreferences used to store the selected field index per domain
        mPreferences = new AppPreferenceStore(this.context);
        this.domain = domain;

        // Used by the check listener to ask whether the chosen entry's array already holds profile
        // data.
        profileStore = ProfileStore_.getInstance_(context);
        profileManager = new ProfileManager(profileStore);
    }

    private void refreshViews() {
        Runnable runnable = new Runnable() {
            public void run() {
                SingleSelectionElementAdapter.this.notifyDataSetChanged();
            }
        };
        handler.post(runnable);
    }

    /**
     * Method to save selection at time of selecting radio item to local storage
     *
     * @param pos selected pos
     */
    private void rememberSelection(int pos) {
        // Preferences are keyed by domain, so without one there is nowhere to store the choice.
        if (pos < 0 || domain == null) {
            return;
        }

        Element profileField = adapterElements.getSelectableElement(pos);

        if (adapterElements == null || !adapterElements.isSingleSelection()) {
            return;
        }

        // Clears the stored index of every sibling first, so at most one path key in this group
        // holds an index for the domain; with three rows and row 2 chosen, all three keys are
        // removed and then only row 2's key is written.
        List<Element> fields = adapterElements.getSelectableElements();
        for (int i = 0; i < fields.size(); i++) {
            //remove selected index before inserting new index
            Element selectableField = fields.get(i);
            mPreferences.removeSelectedIndex(domain, selectableField.getFormattedPathKey());
        }
        String pathKey = profileField.getFormattedPathKey();
        //store the index in the preferences against the field path key for this domain
        mPreferences.setSelectedArrayIndex(domain, pathKey, profileField.getPosition());

    }

    /**
     * Sets the inner selected index, marks the wrapper to use the selected sub-element, copies the
     * inner element's value into the wrapper, then signals a focus change.
     */
    private void updateSelection(int pos) {
        adapterElements.setSelectedIndex(pos);
        combinedElement.setUseSelectedSubelement(true);
        combinedElement.setValue(adapterElements.getElementValue());
        if (formListListener != null) {
            formListListener.onFocusChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One row per selectable sub-element.
        return adapterElements.getSelectableElements().size();
    }


    /**
     * overriding the  onBindViewHolder() to populate the  data to views
     * @param singleItemViewHolder  view holder
     * @param position position of the list
     */
    @Override
    public void onBindViewHolder(SingleItemViewHolder singleItemViewHolder, int position) {

        View v = singleItemViewHolder.getView();
        final Element profileField = adapterElements.getSelectableElement(position);
        String profileFieldValue;

        ArrayList<String> nestedValues = new ArrayList<>();
        // An array field that is not itself an array element has its nested values gathered
        // through the plumbing and joined into one display string; any other field shows its own
        // value.
        if (profileField.isFieldArray() && !profileField.isArrayElement()) {
            plumbing.travelThroughElementHierarchy(profileField, nestedValues, false);
            profileFieldValue = plumbing.convertStringListToString(nestedValues);

        } else {
            profileFieldValue = profileField.getElementValue();
        }

        /**
         * radio button handling
         */
        final RadioButton selectRadio = v.findViewById(R.id.selectionRadio);
        // A recycled button still holds the previous row's listener, so it is removed before
        // setChecked; binding a row does not count as the user choosing it.
        selectRadio.setTag(position);
        // Only the row matching the selected index is checked, so at most one radio appears
        // checked after each refresh.
        boolean isChecked = (position == adapterElements.getSelectedIndex());
        selectRadio.setOnCheckedChangeListener(null);
        selectRadio.setChecked(isChecked);

        selectRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position comes from the tag set during this bind, and uncheck events are
                // ignored.
                if (buttonView.getTag() instanceof Integer && isChecked) {
                    int pos = (int) buttonView.getTag();
                    adapterElements.setSelectedIndex(pos);
                    Element selected = adapterElements.getSelectableElement(pos);

                    // This branch needs all three conditions; with a null listener the else branch
                    // runs even for an entry with no data. The else branch leaves combinedElement
                    // untouched: only the index set above and the per-domain memory change.
                    if (selected != null && !profileManager.arrayHasData(profileStore, selected) && formListListener != null) {
                        updateSelection(pos); // Updates the selectedsubindex
                        refreshViews();

                        if (formListListener != null) {
                            formListListener.onArrayClicked(combinedElement);
                        }
                    } else {

                        if (formListListener != null) {
                            formListListener.onFocusChanged();
                        }
                        refreshViews();
                        rememberSelection(pos);
                    }
                }
            }
        });

        //handle edit text and edit text container rlContainer
        final RelativeLayout rlContainer = v.findViewById(R.id.rlEdittextContainer);


        /**
         * set tag to view
         */
        v.setTag(position);

        /**
         * set tag to container
         */
        rlContainer.setTag(position);

        TextView title = v.findViewById(R.id.row_hint);
        final AppCompatEditText changedEditText = v.findViewById(R.id.final_txtField2);
        title.setText(profileField.getDisplayName());
        {

            View changeLayout = v.findViewById(R.id.ll_change);
            changedEditText.setText(profileFieldValue);

            // The change layout shows only for a non-empty value, so an empty entry shows just the
            // hint.
            if (profileFieldValue != null && profileFieldValue.length() > 0) {
                changeLayout.setVisibility(View.VISIBLE);

            } else {
                changeLayout.setVisibility(View.GONE);

            }
            // The hint is built from a string resource that takes the field's display name.
            changedEditText.setHint(context.getString(R.string.single_selection_add_array, profileField.getDisplayName()));
            changedEditText.setHintTextColor(context.getResources().getColor(R.color.com_quatalor_listview_profile_hint));
            changedEditText.setTag(position);
        }

        // The container and the edit text share one listener and carry the same position tag.
        rlContainer.setOnClickListener(onGroupClicked);
        changedEditText.setOnClickListener(onGroupClicked);
        rlContainer.setOnLongClickListener(onLongClickListener);
    }


    /**
     * Click listener for a row container and its edit text
     */
    private View.OnClickListener onGroupClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the radio path, a click does not check for stored data: it always pushes the
            // selection, redraws and calls onArrayClicked.
            if (v.getTag() instanceof Integer) {
                int pos = (int) v.getTag();
                updateSelection(pos);
                refreshViews();
                if (formListListener != null) {
                    formListListener.onArrayClicked(combinedElement);
                }
            }
        }
    };

    /**
     * Long-press listener for a row container
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() instanceof Integer) {
                int groupIndex = (int) v.getTag();
                // The bounds check drops tags that no longer fit the current list.
                if (formListListener != null && groupIndex < (adapterElements.getSelectableElements().size())) {
                    formListListener.onTitleLongPress(combinedElement);
                }
            }

            // Returning false leaves the long press unconsumed, so the view may still deliver a
            // normal click afterward.
            return false;
        }
    };


    //overriding the  onCreateViewHolder()
    @Override
    public SingleItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.com_quatalor_field_single_select_item, null);

        return new SingleItemViewHolder(view);
    }

    /**
     * SingleItemViewHolder
     */
    public static class SingleItemViewHolder extends RecyclerView.ViewHolder {

        public SingleItemViewHolder(View plainField) {
            super(plainField);

        }

        /**
         * Returns the holder's itemView so the bind method can find child views in it.
         */
        View getView() {

            return itemView;
        }
    }
}
