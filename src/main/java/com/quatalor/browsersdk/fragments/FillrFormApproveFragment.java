/*
 * Asks the host for the form's field mappings, groups them into profile elements and lists each
 * group with the profile's values. For array groups, chosenEntries keeps one profile index per
 * group key. It is seeded from the index remembered for the domain, changed through
 * FillrArraySelectionFragment, and applied at fill time by inserting the index into namespaces
 * that lack one. showFillPrompt builds the filled fields as JSON. It sends them to the caller's
 * ResultReceiver if there is one and puts them in the result intent, adding a Dataset for native
 * autofill. processor is set only in onFieldsReceived, so startProcess must have run before the
 * fill, the array selection or a back press.
 */
package com.quatalor.browsersdk.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.service.autofill.Dataset;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.nativeautofill.AutofillHelper;
import com.quatalor.nativeautofill.StructureParser;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The approve screen: the form's fields grouped into the profile's elements, each with the
 * profile's values; for an array (addresses, emails) the entry to use, which the user can change.
 * Fill returns each field's value to the caller.
 */
public class FillrFormApproveFragment extends FillrBSDKBaseFragment implements FillrBaseFormApproveActivity.FieldsRequestedListener {

    /** Argument: request the form's mappings as soon as the screen shows. */
    public static final String ARG_START_PROCESS = "com.quatalor.startprocess";
    /** Result: {"fields": [{"field": id, "param": namespace, "value": value}]}. */
    public static final String EXTRA_FILLED_FIELDS = "com.quatalor.filledfields";
    /** Extra of the caller's intent: a ResultReceiver that gets the filled fields too. */
    public static final String EXTRA_FILL_RESULT_RECEIVER = "com.quatalor.fillreceiver";

