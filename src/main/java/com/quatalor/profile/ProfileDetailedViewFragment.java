/*
 * Builds a scrolling, white-backed column of text rows for one schema element, looked up by the
 * path key in the fragment's arguments. A recursive walk adds a row for each leaf field with its
 * stored value. For array elements it adds a numbered heading row for each entry with data,
 * followed by that entry's fields. The views are built in code on every onCreateView, so the rows
 * show the store as it is at that moment.
 */
package com.quatalor.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

/**
 * One element of the profile in detail: each of its fields with the stored value; for each array
 * within it (the addresses, the emails) each entry the profile holds, in turn. Arrays are found
 * at any depth, so isArray is not needed to show them.
 */
public class ProfileDetailedViewFragment extends BaseFragment {

    private static final String ARG_PATH_KEY = "pathKey";

    public static ProfileDetailedViewFragment newInstance(String pathKey, boolean isArray) {
        Bundle args = new Bundle();
        // Only the path key is stored; onCreateView reads it back through requireArguments, which
        // throws if the fragment has no arguments.
        args.putString(ARG_PATH_KEY, pathKey);
        ProfileDetailedViewFragment fragment = new ProfileDetailedViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout fields = new LinearLayout(getContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.setBackgroundColor(Color.WHITE);
        ProfileStore profile = ProfileStore_.getInstance_(requireContext());
        Element element = Schema_.getInstance_(requireContext()).getElement(requireArguments().getString(ARG_PATH_KEY));
        addFields(fields, profile, element);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(fields);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        setFillrActionBarTitleTitle(getString(R.string.fillr_profile_details));
    }

    /** The element's fields; an array (at any depth) gives each of its entries with data in turn. */
    private void addFields(LinearLayout fields, ProfileStore profile, Element element) {
        // The endsWith check separates the array itself from one of its entries, whose path key
        // ends in a bracketed index. An entry returned by entryAt is therefore walked as a plain
        // element instead of being expanded again.
        if (element.isArrayElement() && !element.getPathKey().endsWith("]")) {
            for (int index : new ProfileManager(profile).entriesWithData(element)) {
                // Entry indexes start at zero, so index 0 is shown as the display name followed by
                // 1.
                addRow(fields, element.getDisplayName() + " " + (index + 1), null);
                addFields(fields, profile, ProfileManager.entryAt(element, index));
            }
            return;
        }
        if (!element.hasChildElements()) {
            // A leaf shows its stored value; a null value leaves only the name.
            addRow(fields, element.getDisplayName(), profile.getData(element.getPathKey()));
            return;
        }
        for (Element child : element.getChildElements()) {
            addFields(fields, profile, child);
        }
    }

    private void addRow(LinearLayout fields, String name, String value) {
        TextView row = new TextView(getContext());
        // setPadding takes pixels, so these stay 24 and 8 px whatever the screen density.
        row.setPadding(24, 8, 24, 8);
        row.setText(value == null ? name : name + ": " + value);
        fields.addView(row);
    }
}
