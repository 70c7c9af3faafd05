package com.quatalor.browsersdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.Schema_;

/**
 * The entries of one of the profile's arrays (the addresses, the emails) with their values, to pick
 * the one the fill uses.
 */
public class FillrArraySelectionFragment extends FillrBSDKBaseFragment {

    public static final String TAG = "ArraySelection2FragmentTag";
    private static final String ARG_ARRAY = "array";
    private static final String ARG_CHOSEN = "chosen";

    public static FillrArraySelectionFragment newInstance(String arrayKey, int chosen) {
        Bundle args = new Bundle();
        args.putString(ARG_ARRAY, arrayKey);
        args.putInt(ARG_CHOSEN, chosen);
        FillrArraySelectionFragment fragment = new FillrArraySelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        Element array = Schema_.getInstance_(requireContext()).getElement(requireArguments().getString(ARG_ARRAY));
        RadioGroup entries = new RadioGroup(getContext());
        entries.setBackgroundColor(0xFFFFFFFF);
        for (int index : FillrFormApproveFragment.entriesWithData(profile, array)) {
            RadioButton entry = new RadioButton(getContext());
            entry.setId(View.generateViewId());
            entry.setTag(index);
            entry.setText(FillrFormApproveFragment.valuesOf(profile, FillrFormApproveFragment.entry(array, index)));
            entry.setChecked(index == requireArguments().getInt(ARG_CHOSEN));
            entry.setOnClickListener(v -> {
                FillrFormApproveFragment approve = getSDKProfileActivity().getApproveFragment();
                approve.userSelectedArray((Integer) v.getTag());
                approve.showProcessedElements();
                getSDKProfileActivity().showFillButton();
            });
            entries.addView(entry);
        }
        return entries;
    }
}
