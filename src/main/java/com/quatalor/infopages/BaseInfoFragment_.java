/*
 * Wires BaseInfoFragment into the AndroidAnnotations view and bean support. It keeps the view
 * returned by onCreateView so internalFindViewById can search it, and clears that view in
 * onDestroyView. It notifies view-change listeners after onViewCreated. builder() creates
 * instances that carry the builder's arguments.
 */
package com.quatalor.infopages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseInfoFragment_ extends BaseInfoFragment implements HasViews, BeanHolder {


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class; getBean returns null for a class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, since contentView_ is only set
        // between them.
        return this.contentView_ == null ? null : this.contentView_.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in around init_ and super.onCreate, so listeners
        // registered then attach here; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass call, so listeners can already find views in contentView_.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseInfoFragment> {

        public BaseInfoFragment build() {
            BaseInfoFragment_ fragment_ = new BaseInfoFragment_();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
