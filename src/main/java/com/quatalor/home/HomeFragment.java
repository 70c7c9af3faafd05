/*
 * Lists the profile schema's root elements in a vertical RecyclerView and routes taps on them.
 * onCreateView loads the schema and profile store, copies and filters the root elements, creates
 * or reuses the adapter, then attaches the touch listener. Feedback header buttons clear the
 * stored feedback flag and drop the header. Any other tap opens the element's detailed fragment
 * and sends an analytics event. Subclasses supply the feedback and share screens, dashboard data
 * and clicks, and may replace the adapter.
 */
package com.quatalor.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.ProfileImageUtility;
import com.quatalor.home.adapter.BaseProfileHomeListViewAdapter;
import com.quatalor.home.adapter.FProfileHomeListViewAdapter;
import com.quatalor.profile.ProfileDetailedViewFragment;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.RakutenProfileFilter;
import net.nordedex.schema.Element;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public abstract class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "home_fragment";

    protected RecyclerView listView = null;
    /**
     * Created once by populateProfileElements and kept across view recreation, so it can outlive
     * the list view it was first attached to.
     */
    protected FProfileHomeListViewAdapter adapter = null;

    private RecyclerView.LayoutManager mLayoutManager = null;

    /**
     * Left null here; setProfileImage does nothing until something assigns it.
     */
    protected ProfileImageUtility profileImageUtility = null;
    protected ProfileStore profileStore = null;
    protected Schema schema = null;


    private static final int FILLR_PERM_REQUEST_EXTERNAL_STORAGE = 10;

    /**
     * Dispatches on the id of the tapped child view; any id other than the five header buttons,
     * including the row itself, is treated as selecting the element at position.
     */
    BaseProfileHomeListViewAdapter.ProfileHomeListItemListener onItemClicked = new BaseProfileHomeListViewAdapter.ProfileHomeListItemListener() {
        @Override
        public void onItemClicked(View childView, int position) {

            if (childView.getId() == R.id.btnOne) {

                hideFeedbackView();


            } else if (childView.getId() == R.id.btnTwo) {  // Feedback form, FEEDBACK BUTTON
                startFeedbackActivity();
                hideFeedbackView();


            } else if (childView.getId() == R.id.btn_feedback_skip) {

                hideFeedbackView();


            } else if (childView.getId() == R.id.btn_feedback_rateus) {

                // openPlayStore only clears the header flag, so the following hideFeedbackView
                // also stores the preference and redraws the list, even when the market could not
                // be opened.
                openPlayStore();
                hideFeedbackView();


            } else if (childView.getId() == R.id.btn_feedback_share) {

                startShareActivity();
                hideFeedbackView();


            } else {
                final Element elementAtPosition = adapter.getElement(position);
                startDetailedFragment(elementAtPosition);
                sendAnalyticsEvent(elementAtPosition);
            }

        }
    };

    /**
     * Copies the schema's root elements into a new list, so the filter step in
     * populateProfileElements works on this copy rather than on the collection the schema
     * returned.
     */
    private List<Element> getProfileRootElements() {
        return new ArrayList<>(schema.getRootElements());
    }

    protected abstract void startFeedbackActivity();

    protected abstract void startShareActivity();


    /**
     * Stores the choice not to show the feedback form and removes the header row;
     * notifyDataSetChanged makes the list redraw without it.
     */
    private void hideFeedbackView() {
        mPreferenceStore.setFeedbackFormShow(false);

        adapter.setHasHeaderView(false);
        adapter.notifyDataSetChanged();
    }

    private void openPlayStore() {
        // Builds a market details link for this app's own package name; when no installed app can
        // handle it, the exception is reported and a toast is shown in place of a crash.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            adapter.setHasHeaderView(false);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            Toast.makeText(getActivity(), "Sorry, could not launch market", Toast.LENGTH_SHORT).show();
        }
    }

    private void populateProfileElements(final List<Element> rootElements) {
        RakutenProfileFilter.removeFilteredProfileElements(rootElements);

        // The first call creates and attaches the adapter; later calls reuse it and swap the
        // data, attaching it to a list view recreated from the back stack.
        if (adapter == null) {
            adapter = createAdapter(rootElements);
            listView.setAdapter(adapter);

        } else {
            adapter.setElementData(rootElements);
            adapter.notifyDataSetChanged();
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
        }

    }


    /**
     * Subclasses can override this to supply a different adapter; it receives the filtered root
     * elements and the shared click listener.
     */
    protected FProfileHomeListViewAdapter createAdapter(List<Element> rootElements) {
        return new FProfileHomeListViewAdapter(this.getActivity(), rootElements, onItemClicked);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_fragment_home, container, false);

        listView = view.findViewById(R.id.f_home_listview);
        schema = Schema_.getInstance_(getActivity());

        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);

        profileStore = ProfileStore_.getInstance_(getActivity());
        List<Element> rootElements = getProfileRootElements();
        populateProfileElements(rootElements);

        BaseActionbarActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.showLogo();
        }
        // populateProfileElements has just ensured the adapter exists, so this call has to stay
        // after it.
        adapter.setItemTouchListener(listView);

        return view;
    }

    public abstract void setDashboardData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setProfileImage();
    }

    public void setProfileImage() {
        if (profileImageUtility != null) {
            profileImageUtility.setIfPreviouslySelected();
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    private void sendAnalyticsEvent(final Element selectedElement) {
        //Inform the analytics service
        AnalyticsEvent event = new AnalyticsEvent();
        // The label is the element's path key; completeness is computed from the profile store
        // against the current schema, and the forms-filled count comes from the preference store.
        event.setScreen("Profile View");
        event.setCategory("FILLAPP_PROFILE");
        event.setAction("SELECT");
        event.setLabel(selectedElement.getPathKey());
        event.setEmbeddedSdkVersion("10.5.0");
        event.setProfileCompleteness(profileStore.getProfileCompletePercentage(this.schema));
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());

        FillrAnalyticsServiceBuilder
                .build()
                .sendEvent(this.getActivity(), event);
    }


    private void startDetailedFragment(Element element) {
        final FragmentActivity activity = getActivity();
        // The instanceof test also rules out a null activity, so nothing happens when the fragment
        // is detached or hosted by another activity type.
        if (activity instanceof BaseActionbarActivity) {

            BaseActionbarActivity activityActivity = (BaseActionbarActivity) activity;
            if (activityActivity != null) {

                final String fragmentTag = "profile_detailed_view_2";
                // The second argument is true for array and address elements.
                final ProfileDetailedViewFragment fragment = ProfileDetailedViewFragment.newInstance(element.getPathKey(), element.isArrayElement() || element.isAddress());
                activityActivity.pushFragmentOntoStack(fragment, fragmentTag);
            }
        }
    }


    @Override
    public abstract void onClick(View v);


}
