package com.quatalor.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base class for an Actionbar Activity, should be extended instead of {@link android.app.Activity}
 * to provide some base functionality.
 *
 * This implementation handles {@link FillrGoogleAPIClient} (google sign in), async
 * support for {@link ConsumerAPIClientImp}, {@link ConsumerAPIClientListener} and data persistence
 * interface via {@link AppPreferenceStore}.
 *
 * Note Please extend {@link BaseFragment} where necessary also, to provide fragment based
 * support also.
 *
 */
public abstract class BaseActionbarActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        ConsumerAPIClientListener {

    protected AppPreferenceStore preferenceStore = null;

    protected GoogleApiClient mGoogleApiClient = null;

    /**
     * This is true from onCreate, onResume and onActivityResult, and false after onPause.
     * onBeforeAPICallback returns it, so API callbacks are gated on it.
     */
    protected boolean mbIsActive = false;

    protected FragmentManager fragmentManager = null;

    protected ActionBar mActionbar = null;

    protected TextView txtTitle = null;

    protected ImageView imgLogo = null;

    protected ImageButton imbButton = null;

    protected Repository repository = null;

    protected FillrAnalyticsService mAnalytics = null;

    /**
     * @return
     *      The app's object for data persistence control, null before {@link #onCreate(Bundle)} was called
     */
    public AppPreferenceStore getAppPreferenceStore() {
        return preferenceStore;
    }

    /**
     * @return
     *      The google api client to be used for Google sign-in via {@link GoogleApiClient}
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * @return
     *      is this activity current active, this is an indication whether
     *      to launch a new activity or not depending on the availability
     *      other implementations must set this value accordingly
     *
     * <li>onResume - true
     * <li>onPause - false
     * <li>onActivityResult - true
     * <li>onCreate - true
     */
    public boolean isActive() {
        return mbIsActive;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult arrives before onResume. Setting the flag here lets API callbacks in
        // that window pass onBeforeAPICallback.
        mbIsActive = true;
    }

    @Override
    public boolean onBeforeAPICallback() {
        // This is false between onPause and the next onResume or onActivityResult.
        return mbIsActive;
    }

    /**
     * Logs the progress message.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void onConsumerAPICallProgressStart(final int nCallType, final String strMessage) {
        Log.d("com.quatalor", strMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConsumerAPICallProgressEnd(final int nCallType, ConsumerAPIResponse response) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConsumerAPIData(final int nOperationId, final APIEndpoint endpoint, final ModelBase modelData) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConsumerAPIError(final int nOperationId, APIEndpoint endpoint, final ConsumerClientException exception) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConsumerAPILog(final int nLogType, final String strMessage) {
        Log.d("com.quatalor", strMessage);
    }

    /**
     * CALL SUPER!!
     *
     * Initialises {@link GoogleApiClient} connection, {@link FragmentManager}, the main UI for each fragment,
     * and {@link AppPreferenceStore} for data persistence.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Call super first. All fields are assigned before onInitView runs last, so subclass view
        // setup can use preferenceStore, mGoogleApiClient, fragmentManager, repository and
        // mAnalytics.
        super.onCreate(savedInstanceState);
        // call base - here as this is called first before finishing anything
        mbIsActive = true;

        //-------------------------------------------------
        // Setup Google SDK for Join/Login via Google
        preferenceStore = new AppPreferenceStore(this);
        FillrGoogleAPIClient googleApiClient = new FillrGoogleAPIClient();
        // The activity is passed both as the context and as the connection-failure listener.
        // onDestroy unregisters the same listener.
        this.mGoogleApiClient = googleApiClient.getClient( this, this );

        //-------------------------------------------------
        // Setup {@link FragmentManager} for fragment transactions
        this.fragmentManager = getSupportFragmentManager();

        //-------------------------------------------------
        // Setup repository object to handle async requests for
        // all dependant fragments.
        repository = new Repository(new ConsumerAPIClientImp(this));

        //-------------------------------------------------
        // Analytics logger
        mAnalytics = FillrAnalyticsServiceBuilder.build();

        //-------------------------------------------------
        // Setup main UI
        onInitView( savedInstanceState );
    }

    /**
     * Forces an activity to implement a method to initialise main
     * view components in the activity, that is the actionbar, and anything
     * else common to fragments in this activity that must be initialised
     * when loading data from on start/restore
     *
     * This is called from inside {@link #onCreate(Bundle)}
     * after the extended class calls super
     *
     * @param savedInstanceState
     *      {@inheritDoc}
     */
    public abstract void onInitView(final Bundle savedInstanceState);

