/*
 * Hosts the app's React Native root view and hands it a nested bundle built from string resources
 * as launch options, so JS reads hosts, region maps and keys at startup. Activity results for two
 * request codes go to AfterpayCardHelper and all others go to React Native. Deep links reach the
 * Branch module when the activity starts and when a new intent arrives, and a notification link
 * extra is opened through NativeOpenURL. Destroying the activity also ends the process.
 */
package com.syvato;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.syvato.badge.BaseUpdateBadgeNumber;

import expo.modules.ReactActivityDelegateWrapper;

import io.branch.rnbranch.RNBranchModule;

public class MainActivity extends ReactActivity {

  /**
   * The returned name must equal the name the JS bundle registers its root component under, or
   * React Native finds no component to render.
   */
  @Override
  protected String getMainComponentName() {
    return "SyvaTo";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. We use {@link DefaultReactActivityDelegate}
   * and pass the app settings to JS as launch options.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The Expo wrapper forwards to the anonymous DefaultReactActivityDelegate below, so its
    // getLaunchOptions override still supplies the initial props. Fabric and concurrent root
    // follow the flags read from DefaultNewArchitectureEntryPoint.
    return new ReactActivityDelegateWrapper(
          this,
          false,
          new DefaultReactActivityDelegate(
              this,
              this.getMainComponentName(),
              DefaultNewArchitectureEntryPoint.getFabricEnabled(), // fabricEnabled
              DefaultNewArchitectureEntryPoint.getConcurrentReactEnabled() // concurrentRootEnabled
          ) {
            // React Native passes this bundle as the root component's initial props, so JS sees
            // one property, appSettings, with the nested bundles as nested objects. Every value is
            // read from string resources each time this runs, except the user agent, which comes
            // from the JVM property.
            @Override
            protected Bundle getLaunchOptions() {
              String defaultRegion = getString(R.string.defaultRegion);
              String shopHost = getString(R.string.shopHost);
              String storeHost = getString(R.string.storeHost);
              String affiliateHost = getString(R.string.affiliateHost);
              String adsHost = getString(R.string.adsHost);
              String storefrontManagerHost = getString(R.string.storefrontManagerHost);
              String iqHost = getString(R.string.iqHost);
              String adsManagerAssetHost = getString(R.string.adsManagerAssetHost);
              String marqetaWidgetBaseURL = getString(R.string.marqetaWidgetBaseURL);
              String builderApiKey = getString(R.string.builderApiKey);
              String appName = getString(R.string.appName);
              String membershipName = getString(R.string.membershipName);
              // System.getProperty returns null when http.agent is unset, so defaultUA can arrive
              // in JS as null.
              String defaultUserAgent = System.getProperty("http.agent");

              // Bundle for zendeskClassic
              Bundle zendeskClassic = new Bundle();
              // Two parallel sets of settings: plain keys and keys with a _JWT suffix, each set
              // with its own separate UK URL key.
              zendeskClassic.putSerializable("appId", getString(R.string.zendeskAppId));
              zendeskClassic.putSerializable("zendeskUrl", getString(R.string.zendeskUrl));
              zendeskClassic.putSerializable("zendeskUrlUK", getString(R.string.zendeskUrlUK));
              zendeskClassic.putSerializable("clientId", getString(R.string.zendeskClientId));
              zendeskClassic.putSerializable("appId_JWT", getString(R.string.zendeskAppId_JWT));
              zendeskClassic.putSerializable("zendeskUrl_JWT", getString(R.string.zendeskUrl_JWT));
              zendeskClassic.putSerializable("zendeskUrl_JWT_UK", getString(R.string.zendeskUrl_JWT_UK));
              zendeskClassic.putSerializable("clientId_JWT", getString(R.string.zendeskClientId_JWT));

              // Bundle for zendesk
              Bundle zendesk = new Bundle();
              Bundle zendeskIntegrationIds = new Bundle();
              // The per-country ids sit one level deeper, under a single key of this bundle, keyed
              // by the same eight two-letter country codes used for the card app ids below.
              zendesk.putBundle("zendeskIntegrationId", zendeskIntegrationIds);
              zendeskIntegrationIds.putSerializable("AU", getString(R.string.zendeskIntegrationIdAu));
              zendeskIntegrationIds.putSerializable("NZ", getString(R.string.zendeskIntegrationIdNz));
              zendeskIntegrationIds.putSerializable("GB", getString(R.string.zendeskIntegrationIdGb));
              zendeskIntegrationIds.putSerializable("US", getString(R.string.zendeskIntegrationIdUs));
              zendeskIntegrationIds.putSerializable("CA", getString(R.string.zendeskIntegrationIdCa));
              zendeskIntegrationIds.putSerializable("IT", getString(R.string.zendeskIntegrationIdIt));
              zendeskIntegrationIds.putSerializable("FR", getString(R.string.zendeskIntegrationIdFr));
              zendeskIntegrationIds.putSerializable("ES", getString(R.string.zendeskIntegrationIdEs));

              // Bundle for threatmetrix
              Bundle threatmetrix = new Bundle();
              threatmetrix.putSerializable("orgId", getString(R.string.threatmetrixOrgId));
              threatmetrix.putSerializable("fingerprintServer", getString(R.string.threatmetrixFingerprintServer));

              // Bundle for marqetaAppId
              Bundle marqetaAppIds = new Bundle();
              // Uses the same eight country codes as the integration ids, so one country code
              // looks up both maps.
              marqetaAppIds.putSerializable("AU", getString(R.string.marqetaAppIdAu));
              marqetaAppIds.putSerializable("NZ", getString(R.string.marqetaAppIdNz));
              marqetaAppIds.putSerializable("GB", getString(R.string.marqetaAppIdGb));
              marqetaAppIds.putSerializable("US", getString(R.string.marqetaAppIdUs));
              marqetaAppIds.putSerializable("CA", getString(R.string.marqetaAppIdCa));
              marqetaAppIds.putSerializable("FR", getString(R.string.marqetaAppIdFr));
              marqetaAppIds.putSerializable("IT", getString(R.string.marqetaAppIdIt));
              marqetaAppIds.putSerializable("ES", getString(R.string.marqetaAppIdEs));

              // Bundle for serverHostsByRegion
              Bundle serverHosts = new Bundle();
              // Region keys are OCEANIA, NORTH_AMERICA and EUROPE, the same three as the proxy
              // hosts below. EUROPE reads the serverHostUk resource and NORTH_AMERICA reads
              // serverHostUs.
              serverHosts.putSerializable("OCEANIA", getString(R.string.serverHost));
              serverHosts.putSerializable("NORTH_AMERICA", getString(R.string.serverHostUs));
              serverHosts.putSerializable("EUROPE", getString(R.string.serverHostUk));

              // mobileApiProxyHostByRegion
              Bundle mobileApiProxyHosts = new Bundle();
              mobileApiProxyHosts.putSerializable("OCEANIA", getString(R.string.mobileApiProxyHostOceania));
              mobileApiProxyHosts.putSerializable("NORTH_AMERICA", getString(R.string.mobileApiProxyHostNorthAmerica));
              mobileApiProxyHosts.putSerializable("EUROPE", getString(R.string.mobileApiProxyHostEurope));

              // Bundle datadog
              Bundle datadog = new Bundle();
              datadog.putSerializable("clientToken", getString(R.string.datadogClientToken));
              datadog.putSerializable("applicationId", getString(R.string.datadogApplicationId));

              // Bundle for appSettings
              Bundle result = new Bundle();
              Bundle appSettings = new Bundle();
              appSettings.putSerializable("defaultRegion", defaultRegion);
              appSettings.putSerializable("defaultUA", defaultUserAgent);
              appSettings.putSerializable("shopHost", shopHost);
              appSettings.putSerializable("storeHost", storeHost);
              appSettings.putSerializable("affiliateHost", affiliateHost);
              appSettings.putSerializable("adsHost", adsHost);
              appSettings.putSerializable("storefrontManagerHost", storefrontManagerHost);
              appSettings.putSerializable("iqHost", iqHost);
              appSettings.putSerializable("adsManagerAssetHost", adsManagerAssetHost);
              appSettings.putSerializable("zendeskOrderNumberFieldId", getString(R.string.zendeskOrderNumberFieldId));
              appSettings.putBundle("mobileApiProxyHostByRegion", mobileApiProxyHosts);
              appSettings.putBundle("zendeskClassic", zendeskClassic);
              appSettings.putBundle("zendesk", zendesk);
              appSettings.putBundle("threatmetrix", threatmetrix);
              appSettings.putBundle("serverHostsByRegion", serverHosts);
              appSettings.putBundle("marqetaAppIdByCountry", marqetaAppIds);
              appSettings.putBundle("datadog", datadog);
              // Development and production keys are both passed. Nothing here chooses between
              // them, so that choice is made by JS.
              appSettings.putSerializable("amplitudeDevelopmentKey", getString(R.string.amplitudeDevelopmentKey));
              appSettings.putSerializable("amplitudeProductionKey", getString(R.string.amplitudeProductionKey));
              appSettings.putSerializable("launchDarklyDevelopmentKey", getString(R.string.launchDarklyDevelopmentKey));
              appSettings.putSerializable("launchDarklyProductionKey", getString(R.string.launchDarklyProductionKey));
              appSettings.putSerializable("marqetaWidgetBaseURL", marqetaWidgetBaseURL);
              appSettings.putSerializable("builderApiKey", builderApiKey);
              appSettings.putSerializable("ghostCardShopDirectoryId", getString(R.string.ghostCardShopDirectoryId));
              appSettings.putSerializable("appName", appName);
              appSettings.putSerializable("membershipName", membershipName);
              appSettings.putSerializable("iterableAPIKey", getString(R.string.iterableAPIKey));
              // The key name differs from the resource name: branchLinkHost is filled from
              // branch_links_host.
              appSettings.putSerializable("branchLinkHost", getString(R.string.branch_links_host));

              result.putBundle("appSettings", appSettings);

              return result;
            }
          }
    );
  }

