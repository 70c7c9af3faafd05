/*
 * Answers feature questions for the SDK by building a property map (developer key, page url) and
 * asking a feature-toggle client to evaluate a named toggle against it. The client is a static
 * field created by initFeatureToggles. Before that, every query routed through
 * isFeatureEnabledForProperties returns its default, and the refresh and listener calls do
 * nothing. Most "Disabled" queries return the state of a toggle whose name begins with Disable, so
 * switching that toggle on turns the feature off. Callers reach the object through a lazily
 * created singleton, which setInstance can replace.
 */
package com.quatalor.browsersdk;

import android.content.Context;

import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.featuretoggle.DefaultUnleash;
import com.quatalor.featuretoggle.Unleash;
import com.quatalor.featuretoggle.UnleashContext;
import com.quatalor.featuretoggle.repository.FeatureToggleListener;
import com.quatalor.featuretoggle.strategy.BlackListUrlStrategy;
import com.quatalor.featuretoggle.strategy.ConfigForDevKeysStrategy;
import com.quatalor.featuretoggle.strategy.DevKeyStrategy;
import com.quatalor.featuretoggle.strategy.DomainDevKeyStrategy;
import com.quatalor.featuretoggle.util.UnleashConfig;

import java.util.HashMap;

public class FeatureToggleManagerImp implements FeatureToggleManager {

		/***
		 * Properties
		 ***/
		private static Unleash unleash;
		/**
		 * Placeholder user id used in toggle contexts until initFeatureToggles replaces it with
		 * the device's Android ID.
		 */
		private static String userId = "NoAndroidID";
		private static FeatureToggleManager instance = null;
		/**
		 * Map keys under which the page url and developer key are passed to the toggle strategies.
		 */
		private final String SDK_URL_KEY = "url";
		private final String SDK_DEV_KEY = "dev_key";

		/***
		 * Constructor
		 ***/
		private FeatureToggleManagerImp() {
		}

		/**
		 * Creates the object on the first call and returns that same object afterwards, unless
		 * setInstance has replaced it.
		 */
		public static FeatureToggleManager getInstance() {
				if (instance == null) {
						instance = new FeatureToggleManagerImp();
				}
				return instance;
		}

		/***
		 * Public Methods
		 ***/
		@Override
		public void initFeatureToggles(Context context) {
				// Stored statically and placed in every UnleashContext built below.
				userId = FillrUtils.getAndroidID(context);

				// The API endpoint comes from the Fillr instance when one exists, otherwise from a
				// fixed default address.
				UnleashConfig config = UnleashConfig.builder()
					.unleashAPI(Fillr.getInstance() != null ? Fillr.getInstance().apiEndpoint() : "https://api.sdk-vendor.example")
					.appName("fillr-android-feature-toggle")
					.instanceId("fillr-instance ")
					.fetchTogglesInterval(300)
					.sendMetricsInterval(300)
					.localCopyFileName("unleash_features.json")
					.disableMetrics()
					.synchronousFetchOnInitialisation(true)
					.build();


				// Replaces any earlier client, so a listener registered through
				// setFeatureToggleListener before this call stays on the old client.
				unleash = new DefaultUnleash(
					context,
					config,
					new DevKeyStrategy(),
					new BlackListUrlStrategy(),
					new DomainDevKeyStrategy(),
					new ConfigForDevKeysStrategy()
				);
		}

		@Override
		public void updateFeatureToggles(Context context) {
				// Does nothing before initFeatureToggles has run.
				if (unleash != null) {
						unleash.refreshToggles(context);
				}
		}

		@Override
		public void setFeatureToggleListener(FeatureToggleListener listener) {
				if (unleash != null)
						unleash.setFeatureToggleListener(listener);
		}

		/***
		 * Private Methods
		 ***/
    private boolean isFeatureEnabledForProperties(String featureToggleName, HashMap<String, String> properties, boolean defaultSetting) {
        // Starting from the default means a missing client yields defaultSetting unchanged.
        boolean enabled = defaultSetting;
        if (unleash != null) {
            // The session id and remote address are fixed strings, so only userId and the property
            // map vary between calls.
            String sessionId = "session_id_unused";

            String remoteAddress = "remoteaddres_unused";
            UnleashContext unleashContext = new UnleashContext(userId, sessionId, remoteAddress, properties);

            enabled = unleash.isEnabled(featureToggleName, unleashContext, defaultSetting);
        }

        return enabled;
    }