    /**
     * Null until onCreateView; showProcessedElements draws nothing before then.
     */
    private LinearLayout rows;
    private FillrMappingProcessor processor;
    /**
     * Insertion order fixes the order of the rows; the keys double as the array keys for
     * chosenEntries and the selection screen.
     */
    private LinkedHashMap<String, Element> groups = new LinkedHashMap<>();
    /**
     * Holds entries only for array groups, keyed like groups; the value is a profile index, not a
     * list position.
     */
    private final Map<String, Integer> chosenEntries = new HashMap<>();
    /**
     * Key of the array whose selection screen is in front, or null; userSelectedArray and
     * movePrevious test it to know which screen is showing.
     */
    private String selectingArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is null when the fragment was created without arguments, and then the
        // request waits for an explicit startProcess.
        if (getArguments() != null && getArguments().getBoolean(ARG_START_PROCESS)) {
            startProcess();
        }
    }

    /** Asks the mapping API for the form's fields. */
    public void startProcess() {
        FillrBaseFormApproveActivity host = getSDKProfileActivity();
        // The buttons stay off until onFieldsReceived turns them back on.
        host.enableActionButtons(false);
        // The answer arrives in onFieldsReceived.
        host.getMappedFieds(this);
    }

    @Override
    public void onFieldsReceived(FillrMappingProcessor processor) {
        this.processor = processor;
        groups = processor.groupFieldsIntoElements(false);
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        for (Map.Entry<String, Element> group : groups.entrySet()) {
            if (group.getValue().isArrayElement()) {
                int remembered = mPreferenceStore.getArrayIndex(processor.getDomain(), group.getKey());
                List<Integer> withData = new ProfileManager(profile).entriesWithData(group.getValue());
                // Keeps the remembered entry if it has data, or if no entry has any, with a
                // negative value raised to 0; otherwise takes the first entry with data.
                // Remembered 2 with [0, 2] keeps 2, remembered 3 with [0, 2] gives 0, and
                // remembered -1 with no data gives 0.
                chosenEntries.put(group.getKey(), withData.contains(remembered) || withData.isEmpty() ? Math.max(remembered, 0) : withData.get(0));
            }
        }
        FillrBaseFormApproveActivity host = getSDKProfileActivity();
        host.findViewById(R.id.device_check_spinner).setVisibility(View.GONE);
        showProcessedElements();
        host.showFillButton();
        host.enableActionButtons(true);
        new FillrFormApproveScreenAnalytics(requireContext()).sendEvent(FillrFormApproveScreenAnalytics.initScreen);
    }

    /** The values of an element's leaves, joined: "1 Main St Sydney 2000". */
    static String valuesOf(ProfileStore profile, Element element) {
        // A leaf reads its own value at its path key, with a missing value treated as empty.
        if (!element.hasChildElements()) {
            String value = profile.getData(element.getPathKey());
            return value == null ? "" : value;
        }
        StringBuilder values = new StringBuilder();
        for (Element child : element.getChildElements()) {
            String value = valuesOf(profile, child);
            // Empty children are skipped, so the result has no doubled or leading spaces.
            if (!value.isEmpty()) {
                values.append(values.length() == 0 ? "" : " ").append(value);
            }
        }
        return values.toString();
    }

    /** One row a group: its name and the profile's values; an array's row opens its entries. */
    public void showProcessedElements() {
        if (rows == null) {
            return;
        }
        // The rows are rebuilt from scratch, so calling this again after a new choice replaces
        // every row.
        rows.removeAllViews();
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        for (final Map.Entry<String, Element> group : groups.entrySet()) {
            Element element = group.getValue();
            // An array's row shows only its chosen entry, not every entry.
            Element shown = element.isArrayElement() ? ProfileManager.entryAt(element, chosenEntries.get(group.getKey())) : element;
            String values = valuesOf(profile, shown);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            row.setTag(group.getKey());
            TextView name = new TextView(getContext());
            name.setText(element.getDisplayName());
            TextView value = new TextView(getContext());
            // An empty value shows the no-value text rather than a blank line.
            value.setText(values.isEmpty() ? getString(R.string.com_quatalor_no_value) : values);
            row.addView(name);
            row.addView(value);
            if (element.isArrayElement()) {
                // Only array rows open the entry selection.
                row.setOnClickListener(v -> showArraySelection(group.getKey()));
            }
            rows.addView(row);
        }
    }

    private void showArraySelection(String arrayKey) {
        // Set before the selection screen opens so that userSelectedArray knows which array the
        // pick belongs to.
        selectingArray = arrayKey;
        FillrBaseFormApproveActivity host = getSDKProfileActivity();
        host.hideFillButton();
        host.setHeaderTitle(getString(R.string.com_quatalor_choose, groups.get(arrayKey).getDisplayName()));
        // The current choice goes along so the selection screen preselects it.
        host.animateFragments(FillrArraySelectionFragment.newInstance(arrayKey, chosenEntries.get(arrayKey), processor.getDomain()), true,
                FillrArraySelectionFragment.TAG);
    }

    /** The entry chosen on the array selection, or null to keep the one there was; back to this screen. */
    public void userSelectedArray(Integer index) {
        // With no selection screen open the call is ignored, so a repeated pick or back does not
        // pop another screen.
        if (selectingArray == null) {
            return;
        }
        // Null keeps the earlier choice, as the back path does.
        if (index != null) {
            chosenEntries.put(selectingArray, index);
        }
        selectingArray = null;
        getSDKProfileActivity().popBackStack();
    }

    public void setDefaultApproveScreen() {
        getSDKProfileActivity().setLeftButtonText(getString(R.string.com_quatalor_cancel));
    }

    /** Back: off the array selection, else out of the fill. */
    public void movePrevious() {
        // Back while choosing leaves the choice as it was, returns to the rows and shows the fill
        // button again.
        if (selectingArray != null) {
            userSelectedArray(null);
            showProcessedElements();
            getSDKProfileActivity().showFillButton();
        } else {
            getSDKProfileActivity().cancelAndCloseProcess();
        }
    }

    /**
     * Fills: each mapped field gets the profile's value at its namespace, in the chosen entry of
     * its array; the values go back to the caller, and the chosen entries are remembered.
     */
    public void showFillPrompt() {
        FillrBaseFormApproveActivity host = getSDKProfileActivity();
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        Schema schema = Schema_.getInstance_(requireContext());
        JSONArray filled = new JSONArray();
        HashMap<String, String> payload = new HashMap<>();
        try {
            // The mappings are keyed by namespace, and each value names its field.
            for (Map.Entry<String, FillrMappedField> mapped : processor.getFieldNamespaces().entrySet()) {
                String namespace = inChosenEntry(schema, mapped.getKey());
                String value = profile.getData(namespace);
                // A null or empty profile value leaves the field out of both the result and the
                // performance payload.
                if (value != null && !value.isEmpty()) {
                    filled.put(new JSONObject().put("field", mapped.getValue().getField()).put("param", namespace).put("value", value));
                    payload.put(namespace, value);
                }
            }
            // Each chosen index is remembered for this domain and array, and onFieldsReceived
            // starts from it on the next fill.
            for (Map.Entry<String, Integer> chosen : chosenEntries.entrySet()) {
                mPreferenceStore.setSelectedArrayIndex(processor.getDomain(), chosen.getKey(), chosen.getValue(), true);
            }
            mPreferenceStore.incrementFormsFilled();
            new FillrFormApproveScreenAnalytics(requireContext()).sendEvent(FillrFormApproveScreenAnalytics.trackFill, processor.getDomain(), processor.getFillId());
            host.sendFillPerformance(payload);
            String fields = new JSONObject().put("fields", filled).toString();
            // The receiver is optional; the result intent carries the same JSON either way.
            ResultReceiver receiver = host.getIntent().getParcelableExtra(EXTRA_FILL_RESULT_RECEIVER);
            if (receiver != null) {
                Bundle result = new Bundle();
                result.putString(EXTRA_FILLED_FIELDS, fields);
                receiver.send(Activity.RESULT_OK, result);
            }
            Intent reply = new Intent().putExtra(EXTRA_FILLED_FIELDS, fields);
            // Dataset exists only from API 26, and only a native autofill request gets one.
            if (host.isNativeAutofill() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reply.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, nativeDataset(host, filled));
            }
            host.fillCompleted(reply);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The approved values as the dataset that answers the autofill service's authentication: each
     * value into its field of the app's screen, which the OS handed over with the intent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Dataset nativeDataset(FillrBaseFormApproveActivity host, JSONArray filled) throws JSONException {
        // The screen structure the OS put in the intent is parsed to find the app's fields.
        StructureParser parser = new StructureParser(host.getIntent().getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE));
        parser.parseForFill(host);
        FilledAutofillFieldCollection approved = new FilledAutofillFieldCollection();
        for (int i = 0; i < filled.length(); i++) {
            // Each approved value is keyed by the id of the field it fills.
            approved.add(filled.getJSONObject(i).getString("field"), new String[0], filled.getJSONObject(i).getString("value"));
        }
        Dataset.Builder dataset = new Dataset.Builder(AutofillHelper.newRemoteViews(host.getPackageName(),
                getString(R.string.autofill_prompt), R.drawable.native_autofill_icon));
        // Values are written into the matching parsed fields of the dataset shown with the prompt
        // view.
        approved.applyToFields(parser.getAutofillFields(), dataset);
        return dataset.build();
    }

    /** A namespace inside an array without an index takes the chosen entry's: "AddressDetails.Address[1].Street". */
    private String inChosenEntry(Schema schema, String namespace) {
        // A namespace that already has an index, such as "AddressDetails.Address[0].Street", is
        // used as it is.
        if (ProfileManager.extractIndex(namespace) != -1) {
            return namespace;
        }
        String group = FillrMappingProcessor.groupKey(schema, namespace);
        Integer index = chosenEntries.get(group);
        // With group "AddressDetails.Address", namespace "AddressDetails.Address.Street" and
        // chosen entry 1, the result is "AddressDetails.Address[1].Street"; with no chosen entry
        // for the group the namespace is unchanged.
        return index == null ? namespace : group + "[" + index + "]" + namespace.substring(group.length());
    }
}
