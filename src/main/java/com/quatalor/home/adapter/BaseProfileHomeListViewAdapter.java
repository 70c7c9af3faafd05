/*
 * Base RecyclerView adapter for a list of schema elements with an optional leading header row,
 * which shifts every element down by one position. Subclasses supply view types and binding. This
 * class maps adapter positions to elements, counts rows and routes taps to the listener. The
 * element list is kept by reference and replaced wholesale by setElementData. Neither setter
 * notifies the RecyclerView, so a notify call is needed afterwards for the list to redraw.
 */
package com.quatalor.home.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.schema.Element;

/**
 * The profile's home list: a row per root element, after an optional header row.
 */
public abstract class BaseProfileHomeListViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Told of a tap on a row, or on a button of the header row. */
    public interface ProfileHomeListItemListener {
        void onItemClicked(View childView, int position);
    }

    protected List<Element> elements = new ArrayList<>();
    protected boolean hasHeaderView;
    protected final ProfileHomeListItemListener listener;

    protected BaseProfileHomeListViewAdapter(List<Element> elements, ProfileHomeListItemListener listener) {
        this.elements = elements;
        this.listener = listener;
    }

    public void setElementData(List<Element> elements) {
        this.elements = elements;
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    /** The element at a position of the list, the header row left aside. */
    public Element getElement(int position) {
        // With a header, position 0 would map to index -1 and throw, so only row positions may be
        // passed. For example, with a header, position 3 reads elements.get(2).
        return elements.get(hasHeaderView ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        return elements.size() + (hasHeaderView ? 1 : 0);
    }

    /** Each row of the list, as it is shown, tells the listener of a tap with its position. */
    public void setItemTouchListener(final RecyclerView list) {
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The position is read when the tap happens, not when the view attaches, so it
                // stays right after rows move. It is RecyclerView.NO_POSITION if the view is no
                // longer bound.
                view.setOnClickListener(v -> listener.onItemClicked(v, list.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Clearing the listener on detach keeps a recycled view from reporting taps while
                // it is off screen.
                view.setOnClickListener(null);
            }
        });
    }
}
