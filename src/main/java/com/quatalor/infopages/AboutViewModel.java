/*
 * Builds a list of info-page sections from JSON strings kept in string resources and publishes it
 * through a LiveData that is created on first use. getPageInfoFromAssets maps each requested name
 * to a resource through readInfoPageFromAsset. It then parses the Title, Content and Url of each
 * entry, skips unknown, blank or malformed ones, and sets the whole list once at the end.
 * aboutPageAnalyticsEvent separately sends a screen-view event.
 */
package com.quatalor.infopages;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutViewModel extends ViewModel {
    private MutableLiveData<List<AboutSectionModel>> infoPage;

    public AboutViewModel() {
        super();
    }

    private String readInfoPageFromAsset(Context context, String assetFileName) {
        String infoPageString = null;
        // Any name not matched here returns null, and the caller skips it.
        if ("about.json".equals(assetFileName)) {
            infoPageString = context.getString(R.string.about_json);
        } else if ("privacy.json".equals(assetFileName)) {
            infoPageString = context.getString(R.string.privacy_json);
        } else if ("terms.json".equals(assetFileName)) {
            infoPageString = context.getString(R.string.terms_json);
        } else if ("security.json".equals(assetFileName)) {
            infoPageString = context.getString(R.string.security_json);
        } else if ("partner_privacy.json".equals(assetFileName)) {
            infoPageString = context.getString(R.string.partner_privacy_policy);
        }
        return infoPageString;
    }

    //Sends the about screen view analytics event.
    public void aboutPageAnalyticsEvent(Context context) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("About Screen");
        analyticsEvent.setCategory("SCREEN_VIEW");
        analyticsEvent.setEmbeddedSdkVersion("10.5.0");
        FillrAnalyticsServiceBuilder.build().sendEvent(context, analyticsEvent);
    }

    MutableLiveData<List<AboutSectionModel>> getInfoPage() {
        // Created lazily so observers and getPageInfoFromAssets share one instance.
        if (infoPage == null) {
            infoPage = new MutableLiveData<List<AboutSectionModel>>();
        }
        return infoPage;
    }


    void getPageInfoFromAssets(Context context, String[] assetFileNames) {
        List<AboutSectionModel> infoPages = new ArrayList<>();

        String infoPageString = null;
        for (String assetFileName : assetFileNames) {
            infoPageString = readInfoPageFromAsset(context, assetFileName);

            // Null or whitespace-only strings are skipped silently, without an error report.
            if (infoPageString != null && infoPageString.trim().length() > 0) {
                JSONObject infoPage = null;
                try {
                    infoPage = new JSONObject(infoPageString);
                    // getString throws if a key is missing, so a page lacking, for example, "Url"
                    // is dropped whole, reported, and the loop moves on.
                    String infoPageTitle = infoPage.getString("Title");
                    String infoPageContent = infoPage.getString("Content");
                    String infoPageLink = infoPage.getString("Url");
                    infoPages.add(new AboutSectionModel(infoPageTitle, infoPageContent, infoPageLink));
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                    e.printStackTrace();
                }
            }
        }
        // Published once after the loop. With an empty name array, or with every page skipped,
        // observers receive an empty list, not null.
        getInfoPage().setValue(infoPages);
    }

}