    private boolean isFeatureEnabledForUrl(String featureToggleName, String urlDomain) {
        // Uses a default of false, so with no client a Disable* toggle leaves its feature on.
        return isFeatureEnabledForUrl(featureToggleName, urlDomain, false);
    }

		private String configFor(String featureToggleName, String defaultConfig) {
				// Generate the map collection that will hold all the custom strategy properties
				HashMap<String, String> requestProperties = new HashMap<>();

				// The developer key goes in under both "devkey" and "dev_key"; with no key, the
				// map stays empty.
				if (Fillr.getInstance().getDeveloperKey() != null) {
						requestProperties.put("devkey", Fillr.getInstance().getDeveloperKey());
						requestProperties.put(SDK_DEV_KEY, Fillr.getInstance().getDeveloperKey());
				}

				return configFor(featureToggleName, requestProperties, defaultConfig);
		}

		/**
		 * Same flow as isFeatureEnabledForProperties, but returns the toggle's config string and
		 * falls back to defaultConfig.
		 */
		private String configFor(String featureToggleName, HashMap<String, String> properties, String defaultConfig) {
				String config = defaultConfig;
				if (unleash != null) {
						String sessionId = "session_id_unused";
						String remoteAddress = "remoteaddres_unused";
						UnleashContext unleashContext = new UnleashContext(userId, sessionId, remoteAddress, properties);
						config = unleash.configFor(featureToggleName, unleashContext, defaultConfig);
				}
				return config;
		}

		private boolean isFeatureEnabledForUrl(String featureToggleName, String urlDomain, boolean defaultSetting) {
				// Generate the map collection that will hold all the custom strategy properties
				HashMap<String, String> requestProperties = new HashMap<>();

				// Add mandatory parameters for the different strategies to the multi purpose map collection
				if (Fillr.getInstance().getDeveloperKey() != null)
				{
					requestProperties.put("devkey", Fillr.getInstance().getDeveloperKey());
						requestProperties.put(SDK_DEV_KEY, Fillr.getInstance().getDeveloperKey());
				}

				// The url is optional; isFeatureEnabled passes null, so only the developer-key
				// entries are sent.
				if (urlDomain != null)
						requestProperties.put(SDK_URL_KEY, urlDomain);

				return isFeatureEnabledForProperties(featureToggleName, requestProperties, defaultSetting);
		}

		private boolean isFeatureEnabled(String featureToggleName) {
				return isFeatureEnabledForUrl(featureToggleName, null);
		}

		/**
		 * A null or empty url returns true (treated as disabled) without asking the client.
		 * Otherwise it returns the toggle state with a default of false. Unlike
		 * isFeatureEnabledForUrl, only "dev_key" is set here, not "devkey".
		 */
		private boolean isPropertyDisabledForDevKeyUrl(String toggle, String url) {
				if (url != null && url.length() > 0) {
						// Generate the map collection that will hold all the custom strategy properties
						HashMap<String, String> requestProperties = new HashMap<>();

						// Add mandatory parameters for the different strategies to the multi purpose map collection
						if (Fillr.getInstance().getDeveloperKey() != null)
								requestProperties.put(SDK_DEV_KEY, Fillr.getInstance().getDeveloperKey());

						if (url != null)
								requestProperties.put(SDK_URL_KEY, url);

						return isFeatureEnabledForProperties(toggle, requestProperties, false);
				}
				return true;
		}

		@Override
		public boolean isUrlEnabled(String url) {
				// Inverts the DisableURL toggle: if it is on for "shop.example", that url is
				// reported as not enabled. A null or empty url also gives false.
				if (url != null && url.length() > 0)
						return !isFeatureEnabledForUrl("DisableURL", url);
				return false;
		}

		@Override
		public boolean isiFrameSupportDisabled (String url) {
				// Has no empty-url guard; a null url only leaves the url entry out of the map.
				return isFeatureEnabledForUrl("DisableIframeAutofilling", url);
		}

		@Override
		public boolean isAutofillDisabledForDevKeyUrl(String url) {
				return isPropertyDisabledForDevKeyUrl("DisableAutofillDevKeyDomain", url);
		}

		@Override
		public boolean isCartInformationExtractionDisabled (String urlDomain) {
				// An empty domain gives false (not disabled), unlike the DevKeyDomain checks,
				// which return true for an empty url.
				if (urlDomain != null && urlDomain.length() > 0) {
						return isFeatureEnabledForUrl("DisableCartInformationExtraction", urlDomain);
				}

				return false;
		}

