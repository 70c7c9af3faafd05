/*
 * Provides a single shared Schema instance, created lazily from the application context;
 * initialisation assigns the inherited context field and loads the schema once before the instance
 * is handed out.
 */
package net.nordedex.schema;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Schema_
    extends Schema
{

    private Context appContext;
    private Object rootFragment_;
    private static Schema_ instance_;

    private Schema_(Context context) {
        appContext = context;
    }

    public static Schema_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is removed while the instance is built and
            // initialised, then put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Schema_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = appContext;
        loadSchema();
    }

    private Schema_(Context context, Object rootFragment) {
        appContext = context;
        rootFragment_ = rootFragment;
    }

}