  /**
   * Passes null so that no saved instance state is restored.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only these two request codes go to AfterpayCardHelper and are not passed on. Any other code
    // goes to ReactActivity so React Native modules still get their results. A new request code
    // equal to either would never reach those modules.
    if (requestCode == AfterpayCardHelper.REQUEST_CODE_PUSH_TOKENIZE
        || requestCode == AfterpayCardHelper.REQUEST_CODE_CREATE_WALLET) {
      // The helper receives the request code unchanged, so it can tell the two flows apart.
      AfterpayCardHelper.handleRequestResult(requestCode, resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * System.exit(0) ends the whole process after the activity is torn down, so static state and the
   * JS runtime do not carry over to the next launch.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    System.exit(0);
  }

  /**
   * Runs on every start, including a return from the background. It passes the launching intent's
   * URI, which is null when the activity was opened without one.
   */
  @Override
  protected void onStart() {
    super.onStart();

    // normal deep linking
    RNBranchModule.initSession(getIntent().getData(), this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Branch is told about the new intent before the notification extra is checked. The extra is
    // read only here, so a link carried by the intent that first created the activity is not
    // opened by this path.
    RNBranchModule.onNewIntent(intent);

    String deepLinkUrl = intent.getStringExtra(BaseUpdateBadgeNumber.INBOX_NOTIFICATION_DEEP_LINK);
    // Intents without the inbox extra, such as plain launcher intents, skip the URL open.
    if (deepLinkUrl != null) {
      NativeOpenURL.openUri(deepLinkUrl);
    }
  }

}