    /**
     * CALL SUPER!!
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check and the reset make a repeated onDestroy harmless. Afterwards
        // getGoogleApiClient returns null.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient = null;
        }
    }

    /**
     * Use this callback to handle any failure on Google sign in
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        mbIsActive = false;
        // mAnalytics is null if onCreate did not get that far. Events are flushed on pause because
        // the process may be killed after onPause.
        if (mAnalytics != null) {
            mAnalytics.flushEvents( this );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        mbIsActive = true;
    }

    /**
     * Adds a fragment to the stack.
     *
     * @param newFragment       The new fragment to add
     * @param strTagForFragment The tag as a string to identify the fragment
     */
    public void pushFragmentOntoStack(final BaseFragment newFragment, final String strTagForFragment) {
        // addToStack is true, so Back removes this fragment again.
        pushFragmentOntoStack(newFragment, true, strTagForFragment);
    }

    /**
     * Replaces the current fragment with the new one
     *
     * @param strTagForFragment The tag as a string to identify the fragment
     */
    public void replaceFragment(final BaseFragment newFragment, final String strTagForFragment) {
        // If any argument or fragmentManager is null, nothing happens. Unlike
        // pushFragmentOntoStack, the activity is not finished. A replace is not added to the back
        // stack.
        if(newFragment != null && strTagForFragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment, strTagForFragment);
            // This runs before commit, and commits are asynchronous, so the implementation cannot
            // rely on the fragment being attached yet.
            setActionbarColor(newFragment);
            transaction.commit();
        }
    }

    /**
     * This handler should be used to set toggling a side menu panel
     * @see #setCustomActionBar(View)
     * @see #onInitView(Bundle)
     */
    protected View.OnClickListener onMenuToggleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuToggled();
        }
    };

    /**
     * Provides a callback for each extending class to handle setting their own
     * side menu implementation
     * @see #onMenuToggleClicked
     * @see #setCustomActionBar(View)
     */
    public abstract void onMenuToggled();

    /**
     * No-op hook for subclasses to override.
     */
    public void setMenuSubTitle() {
        // let each implementation handle this
    }

    public abstract void setMenuProfileImage();

    /**
     * No-op hook for subclasses to override.
     */
    public void setLaunchedInAppActivity() {
        // This is same as #setMenuSubTitle
        // let each extended activity handle this
    }

    //--------------------------------------------------------------------------------
    // Action bar functions
    //--------------------------------------------------------------------------------

    /**
     * Set the actionbar title
     * @param title
     */
    public void setTitle(final String title) {
        // A null, empty or whitespace-only title is ignored and the current title stays. It only
        // applies once setCustomActionBar has set imgLogo.
        if( title != null && !title.trim().isEmpty() )
            if (imgLogo != null) {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(title);
                imgLogo.setVisibility(View.GONE);

        }
    }

    public void showLogo() {
    }

    public abstract boolean shouldShowSignUp();

    protected abstract void setActionbarColor(BaseFragment newFragment);

    /**
     * Set a {@link View} as the custom actionbar
     * @param view
     */
    protected void setCustomActionBar(final View view) {
        // view must contain f_menu_burger, f_txt_title, f_logo and f_menu_burger_image. Each is
        // used without a null check.
        RelativeLayout racMenu = view.findViewById( R.id.f_menu_burger );
        racMenu.setOnClickListener( this.onMenuToggleClicked );

        txtTitle = view.findViewById(R.id.f_txt_title);
        imgLogo = view.findViewById( R.id.f_logo );
        imbButton = view.findViewById( R.id.f_menu_burger_image );

        // The burger area, the logo and the image button all trigger onMenuToggled.
        imgLogo.setOnClickListener(this.onMenuToggleClicked);
        imbButton.setOnClickListener(this.onMenuToggleClicked);

        // The toolbar is looked up in the activity's content view, not in view, so setContentView
        // must already have run.
        Toolbar toolbar = findViewById( R.id.fillr_settings_toolbar );
        setSupportActionBar( toolbar );
        mActionbar = getSupportActionBar();
        if( mActionbar != null ) {
            // Enable custom view
            mActionbar.setCustomView( view );
            mActionbar.setDisplayShowCustomEnabled(true);
            mActionbar.setDisplayShowHomeEnabled(true);
            // The empty title leaves only the custom view's text visible.
            mActionbar.setTitle( "" );
        }
    }

    /**
     * Add the newFragment to the stack
     *
     * @param newFragment     {@link Fragment} derived from {@link BaseFragment}
     * @param addToStack      flag indicating whether to track the transaction in the back stack
     * @param strTagForFragment tag for the fragment
     */
    public void pushFragmentOntoStack(final Fragment newFragment, final boolean addToStack, final String strTagForFragment) {
        // Without a fragment manager the activity cannot show anything, so close it

        if (newFragment != null && strTagForFragment != null && fragmentManager != null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // add keeps any existing fragment in the container underneath; it does not replace it.
            transaction.add(R.id.fragment_container, newFragment, strTagForFragment);
            if (addToStack) {
                // The back stack entry is named by the tag, so popBackStack can target it by that
                // name.
                transaction.addToBackStack(strTagForFragment);
            }
            transaction.commit();
        }
        else if (fragmentManager == null) {
            // Only a missing fragmentManager finishes the activity. A null fragment or tag alone
            // is ignored.
            finish();
        }
    }
}
