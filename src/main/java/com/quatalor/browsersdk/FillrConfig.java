package com.quatalor.browsersdk;

import android.text.TextUtils;

import com.quatalor.browsersdk.model.FillrWidgetAuth;

/**
 * Keys and widget auth are fixed at construction; the affiliate and logging flags can change later
 * and start false.
 */
public class FillrConfig {
		private final String devKey;
		private final String secretKey;
		private final FillrWidgetAuth remoteDependencyAuth;
		private boolean enableAffiliates;
		private boolean enableLogging;

		/**
     * Configuration class that encapsulates basic configuration options
     *
     * @param developerKey a valid developer key
     * @param secretKey a valid secret key
     * @param remoteDependencyAuth a valid FillrWidgetAuth
     */

    public FillrConfig(String developerKey, String secretKey, FillrWidgetAuth remoteDependencyAuth) {
				this.devKey = developerKey;
				this.secretKey = secretKey;
				this.remoteDependencyAuth = remoteDependencyAuth;
		}

    public String getDevKey(){
        return devKey;
    }
    public String getSecretKey(){
        return secretKey;
    }
		FillrWidgetAuth getRemoteDependencyAuth(){
        return remoteDependencyAuth;
    }

    /**
     * @return true if the configuration options are valid, false otherwise.
     */
    public boolean isValid() {
        // Valid only when both keys are non-empty and the widget auth exists and is itself valid.
        return !TextUtils.isEmpty(devKey) && !TextUtils.isEmpty(secretKey) && remoteDependencyAuth != null && remoteDependencyAuth.isValid();
    }

		/**
		 * Leaves every credential null, so isValid is always false for such an instance.
		 */
		private FillrConfig() {
        devKey = null;
        secretKey = null;
        remoteDependencyAuth = null;
    }

		public boolean isAffiliateEnabled() {
				return enableAffiliates;
		}

		public boolean isLogsEnabled() {
				return enableLogging;
		}

		public void setAffiliateEnabled(boolean enabled) {
				this.enableAffiliates = enabled;
		}

		public void setLogsEnabled(boolean enableLogging) {
				this.enableLogging = enableLogging;
		}

}