		@Override
		public boolean isCartInformationExtractionDisabledForDevKeyUrl(String url) {
				return isPropertyDisabledForDevKeyUrl("DisableCartInformationExtractionDevKeyDomain", url);
		}


		@Override
		public boolean isCartProductExtractionDisabled() {
				return isFeatureEnabled("DisableCartProductExtraction");
		}

		@Override
		public boolean isTlsProxyDisabled() {
				return isFeatureEnabled("DisableTlsProxy");
		}

		@Override
		public boolean isStaticResourceBypassDisabled(String url) {
				// Returns true for every url without consulting the client.
				return true;
		}

		@Override
		public boolean isTLSInterceptionEnabled(String urlDomain) {
				// Sends only the url, with no developer key. A null urlDomain is stored as a null
				// map value, which HashMap allows.
				HashMap<String, String> requestProperties = new HashMap<>();
				requestProperties.put(SDK_URL_KEY, urlDomain);
				return isFeatureEnabledForProperties("EnableProxyRequestInterception", requestProperties, false);
		}

		@Override
		public boolean isRefillEnabled(String url) {
				// An empty url gives true. Otherwise the result is EnableRefillFields evaluated
				// with dev_key and url, defaulting to false.
				if (url != null && url.length() > 0) {
						HashMap<String, String> requestProperties = new HashMap<>();
						if (Fillr.getInstance().getDeveloperKey() != null)
								requestProperties.put(SDK_DEV_KEY, Fillr.getInstance().getDeveloperKey());
						requestProperties.put(SDK_URL_KEY, url);
						return isFeatureEnabledForProperties("EnableRefillFields", requestProperties, false);
				}
				return true;
		}

		@Override
		public boolean isPageClassifierEnabled() {
				return isFeatureEnabled("PageClassifier");
		}

		@Override
		public boolean isPageClassifierDisabledForUrlAndDevKey(String url) {
				// A null or empty url is treated as disabled.
				if (url != null && url.length() > 0) {
						return isFeatureEnabledForUrl("DisablePageClassifierDevKeyDomain", url);
				}
				return true;
		}

		@Override
		public boolean isOrderConfirmationScrapingEnabled() {
				return isFeatureEnabled("GlobalEnableOrderScraper");
		}

		@Override
		public boolean isOrderConfirmationScrapingDisabledForUrlAndDevKey(String url) {
				if (url != null && url.length() > 0) {
						return isFeatureEnabledForUrl("DisableOrderScraperDevKeyDomain", url);
				}
				return true;
		}

		@Override
		public boolean isProductPageScraperEnabled() {
				return isFeatureEnabled("GlobalEnableProductPageScraper");
		}

		@Override
		public boolean isProductPageScraperDisabledForUrlAndDevKey(String url) {
				if (url != null && url.length() > 0) {
						return isFeatureEnabledForUrl("DisableProductPageScraperDevKeyDomain", url);
				}
				return true;
		}

		@Override
		public String getToggleCollectionAsStringOutput() {
				return unleash.getToggleCollectionAsStringOutput();
		}

		@Override
		public boolean isMappingCacheEnabled() {
				return isFeatureEnabled("MappingCache");
		}

		@Override
		public boolean isUserAuthEnabled(String urlDomain) {
				if (urlDomain == null || urlDomain.isEmpty()) {
						return false;
				}

				return isFeatureEnabledForUrl("UserAuthEnabled", urlDomain);
		}

		@Override
		@Deprecated
		public boolean isAbandonmentTrackingEnabled() {
				// Fixed values that are not backed by any toggle.
				return false;
		}

		@Override
		public boolean isCaptureCreditCardEnabled() {
			return true;
		}

		@Override
		public boolean isCaptureValueEnabled() {
			return true;
		}

		@Override
		public boolean isRefillPromptEnabled() {
			return true;
		}

		@Override
		public boolean isAndroidNativeAutofillEnabled() {
				return isFeatureEnabled("AndroidNativeAutofill");
		}

		@Override
		public int getDatadogLogLevel() {
				return 0;
		}

		/**
		 * Replaces the singleton, for example with a test double. Passing null makes the next
		 * getInstance call create a fresh object.
		 */
		public static void setInstance(FeatureToggleManager instance) {
				FeatureToggleManagerImp.instance = instance;
		}

		/***
		 ** Test Purpose Methods
		 ***/
		public void setTestUnleashInstance(Unleash unleash) {
				// Writes the static field, so every caller of this class sees the new client.
				FeatureToggleManagerImp.unleash = unleash;
		}

}
