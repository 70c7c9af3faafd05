/*
 * Shows the entries of one profile array that hold data, each with its joined values, as a
 * single-selection list, and hands the picked entry back to the approve screen. onCreateView looks
 * up the array element from the schema by its key, collects the profile indexes of entries with
 * data, and preselects the list position of the entry passed in as chosen. A pick, by tap or by
 * radio button, maps the list position back to a profile index through entryIndexes. It then tells
 * the approve fragment, which redraws its rows, and shows the fill button again. Build it with
 * newInstance, since requireArguments throws when no arguments were set.
 */
package com.quatalor.browsersdk.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.browsersdk.adapters.AdapterPlumbing;
import com.quatalor.browsersdk.adapters.SingleSelectionElementAdapter;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.embedded.FillrFormListListener;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one of the profile's arrays (the addresses, the emails) with their values, to pick
 * the one the fill uses.
 */
public class FillrArraySelectionFragment extends FillrBSDKBaseFragment implements FillrFormListListener {

    public static final String TAG = "ArraySelection2FragmentTag";
    private static final String ARG_ARRAY = "array";
    private static final String ARG_CHOSEN = "chosen";
    private static final String ARG_DOMAIN = "domain";

    /** The entries offered, by their index in the profile. */
    private List<Integer> entryIndexes;
    /**
     * Handed to the adapter inside the ExtensionDataObject; onFocusChanged reads the selected
     * index kept on this element.
     */
    private Element array;

    public static FillrArraySelectionFragment newInstance(String arrayKey, int chosen, String domain) {
        Bundle args = new Bundle();
        args.putString(ARG_ARRAY, arrayKey);
        args.putInt(ARG_CHOSEN, chosen);
        args.putString(ARG_DOMAIN, domain);
        FillrArraySelectionFragment fragment = new FillrArraySelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        String arrayKey = requireArguments().getString(ARG_ARRAY);
        array = Schema_.getInstance_(requireContext()).getElement(arrayKey);
        // Profile indexes of the entries with data, in list order, so list position n stands for
        // profile index entryIndexes.get(n).
        entryIndexes = new ProfileManager(profile).entriesWithData(array);
        ArrayList<Element> entries = new ArrayList<>();
        for (int index : entryIndexes) {
            Element entry = ProfileManager.entryAt(array, index);
            // Each row shows the entry's leaves joined, e.g. "1 Main St Sydney 2000".
            entry.setElementValue(FillrFormApproveFragment.valuesOf(profile, entry));
            entries.add(entry);
        }
        // indexOf gives -1 when the chosen entry has no data, and max turns that into the first
        // row. With entryIndexes [0, 2, 3], chosen 2 preselects position 1; chosen 1 gives -1 and
        // so position 0.
        array.setSelectableElements(entries, Math.max(0, entryIndexes.indexOf(requireArguments().getInt(ARG_CHOSEN))));

        RecyclerView list = new RecyclerView(requireContext());
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new SingleSelectionElementAdapter(requireContext(), requireArguments().getString(ARG_DOMAIN),
                new ExtensionDataObject(arrayKey, array.getElementValue(), array), this, new AdapterPlumbing(requireContext())));
        return list;
    }

    /** An entry picked: the approve screen takes it. */
    @Override
    public void onArrayClicked(ExtensionDataObject element) {
        pick(element.getElement());
    }

    /** An entry's radio button checked picks it as well. */
    @Override
    public void onFocusChanged() {
        pick(array);
    }

    private void pick(Element selection) {
        FillrFormApproveFragment approve = getSDKProfileActivity().getApproveFragment();
        // getSelectedIndex is a list position, so it goes through entryIndexes: position 1 of [0,
        // 2, 3] sends profile index 2. userSelectedArray also pops this screen off the back stack.
        approve.userSelectedArray(entryIndexes.get(selection.getSelectedIndex()));
        // Redraws the approve rows so the array's row shows the newly chosen entry.
        approve.showProcessedElements();
        getSDKProfileActivity().showFillButton();
    }

    /**
     * A long press on a title does nothing here.
     */
    @Override
    public void onTitleLongPress(ExtensionDataObject element) {
    }
}
