/*
 * Runs the approve-and-fill screen of an embedded form-fill flow: it reads the launch values from
 * the intent or from saved state, sets up analytics, then either starts sign-up or goes straight
 * to the pin or approve screens. Fragments are swapped into a front frame for the pin screen or
 * into the main container for the approve and sign-up screens, and a back-stack listener puts the
 * fill and next buttons and the title back to match the top fragment. Mapping requests go out
 * through the base class repository, and the answers come back through onConsumerAPIData or
 * onConsumerAPIError tagged with REQUEST_MAPPINGS_CODE, then go to a FieldsRequestedListener.
 * Ending the flow goes through finish(), which in native autofill mode sets the reply intent kept
 * by fillCompleted as the result. onInitView must bind the views, the profile store and the
 * fragment manager before showStartingView, because replaceFragment and the button helpers rely on
 * them.
 */
package com.quatalor.browsersdk.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.fragments.FillrBSDKBaseFragment;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.browsersdk.fragments.FillrPinFragment;
import com.quatalor.browsersdk.fragments.FillrSignUpFragment;
import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingPayloadBuilder;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.service.DownloadSchemaService;
import com.quatalor.service.PerformanceStatsService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.helper.HelperFunctions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract host whose subclasses supply the approve fragment and the tour dialog; initActivity
 * registers the activity as a back-stack listener on its own fragment manager.
 */
public abstract class FillrBaseFormApproveActivity extends BaseActionbarActivity implements FragmentManager.OnBackStackChangedListener {
    /**
     * These names are used both for the launching intent's extras and for the saved-instance
     * bundle, so a recreated activity looks values up under the same keys it wrote.
     */
    private static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    private static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    private static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    private static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    private static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    private static final String EXTRA_KEY_ADDITONAL_INFO = "com.quatalor.additionalinfo";
    private static final String EXTRA_KEY_NATIVE_AUTOFILL = "com.quatalor.native.autofill";
    /**
     * Tags mapping requests, so the API callbacks can tell their responses and errors apart from
     * other requests made by the base class.
     */
    private static final int REQUEST_MAPPINGS_CODE = 1;
    /**
     * Put in mMappingRequestElapsedTime for a cached mapping response; sendPerformance only sends
     * positive times, so a cached response reports no elapsed time.
     */
    public static final int CACHED_MAPPING_REQUEST = -1;
    protected boolean hasTourShown = false;
    protected boolean nativeAutofill = false;
    /**
     * Set by fillCompleted and read by finish(), which in native autofill mode makes it the
     * activity result.
     */
    private Intent mReplyIntent;
    /**
     * Created at the end of onInitView on the main looper; flip posts to it, so flip must not run
     * before onInitView.
     */
    protected Handler handler = null;
    protected boolean mbFirstTimeUser = false;
    private FillrPinFragment pinFragment;
    protected FillrFormApproveFragment approveFragment;
    protected ProfileStore profileStore;
    /**
     * True from onInitView or onResume until onPause; animateFragments and replaceFragment commit
     * nothing while it is false, which keeps fragment transactions out of the paused state.
     */
    private boolean mIsActive = false;
    /**
     * The last fragment given to animateFragments or replaceFragment; the next button forwards its
     * clicks to it.
     */
    private FillrBSDKBaseFragment currentFragment = null;
    private String mFields, mDevKey, mSecretKey, mPackageName, mSDKVersion, mAdditionalInfo;
    /**
     * Stays null until the first mapping response arrives; getDomain checks for that, while
     * getMappedFields and getMappingInfo need it set.
     */
    private FillrMappingProcessor mappingProcessor;
    /**
     * Set to true when the first slide-out animation ends and stays true afterwards.
     */
    private boolean initiated = false;
    private PrivacyPolicyDialog privacyPolicyDialog;
    private long startTime;
    /**
     * Duration of the last mapping request in milliseconds, or CACHED_MAPPING_REQUEST when the
     * answer came from cache; zero until a response arrives.
     */
    private double mMappingRequestElapsedTime;
    /**
     * Kept from the latest sendRequestToGetFields call so that the asynchronous response can reach
     * it.
     */
    private FieldsRequestedListener mFieldDownloadListener;

