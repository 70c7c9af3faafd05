/*
 * Concrete home-list adapter. The optional header row inflates the feedback layout and wires its
 * three buttons. Every other row shows a root element's display name and a filled-over-total field
 * count. The filled count comes from the shared ProfileStore instance; the total comes from a
 * recursive walk over the element's children. Both view types use the same plain holder and differ
 * only in the layout inflated.
 */
package com.quatalor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;

import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;

/**
 * The embedded profile's home list: each root element with how many of its fields the profile
 * fills; the header row, when shown, asks for feedback.
 */
public class FProfileHomeListViewAdapter extends BaseProfileHomeListViewAdapter<FProfileHomeListViewAdapter.RowHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;

    private final Context context;
    private final ProfileStore profileStore;

    public FProfileHomeListViewAdapter(Context context, List<Element> elements, ProfileHomeListItemListener listener) {
        super(elements, listener);
        this.context = context;
        this.profileStore = ProfileStore_.getInstance_(context);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeaderView && position == 0 ? HEADER : ROW;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER) {
            View header = inflater.inflate(R.layout.com_quatalor_feedback_dialog, parent, false);
            for (int button : new int[] {R.id.btn_feedback_rateus, R.id.btn_feedback_share, R.id.btn_feedback_skip}) {
                // All three header buttons report position 0, so the listener tells them apart by
                // the clicked view's id.
                header.findViewById(button).setOnClickListener(v -> listener.onItemClicked(v, 0));
            }
            return new RowHolder(header);
        }
        return new RowHolder(inflater.inflate(R.layout.com_quatalor_profile_home_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            // The header is fully wired when it is created, so there is nothing to bind.
            return;
        }
        // getElement accounts for the header, so position 1 with a header binds elements.get(0).
        Element element = getElement(position);
        ((TextView) holder.itemView.findViewById(R.id.fe_txt_title)).setText(element.getDisplayName());
        ((TextView) holder.itemView.findViewById(R.id.fe_txt_desc)).setText(context.getString(
                R.string.com_quatalor_fields_filled, profileStore.countFilledFields(element), countFields(element)));
    }

    /**
     * Counts leaf fields: a leaf counts as 1 and a parent as the sum over its children. For
     * example, a name element with first and last leaves gives 2, and a parent holding that name
     * plus one leaf gives 3.
     */
    private static int countFields(Element element) {
        if (!element.hasChildElements()) {
            return 1;
        }
        int count = 0;
        for (Element child : element.getChildElements()) {
            count += countFields(child);
        }
        return count;
    }
}
