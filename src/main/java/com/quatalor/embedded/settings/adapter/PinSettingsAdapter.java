/*
 * Shows a list of settings rows in a RecyclerView, each with a title and description that are
 * hidden when blank, and only the row whose id is 3 also shows a switch. onCreateViewHolder
 * inflates one row layout and hands it the click listener from the constructor, and
 * onBindViewHolder fills the row from the item at that position. Switch toggles go to a separate
 * optional listener, which can be set at any time because it is read only when a toggle happens.
 */
package com.quatalor.embedded.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;

import java.util.ArrayList;

import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;

public class PinSettingsAdapter extends RecyclerView.Adapter<PinSettingsAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so getItemCount throws if
     * null is passed in.
     */
    ArrayList<SettingsListItem> menuItems = new ArrayList<>();
    SettingsListItemClicked mMenuListClickedlistener;
    OnCheckChangedListener onCheckChangedListener;
    AuthenticationStore store;

    /**
     * The caller's list is kept by reference, not copied, so the caller must call the RecyclerView
     * notify methods after changing it.
     */
    public PinSettingsAdapter(Context context, ArrayList items, SettingsListItemClicked listener) {
        this.menuItems = items;
        this.mMenuListClickedlistener = listener;
        store = AuthenticationStore_.getInstance_(context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTitle;
        public TextView mTextDesc;
        public SwitchCompat switchCompat;
        public View mView;

        /**
         * Each holder keeps the listener it was given when it was created; because onClick calls
         * it without a check, a null listener makes any tap throw.
         */
        public ViewHolder(View view, final SettingsListItemClicked listener) {
            super(view);

            mTextTitle = view.findViewById(R.id.fe_txt_title);
            mTextDesc = view.findViewById(R.id.fe_txt_desc);
            switchCompat = view.findViewById(R.id.switchPin);
            mView = view;

            //adding on click listner to the view
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuItemClicked(view);
                }
            });

        }
    }

    public SettingsListItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public void setOnCheckedChangedListener(OnCheckChangedListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        SettingsListItem item = menuItems.get(pos);
        // A title that is null or only whitespace, such as "  ", hides the view with GONE so it
        // takes no space; both branches set visibility because recycled holders keep their last
        // state.
        if(item.title!=null && item.title.trim().length()>0) {
            holder.mTextTitle.setText(item.title);
            holder.mTextTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mTextTitle.setVisibility(View.GONE);
        }

        if(item.desc!=null && item.desc.trim().length()>0) {
            holder.mTextDesc.setText(item.desc);
            holder.mTextDesc.setVisibility(View.VISIBLE);
        } else {
            holder.mTextDesc.setVisibility(View.GONE);
        }

        // only the item with id 3 shows the switch
        if(item.id == 3) {
            // The listener is set after the bound state, so only the user's toggles reach it.
            holder.switchCompat.setOnCheckedChangeListener(null);
            holder.switchCompat.setChecked(item.isChecked);
            // Each bind attaches a new listener, and that listener reads the field only when a
            // toggle happens.
            holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onCheckChangedListener != null) {
                        onCheckChangedListener.onChecked(buttonView, isChecked);
                    }
                }
            });
            holder.switchCompat.setVisibility(View.VISIBLE);
        } else {
            // Hiding the switch explicitly matters for recycled rows, since a holder last bound to
            // id 3 would otherwise still show it.
            holder.switchCompat.setVisibility(View.GONE);
        }

        // The row position is stored as the view's tag, so a SettingsListItemClicked receiver can
        // read it from the view it gets and pass it to getItem.
        holder.mView.setTag(pos);

    }

    /**
     * Every row uses the same layout, so the second parameter is ignored; inflate is passed false
     * because RecyclerView adds the row to the parent itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        //instantiating the view from xml so that we can pass it to the ViewHolder class
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fe_menu_item_row, parent, false);
        return new ViewHolder(rowView, mMenuListClickedlistener);
    }

    //interface to handle the list item clicked
    public interface SettingsListItemClicked {
        void onMenuItemClicked(View view);
    }

    public interface OnCheckChangedListener {
        void onChecked(CompoundButton switchCompat, boolean isChecked);
    }

    //the class to hold the settings list data
    public static class SettingsListItem {
        public SettingsListItem(int id, String title, String desc, boolean isChecked) {
            this.title = title;
            this.desc = desc;
            this.id = id;
            this.isChecked = isChecked;
        }

        /**
         * Only read when a row is bound, and nothing in this adapter writes it after construction.
         */
        boolean isChecked;
        String title;
        String desc;
        int id;

        public int getId() {
            return this.id;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

    }
}