    private View.OnClickListener onNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only fragments that implement the navigation listener react; for any other current
            // fragment the next button does nothing.
            if (currentFragment instanceof FillrSDKNavigationListener) {
                ((FillrSDKNavigationListener) currentFragment).onNextPressed();
            }
        }
    };
    private View.OnClickListener onFillClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The analytics event and the fill prompt depend on the approveFragment field holding
            // a fragment; while it is null the click has no effect.
            if (null != approveFragment) {
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.setScreen("Approve Screen");
                analyticsEvent.setCategory("Populate");
                analyticsEvent.setAction("Submit");
                analyticsEvent.setLabel("Fill Button");
                analyticsEvent.setEmbeddedSdkVersion("10.5.0");
                FillrAnalyticsServiceBuilder.build(mDevKey).sendEvent(FillrBaseFormApproveActivity.this, analyticsEvent);
                approveFragment.showFillPrompt();
            }
        }
    };
    private View.OnClickListener onCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel goes through selectAndShowFillView, which leaves an open array selection,
            // steps the approve screen back, or closes the whole fill, depending on what is
            // showing.
            selectAndShowFillView();
        }
    };
    private LinearLayout frontView;
    private LinearLayout backView;
    private Button cancelButton;
    private Button nextButton;
    private ImageButton fillButton;
    private TextView fillViewTitle;
    private ViewFlipper titleViewFlipper;
    private RelativeLayout mNavBar;
    private RelativeLayout mSecondaryRootView;
    private ProgressBar mProgressIndicator;

    /**
     * Posted by flip with a 300 ms delay; it plays the bottom_down animation on the front view and
     * hides that view only when the animation ends.
     */
    private Runnable slideUpAnimation = new Runnable() {
        @Override
        public void run() {
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
            frontView.startAnimation(slideUp);

            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!initiated) {
                        initiated = true;
                    }
                    // The view is hidden only after the animation ends, so the slide-out stays
                    // visible until it finishes.
                    frontView.setVisibility(View.GONE);
                    Window window = FillrBaseFormApproveActivity.this.getWindow();
                    if (null != window) {
                        // With the front panel gone, adjust-resize makes the soft keyboard shrink
                        // the remaining layout instead of covering it.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    /**
     * Listener for the privacy policy dialog: accepting turns tracking on and marks the policy
     * read so that showGDPRDialog stops showing it; declining finishes the activity.
     */
    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    FillrAnalyticsServiceBuilder.build(mDevKey).setTrackingDisabled(false);
                    PrivacyPolicyDialog.markedPrivacyPolicyAsRead(FillrBaseFormApproveActivity.this);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // finish() here also sets the native autofill result when that mode is on.
                    finish();
                    break;
            }
        }
    };

    /**
     * Used by errorDialog, so closing the no-fields error always cancels the fill.
     */
    DialogInterface.OnClickListener onNoFieldsDetectedClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            cancelAndCloseProcess();
        }
    };

    /**
     * Returns true as soon as any given fragment is non-null and visible. For example, (null,
     * visibleFragment) gives false for the first entry and true for the second. A null or empty
     * array gives false.
     */
    private boolean checkFragmentVisibility(Fragment... targetFragments) {
        boolean isVisible = false;

        if (targetFragments != null) {
            for (Fragment fragment : targetFragments) {
                isVisible = isFragmentVisible(fragment);
                if (isVisible) {
                    break;
                }
            }
        } else {
            return isVisible;
        }
        return isVisible;
    }

    /**
     * A fragment is only active when it is visible on the screen.
     *
     * @param fragment the fragment to check
     * @return Returns true if the fragment exists and it is visible, false otherwise
     */
    private boolean isFragmentVisible(Fragment fragment) {
        return (fragment != null && fragment.isVisible());
    }

    /**
     * Reads only the first item of the primary clip; String.valueOf turns a null text into the
     * string "null", which never matches the marker below.
     */
    private void clearClipBoardData() {
        // Resets the autofill trigger if it was left on the clipboard
        String clipText = null;
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                clipText = String.valueOf(item.getText());
            }
        }

        // The marker is replaced by a clip with the trigger label and empty text, not removed, so
        // the clipboard still holds a clip afterwards.
        if ("com.quatalor.load.yes".equals(clipText)) {
            setClipboardData("com.quatalor.triggerautofill", "");
        }
    }

    //Extract the relevant data in the launching intent
    private void extractSDKData(Bundle savedInstanceState) {
        // Requires profileStore to be set first, which onInitView does just before calling this.
        // Saved-state values are read first and intent values after them, so when both exist the
        // intent's values win; the boolean is only overwritten when the intent actually has that
        // extra.
        Intent intent = this.getIntent();
        if (savedInstanceState != null) {
            mFields = savedInstanceState.getString(EXTRA_KEY_FIELDS);
            mDevKey = savedInstanceState.getString(EXTRA_KEY_DEV_KEY);
            mSecretKey = savedInstanceState.getString(EXTRA_KEY_SECRET_KEY);
            mPackageName = savedInstanceState.getString(EXTRA_KEY_SDK_PACKAGE);
            mSDKVersion = savedInstanceState.getString(EXTRA_KEY_VERSION);
            mAdditionalInfo = savedInstanceState.getString(EXTRA_KEY_ADDITONAL_INFO);
            if (savedInstanceState.containsKey(EXTRA_KEY_NATIVE_AUTOFILL)) {
                nativeAutofill = savedInstanceState.getBoolean(EXTRA_KEY_NATIVE_AUTOFILL, false);
            }
        } else {
            // Only a fresh launch soft-clears the profile store; a recreated activity keeps its
            // loaded data.
            profileStore.softClear();
        }
        if (intent != null) {
            mFields = intent.getStringExtra(EXTRA_KEY_FIELDS);
            mDevKey = intent.getStringExtra(EXTRA_KEY_DEV_KEY);
            mSecretKey = intent.getStringExtra(EXTRA_KEY_SECRET_KEY);
            mPackageName = intent.getStringExtra(EXTRA_KEY_SDK_PACKAGE);
            mSDKVersion = intent.getStringExtra(EXTRA_KEY_VERSION);
            mAdditionalInfo = intent.getStringExtra(EXTRA_KEY_ADDITONAL_INFO);
            if (intent.hasExtra(EXTRA_KEY_NATIVE_AUTOFILL)) {
                nativeAutofill = intent.getBooleanExtra(EXTRA_KEY_NATIVE_AUTOFILL, false);
            }
        }
        // Analytics is only set up when a dev key is present; the same key later builds the
        // service for every event this class sends.
        if (mDevKey != null) {
            FillrAnalyticsService analyticsService = FillrAnalyticsServiceBuilder.build(mDevKey, mPackageName);
            analyticsService.setPackageName(mPackageName);
            try {
                // getString throws JSONException when the user id key is absent, so a missing id
                // or malformed additional info is reported and skipped, not thrown.
                JSONObject jsonObject = new JSONObject(mAdditionalInfo);
                String userId = jsonObject.getString("sdk_analytics_user_id");
                // An empty user id leaves the client id as it was.
                if (!userId.equals("")) {
                    analyticsService.setClientID(userId);
                }
            } catch (JSONException th) {
                ErrorReportHandler.reportException(th);
            }
        }
    }

    private void logSignUpAnalytics() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK SignUp Screen");
        analyticsEvent.setCategory("SIGN_UP");
        analyticsEvent.setAction("LOGIN");
        analyticsEvent.setLabel("SDK SignUp Screen");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build(mDevKey).sendEvent(this, analyticsEvent);
    }

    /**
     * Does the same as the approve-screen branch of onBackStackChanged, but only when the approve
     * fragment is visible; the fill button and default screen come back only when nothing is on
     * the back stack.
     */
    private void refreshViewOnActivityResult() {
        Fragment fragment = fragmentManager.findFragmentByTag("fillrApproveTag");
        if (fragment instanceof FillrFormApproveFragment && fragment.isVisible()) {
            FillrFormApproveFragment approveFragment = (FillrFormApproveFragment) fragment;
            approveFragment.showProcessedElements();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                showFillButton();
                approveFragment.setDefaultApproveScreen();
            }
        }
    }

    /**
     * Runs only after a mapping response has produced a processor with a fill id; for a cancel
     * before that, no stats service is started.
     */
    private void sendPerformance(boolean valueOfFilled, Map<String, String> payload) {
        if (mappingProcessor != null && mappingProcessor.getFillId() != null) {
            Intent serviceIntent = new Intent(this, PerformanceStatsService.class);
            // Zero, meaning no response timed yet, and -1, meaning a cached response, are both
            // left out of the extras.
            if (mMappingRequestElapsedTime > 0) {
                serviceIntent.putExtra("PerformanceStatsServiceElapsedTime", mMappingRequestElapsedTime);
            }
            serviceIntent.putExtra("PerformanceStatsServiceFillID", mappingProcessor.getFillId());
            serviceIntent.putExtra("PerformanceStatsServiceFilled", valueOfFilled);
            // The cast lets the map go into the intent as a Serializable extra, so the map passed
            // in must be a serializable implementation; the null payload from a cancel passes
            // through as null.
            serviceIntent.putExtra("PerformanceStatsServicePayload", (Serializable) payload);
            startService(serviceIntent);
        }
    }

    /**
     * Does nothing when either the fields or the listener is null. The listener is stored before
     * the request, so the asynchronous response in onConsumerAPIData can reach it; any failure
     * while building or sending is reported and printed, not thrown.
     */
    private void sendRequestToGetFields(String fields, FieldsRequestedListener fieldDownloadListener) {
        if (fieldDownloadListener != null && fields != null) {
            try {
                mFieldDownloadListener = fieldDownloadListener;
                FillrMappingPayloadBuilder mappingsPayloadBuilder = new FillrMappingPayloadBuilder(this, fields)
                        .setSchemaVersion(HelperFunctions.getSchemaVersion(this))
                        .setDevKey(mDevKey)
                        .setSecretKey(mSecretKey)
                        .setWhitelistDisabled(false)
                        .setMappingFlow(FillrMappedFields.MappingsFlow.FILL);
                JSONObject mappingsRequest = mappingsPayloadBuilder.buildJson();

                // Taken right before sending, so the elapsed time covers only the network round
                // trip and the response handling.
                startTime = System.nanoTime();
                // The response comes back through onConsumerAPIData or onConsumerAPIError with
                // REQUEST_MAPPINGS_CODE.
                repository.getMappingFields("getting mapping data", REQUEST_MAPPINGS_CODE, mappingsRequest, FillrBaseFormApproveActivity.this);
            } catch (Exception e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }

    }

    private void setClipboardData(String key, String data) {
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(key, data);
        if (manager != null) {
            manager.setPrimaryClip(clipData);
        }
    }

    private void setupActionButtons() {
        // cancelButton and nextButton must already have been found in onInitView; the fill button
        // is looked up here instead.
        cancelButton.setOnClickListener(onCancel);
        // Removing the transformation method drops any text transformation, such as all-caps, so
        // the label shows as it was set.
        cancelButton.setTransformationMethod(null);

        nextButton.setOnClickListener(onNext);
        // The next button starts hidden and disabled, and the fill button disabled, until
        // showNextButton or enableActionButtons turns them on.
        nextButton.setEnabled(false);
        nextButton.setTransformationMethod(null);
        nextButton.setVisibility(View.INVISIBLE);

        fillButton = findViewById(R.id.fill_view_fill_button);
        fillButton.setOnClickListener(onFillClicked);
        fillButton.setEnabled(false);
    }

    private void showFailedRequestDialog() {
        // The dialog can't be dismissed any other way, so its single button is the only way out,
        // and it closes the fill.
        DialogUtil.showGenericDialogNonCancellable(
                this,
                getString(R.string.failed_fill_dialog_title),
                getString(R.string.failed_fill_dialog_body),
                getString(R.string.failed_fill_dialog_pos),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelAndCloseProcess();
                    }
                });
    }

    private void showGDPRDialog() {
        // Shown only while the policy is unread and the gdpr_dialog resource is on; since onResume
        // calls this method, each resume before acceptance schedules the dialog again.
        if (!PrivacyPolicyDialog.isPrivacyPolicyAsRead(this) && getResources().getBoolean(R.bool.gdpr_dialog)) {
            // The dialog opens 600 ms later and not straight away from onResume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    privacyPolicyDialog.showDialogForPrivacyPolicy(FillrBaseFormApproveActivity.this, dialogClickListener);
                }
            }, 600);
        }
    }

    //show unauthorised error
    private void showUnauthorisedError() {
        // The same listener is passed for two of the dialog's handlers, so either way the fill is
        // cancelled and the activity closes.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndCloseProcess();
            }
        };
        DialogUtil.showFillDialog(this,
                getString(R.string.unauth_dialog_title),
                getString(R.string.unauth_dialog_body),
                getString(R.string.unauth_dialog_pos),
                null,
                cancelListener,
                cancelListener,
                null
        );
    }

    private void signUpAndFillFlow() {
        // The front view is hidden here, but replaceFragment makes it visible again because the
        // target is frontViewFrame, so the pin screen ends up showing in front.
        frontView.setVisibility(View.GONE);
        // Show the pin screen in the front view
        replaceFragment(new FillrPinFragment(), "FillrPinFragment", R.id.frontViewFrame);
    }

    private void startSignUpFlow() {
        mProgressIndicator.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // Marks the first-time user before the pin screen appears, so the fragments can read it
        // through isFirstTimeUser.
        mbFirstTimeUser = true;
        signUpAndFillFlow();
    }

    /**
     * Adds the fragment with a slide animation and, if requested, adds it to the back stack,
     * useful for the back button
     */
    public void animateFragments(FillrBSDKBaseFragment fragment, boolean saveToBackStack, String toBackStack) {
        // Skipped entirely while paused or without a fragment manager; a null fragment also
        // commits nothing.
        if (mIsActive && fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragment != null) {
                // The same pair is used for entering and for popping, so a fragment slides in from
                // the right and slides back out to the right when popped.
                ft.setCustomAnimations(R.anim.com_quatalor_in_from_right_frag, R.anim.com_quatalor_out_to_right, R.anim.com_quatalor_in_from_right_frag, R.anim.com_quatalor_out_to_right);
                // Added on top of the container instead of replacing it, so fragments below stay
                // in place. The tag doubles as the back-stack name, which onBackStackChanged uses
                // to find the top fragment.
                ft.add(R.id.fragment_container, fragment, toBackStack);
                if (saveToBackStack) {
                    ft.addToBackStack(toBackStack);
                }
                // Set before commit so that next-button clicks go to the new fragment straight
                // away.
                currentFragment = fragment;
                ft.commit();
            }
        }
    }

    /**
     * Dismisses the ui
     */
    public void cancelAndCloseProcess() {
        // track event
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        // Sends a "Fill Cancelled" analytics event, sets RESULT_CANCELED, reports cancel
        // performance, then finishes; in native mode finish() can still turn the result into
        // RESULT_OK if a reply intent was stored earlier.
        analyticsEvent.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        analyticsEvent.setCategory("Populate");
        analyticsEvent.setAction("Fill Cancelled");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build(mDevKey).sendEvent(this, analyticsEvent);
        setResult(RESULT_CANCELED);
        sendCancelPerformance();
        finish();
    }

    /**
     * Each button is null-checked, so this can be called before the views are bound or after a
     * button lookup failed.
     */
    public void enableActionButtons(boolean enabled) {
        if (null != cancelButton) {
            cancelButton.setEnabled(enabled);
        }
        if (null != fillButton) {
            fillButton.setEnabled(enabled);
        }
        if (null != nextButton) {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * The dialog's button goes to onNoFieldsDetectedClicked, which cancels and closes the fill.
     */
    public void errorDialog(String message) {
        DialogUtil.showGenericDialog(this,
                getString(R.string.field_detection_error_title),
                message,
                getString(R.string.no_form_detected_btn_text),
                onNoFieldsDetectedClicked,
                false);
    }

    @Override
    public void finish() {
        // In native mode the result chosen here replaces any result set before; outside native
        // mode the earlier setResult stays.
        if (nativeAutofill) {
            if (mReplyIntent != null) {
                setResult(RESULT_OK, mReplyIntent);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        super.finish();
    }

    /** The fill is done: its result goes back to the caller (in native mode, finish() returns it too). */
    public void fillCompleted(Intent result) {
        // Stored before finish() because finish reads it in native mode; a null result there
        // therefore ends as RESULT_CANCELED.
        mReplyIntent = result;
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Needs handler, so it must run after onInitView.
     */
    public void flip() {
        backView.setVisibility(View.VISIBLE);
        // Removing a pending run first means repeated flips within 300 ms start the slide-out only
        // once.
        handler.removeCallbacks(slideUpAnimation);
        handler.postDelayed(slideUpAnimation, 300);
    }

    /**
     * loadFillView passes true; the no-argument overload and the stored-pin-missing path pass
     * false.
     */
    public abstract FillrFormApproveFragment getApproveFragment(boolean visible);

    public FillrFormApproveFragment getApproveFragment() {
        return getApproveFragment(false);
    }

    public String getDevKey() {
        return mDevKey;
    }

    /**
     * Returns an empty string until a mapping response has created the processor.
     */
    public String getDomain() {
        return mappingProcessor != null ? mappingProcessor.getDomain() : "";
    }

    public String getFields() {
        return mFields;
    }

    /**
     * Requests mappings for the fields received at launch; does nothing when those fields were
     * absent.
     */
    public void getMappedFieds(FieldsRequestedListener listener) {
        sendRequestToGetFields(getFields(), listener);
    }

    /**
     * Call only after a mapping response has arrived, because mappingProcessor is null before
     * that.
     */
    public Map<String, FillrMappedField> getMappedFields() {
        return mappingProcessor.getFieldNamespaces();
    }

    /**
     * Returns the mapping information, this is useful to retrieve certain information about the mapping.
     *
     * @return the mapping information of the current mapping processor
     */
    public JSONObject getMappingInfo() {
        return mappingProcessor.getMappingInfo();
    }

    public String getSDKPackageReferrerName() {
        return mPackageName;
    }

    /**
     * Hides the fill button from the UI
     */
    public void hideFillButton() {
        fillButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before any fragment is placed, because replaceFragment returns early while
     * fragmentManager is null.
     */
    protected void initActivity() {
        fragmentManager = getSupportFragmentManager();
        if (null != fragmentManager) {
            fragmentManager.addOnBackStackChangedListener(this);
        }
    }

    /**
     * Determines if the activity is active or not
     *
     * @return boolean a boolean to indicate if the activity is active
     */
    @Override
    public boolean isActive() {
        return mIsActive;
    }

    public boolean isFirstTimeUser() {
        return mbFirstTimeUser;
    }

    public boolean isNativeAutofill() {
        return nativeAutofill;
    }

    /**
     * load fill screen after displaying front and back view from initial screen.
     */
    public void loadFillView(final boolean animate) {
        // Does nothing without a profile store. Otherwise it loads the profile, shows the cancel
        // button, places the approve fragment, then asks it to start processing.
        if (null != profileStore) {
            profileStore.load();
            /** Load fill screen right away */
            cancelButton.setVisibility(View.VISIBLE);
            // With animate set, the front view is hidden at once here, instead of through flip's
            // slide-out.
            if (animate) {
                frontView.setVisibility(View.GONE);
            }
            // The tag is the one sendRequestProcessFields, onBackStackChanged and
            // selectAndShowFillView look the approve fragment up by.
            replaceFragment(getApproveFragment(true), "fillrApproveTag", R.id.fragment_container);
            sendRequestProcessFields();
        }
    }

    /**
     * When the approve fragment is visible, its processed elements are shown again, and with an
     * empty back stack the fill button and default approve screen come back; otherwise the top
     * back-stack entry decides.
     */
    @Override
    public void onBackStackChanged() {
        // check if the topper is approve fragment
        Fragment fragment = fragmentManager.findFragmentByTag("fillrApproveTag");
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (fragment != null && fragment.isVisible()) {
            if (fragment instanceof FillrFormApproveFragment) {
                // Listen to back button pressed on approve screen to remove all highlighted elements
                FillrFormApproveFragment approveFragment = (FillrFormApproveFragment) fragment;
                approveFragment.showProcessedElements();
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    showFillButton();
                    approveFragment.setDefaultApproveScreen();
                }
            }
        } else {
            // Entry names are the tags given in animateFragments, so the name finds the fragment
            // on top; a sign-up fragment there brings back the nav bar and an enabled next button.
            if (backStackCount > 0) {
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(backStackCount - 1);
                if (null != backEntry) {
                    Fragment topFragment = fragmentManager.findFragmentByTag(backEntry.getName());
                    if (topFragment instanceof FillrSignUpFragment) {
                        showNavBar();
                        showNextButton();
                    }
                }
            }
        }
    }

    /**
     * Only mapping responses of type FillrMappedFields are handled; any other data is left to the
     * base class.
     */
    @Override
    public void onConsumerAPIData(int requestCode, APIEndpoint endpoint, ModelBase data) {
        super.onConsumerAPIData(requestCode, endpoint, data);
        if (REQUEST_MAPPINGS_CODE == requestCode) {
            if (data instanceof FillrMappedFields) {
                FillrMappedFields mappedFields = (FillrMappedFields) data;
                // Replaces any earlier processor, so getDomain, getMappedFields and the
                // performance fill id all refer to the latest response.
                mappingProcessor = new FillrMappingProcessor(this, mappedFields);

                // Nanoseconds to milliseconds: 350,000,000 ns after startTime gives 350.0.
                mMappingRequestElapsedTime = (System.nanoTime() - startTime) / 1E06;
                // A cached answer overrides the measured time with -1, which sendPerformance then
                // leaves out.
                if (mappedFields.isCachedResponse()) {
                    mMappingRequestElapsedTime = CACHED_MAPPING_REQUEST;
                }
                // The listener is told only when the processor has fields with data; otherwise the
                // response is kept but nobody is notified.
                if (mFieldDownloadListener != null && mappingProcessor.getFieldsWithData() != null) {
                    mFieldDownloadListener.onFieldsReceived(mappingProcessor);
                }
            }
        }
    }

    /**
     * A 450 error on a mapping request shows the error dialog with a helper-built message, and a
     * 401, HTTP Unauthorized, shows the unauthorised dialog; every other case, including other
     * request codes and a null error, shows the failed-request dialog.
     */
    @Override
    public void onConsumerAPIError(int requestCode, APIEndpoint endpoint, ConsumerClientException error) {
        super.onConsumerAPIError(requestCode, endpoint, error);
        if (requestCode == REQUEST_MAPPINGS_CODE && error != null && error.getResponseCode() == 450) {
            errorDialog(FillrMappingsHelper.getErrorMessage(Arrays.asList(error.getMessage()), this));
        } else if (requestCode == REQUEST_MAPPINGS_CODE && error != null && error.getResponseCode() == 401) {
            showUnauthorisedError();
        } else {
            // All three dialogs end in cancelAndCloseProcess, so any API error closes the fill.
            showFailedRequestDialog();
        }
    }

    /**
     * Order matters: the views are bound first, then the profile store before extractSDKData, then
     * the dev key before the tracking setting, and the fragment manager before showStartingView
     * places fragments.
     */
    @Override
    public void onInitView(final Bundle savedInstanceState) {
        setContentView(R.layout.com_quatalor_form_approve_activity);
        mIsActive = true;
        preferenceStore = new AppPreferenceStore(this);
        privacyPolicyDialog = new PrivacyPolicyDialog();

        // retrieve all views
        mNavBar = findViewById(R.id.nav_bar);
        mSecondaryRootView = findViewById(R.id.secondaryRootView);
        mProgressIndicator = findViewById(R.id.device_check_spinner);
        titleViewFlipper = (ViewFlipper) findViewById(R.id.fillview_view_flipper);
        fillViewTitle = findViewById(R.id.fill_title);
        frontView = findViewById(R.id.frontView);
        backView = findViewById(R.id.backView);
        final View activityRootView = findViewById(R.id.topContainer);
        cancelButton = findViewById(R.id.f_cancel_button);
        nextButton = findViewById(R.id.f_next_button);
        // A tap on the top container finishes the activity, which in native mode also sets the
        // result.
        activityRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must come before extractSDKData, which soft-clears this store on a fresh launch.
        profileStore = ProfileStore_.getInstance_(this);
        extractSDKData(savedInstanceState);
        // After extractSDKData, which sets the dev key whose analytics service this reaches.
        if (getResources().getBoolean(R.bool.gdpr_dialog)) {
            // Tracking stays off until the privacy policy is marked read, but only when the
            // gdpr_dialog resource is on.
            FillrAnalyticsServiceBuilder.build(mDevKey).setTrackingDisabled(!PrivacyPolicyDialog.isPrivacyPolicyAsRead(FillrBaseFormApproveActivity.this));
        }
        initActivity();
        setupActionButtons();
        showStartingView();
        // Created after showStartingView; nothing on that path posts to the handler.
        handler = new Handler(getMainLooper());

        clearClipBoardData();
    }

    // Loads the fill view once the schema has been downloaded
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String message) {
        // Delivered on the main thread, and only between onStart and onStop while registered; any
        // other message is ignored.
        if (message.equals("SchemaDownloaded")) {
            loadFillView(true);
        }
    }

    @Override
    public void onMenuToggled() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, fragment transactions are skipped until onResume.
        mIsActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        // Applies the bottom_up and bottom_down transition on every resume, not just the first.
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
        showGDPRDialog();
    }

    /**
     * The secret key is not written here, so after recreation mSecretKey comes only from the
     * intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_KEY_FIELDS, mFields);
        outState.putString(EXTRA_KEY_DEV_KEY, mDevKey);
        outState.putString(EXTRA_KEY_SDK_PACKAGE, mPackageName);
        outState.putString(EXTRA_KEY_VERSION, mSDKVersion);
        outState.putString(EXTRA_KEY_ADDITONAL_INFO, mAdditionalInfo);
        outState.putBoolean(EXTRA_KEY_NATIVE_AUTOFILL, nativeAutofill);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when an object is registered twice, so a repeated onStart checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop means schema-download messages sent while stopped are not
        // delivered to this activity.
        EventBus.getDefault().unregister(this);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Replaces without animation.
     */
    public void replaceFragment(FillrBSDKBaseFragment fragment, String tag, int destinationId) {
        replaceFragment(fragment, tag, destinationId, false);
    }

    /**
     * Returns from a visible array selection to the approve screen, otherwise moves the approve
     * screen back or cancels the fill process.
     */
    public void selectAndShowFillView() {
        // Both fragments are looked up by tag, so this works even when currentFragment points
        // elsewhere.
        Fragment arrayFragment = fragmentManager.findFragmentByTag("ArraySelection2FragmentTag");
        Fragment approveFragment = fragmentManager.findFragmentByTag("fillrApproveTag");

        // The array-selection branch needs the approve fragment found by tag; otherwise the
        // approveFragment field decides between stepping back and cancelling.
        if (checkFragmentVisibility(arrayFragment) && approveFragment instanceof FillrFormApproveFragment) {
            FillrFormApproveFragment fragment = (FillrFormApproveFragment) approveFragment;
            // Passes null to userSelectedArray, then restores the approve screen state and the
            // fill button.
            fragment.userSelectedArray(null);
            fragment.showProcessedElements();
            fragment.setDefaultApproveScreen();
            showFillButton();
        } else {
            // This is the field, not the local found by tag, so a null field cancels the fill even
            // when an approve fragment is on screen.
            if (this.approveFragment != null) {
                this.approveFragment.movePrevious();
            } else {
                cancelAndCloseProcess();
            }
        }

    }

    /**
     * Cancel stats carry no payload and filled set to false.
     */
    public void sendCancelPerformance() {
        sendPerformance(false, null);
    }

    public void sendFillPerformance(Map<String, String> payload) {
        sendPerformance(true, payload);
    }

    /**
     * Gets the fragment manager itself when it is missing, so this can run before initActivity.
     */
    public void sendRequestProcessFields() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        // Processing starts only when the fragment under the approve tag is already attached;
        // otherwise nothing happens.
        Fragment fragment = fragmentManager.findFragmentByTag("fillrApproveTag");
        if (fragment instanceof FillrFormApproveFragment) {
            ((FillrFormApproveFragment) fragment).startProcess();
        }

    }

    /**
     * Set the first time user state
     *
     * @param isFirst true if it is the first time the user is trying to fill the form, false otherwise
     */
    public void setFirstTimeUser(boolean isFirst) {
        // Overrides the flag that startSignUpFlow sets.
        mbFirstTimeUser = isFirst;
    }

    /**
     * Null until the first layout pass, so the first pass always applies a placement.
     */
    private Boolean lastCentred;

    /**
     * Places the secondary panel by comparing the root height with the visible window frame;
     * called from showPinAndDoFill.
     */
    protected void setGlobalListener() {
        final View activityRootView = findViewById(R.id.act_layout_container);
        if (activityRootView != null) {
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                Rect r = new Rect();
                                activityRootView.getWindowVisibleDisplayFrame(r);
                                if (null != activityRootView.getRootView()) {
                                    // Root height minus the visible frame height, which grows when
                                    // part of the window is covered, for example by the soft
                                    // keyboard.
                                    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                                    // With a root of 2000 px and a visible frame of 1200 px, the
                                    // difference is 800, more than 2000/4 = 500, so the panel is
                                    // centred; a small difference aligns it to the bottom.
                                    boolean centred = heightDiff > activityRootView.getRootView().getHeight() / 4;
                                    // New params lay the panel out again, and so call this again:
                                    // they are set only when the placement changes.
                                    if (lastCentred != null && lastCentred == centred) {
                                        return;
                                    }
                                    lastCentred = centred;
                                    if (centred) {
                                        // Both placements use the same 512 by 780 dp size
                                        // converted to pixels; only the rules differ.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) HelperFunctions.dp2px(getResources(), 512), (int) HelperFunctions.dp2px(getResources(), 780));
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        if (null != mSecondaryRootView) {
                                            mSecondaryRootView.setLayoutParams(params);
                                        }
                                    } else {
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) HelperFunctions.dp2px(getResources(), 512), (int) HelperFunctions.dp2px(getResources(), 780));
                                        // Bottom-aligned and horizontally centred with zero
                                        // margins when the visible frame is close to full height.
                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        params.setMargins(0, 0, 0, 0);
                                        if (null != mSecondaryRootView) {
                                            mSecondaryRootView.setLayoutParams(params);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Errors during layout are reported and the panel keeps its last
                                // placement.
                                ErrorReportHandler.reportException(e);
                            }
                        }
                    });
        }
    }

    @Override
    protected void setActionbarColor(BaseFragment fragment) {
        // Nothing
    }

    /**
     * Sets the header title or displays it
     *
     * @param title the title to display
     */
    public void setHeaderTitle(String title) {
        // The text is set even when the title is already showing.
        fillViewTitle.setText(title);
        // Advances the flipper only when the title is not the current child, so repeated calls
        // don't flip it away again.
        if (titleViewFlipper.getCurrentView() != fillViewTitle) {
            titleViewFlipper.showNext();
        }
    }

    /**
     * Sets the left button  - custom buttons used on some screens
     *
     * @param title the title to display
     */
    public void setLeftButtonText(String title) {
        // Without a bound cancel button the text is dropped.
        if (null != cancelButton)
            cancelButton.setText(title);
    }

    /**
     * Shows the fill button and hides the next button
     */
    public void showFillButton() {
        // Shows fill, removes next from the layout, and if the title is showing, flips past it.
        fillButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        if (titleViewFlipper.getCurrentView() == fillViewTitle) {
            titleViewFlipper.showNext();
            // Clears views still running their flip-out animation so they stop drawing.
            titleViewFlipper.clearDisappearingChildren();
        }
    }

    public void showFillrFormApproveFragment() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Only a pin fragment under that tag is told to show the fill view; the cancel button is
        // shown either way when bound.
        Fragment fragment = fragmentManager.findFragmentByTag("FillrPinFragment");
        if (fragment instanceof FillrPinFragment) {
            FillrPinFragment pinFragment = (FillrPinFragment) fragment;
            pinFragment.showFillView();
        }

        if (null != cancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display the navigation bar of the main screen
     */
    public void showNavBar() {
        // Needs onInitView to have bound the nav bar.
        mNavBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the UI to display the next button, hides the fill button,
     * the next button is always enabled
     */
    public void showNextButton() {
        // Hides fill and shows an enabled next button, the reverse of showFillButton.
        fillButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
    }

    /**
     * Loads the fill view right away if a pin is stored, otherwise shows the pin screen
     * in front of the approve screen
     */
    public void showPinAndDoFill() {
        // A stored pin skips the pin screen: the fill view loads at once and the schema download
        // service starts.
        if (profileStore != null && profileStore.loadStoredPin()) {
            loadFillView(true);
            // When the download finishes, a SchemaDownloaded message reaches onMessage, which
            // calls loadFillView again.
            startService(new Intent(this, DownloadSchemaService.class));
        } else {
            // No stored pin, ask the user for it in the pin fragment
            replaceFragment(getApproveFragment(), "fillrApproveTag", R.id.fragment_container);
            // Placed in the front frame, which replaceFragment makes visible, over the approve
            // fragment placed just before in the main container.
            pinFragment = new FillrPinFragment();
            replaceFragment(pinFragment, "FillrPinFragment", R.id.frontViewFrame);
        }
        // Runs on both paths, so the panel placement follows the visible frame whether or not the
        // pin screen shows.
        setGlobalListener();
    }

    /**
     * Starts the fill flow if pin and sign up are completed, otherwise starts the sign up flow
     */
    public void showStartingView() {
        // The fill path needs both a pin set up and sign-up completed; if either is missing,
        // sign-up starts and a sign-up analytics event is logged.
        if (preferenceStore.hasPinSetup() && preferenceStore.isSignUpCompleted()) {
            showPinAndDoFill();
        } else {
            logSignUpAnalytics();
            startSignUpFlow();
        }
    }

    public abstract void showTourDialog(DialogInterface.OnDismissListener onDismissListener);

    public void replaceFragment(FillrBSDKBaseFragment fragment, String tag, int destinationId, boolean animate) {
        // Refuses while paused, with a null fragment or tag, or before initActivity, logging an
        // error instead of failing.
        if (!isActive() || fragment == null || tag == null || fragmentManager == null) {
            Log.e(FillrBaseFormApproveActivity.class.getName(), "Could not load fragment");
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Animations apply to the operations added after them, so they are set first.
        if (animate) {
            // Custom animations only apply to operations added after them, so they go before the
            // replace.
            ft.setCustomAnimations(R.anim.com_quatalor_in_from_left_frag, R.anim.com_quatalor_out_to_right_frag);
        }
        ft.replace(destinationId, fragment, tag);
        currentFragment = fragment;
        // The pin screen goes into the front frame, which is made visible here even if a caller
        // hid it just before.
        if (destinationId == R.id.frontViewFrame) {
            frontView.setVisibility(View.VISIBLE);
        }
        ft.commit();
    }

    @Override
    public boolean shouldShowSignUp() {
        return true;
    }

    /**
     * Called once per mapping response, with the new processor, and only when that processor
     * reports fields with data.
     */
    public interface FieldsRequestedListener {
        void onFieldsReceived(FillrMappingProcessor processor);
    }
}
