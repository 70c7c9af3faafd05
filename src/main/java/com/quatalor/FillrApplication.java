package com.quatalor;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.embedded.profile.UserGeneratedProfile;

import net.nordedex.PopEncryptorV2;
import net.nordedex.PopEncryptorV2_;

public class FillrApplication {
    private static final String TAG = FillrApplication.class.getName();

    private static FillrApplication mInstance;
    private PopEncryptorV2 popEncryptor;

    private FillrApplication() {
    }

    /**
     * get instance of the FillrApplication
     *
     * @return instance of the FillrApplication
     */
    public static FillrApplication getInstance() {
        if (mInstance == null) mInstance = new FillrApplication();

        return mInstance;
    }

    /**
     * get instance of the FillrApplication
     *
     * @return instance of the FillrApplication
     */
    @Deprecated
    public static FillrApplication getPopApplication() {
        if (mInstance == null) mInstance = new FillrApplication();

        return mInstance;
    }

    /**
     * getPopEncryptor - gets instance of popEncryptor
     */
    public PopEncryptorV2 getPopEncryptor(Context context, char[] password) {
        if (popEncryptor == null) {
            popEncryptor = PopEncryptorV2_.getInstance_(context);
        }
        if (!popEncryptor.isInit()) {
            popEncryptor.init(password);
        }
        return popEncryptor;
    }

    public void init(Context context) {
        init(context, false);
    }

    public void setPopEncryptorInit(boolean isInit) {
        if (popEncryptor != null) {
            popEncryptor.setInit(isInit);
        }
    }

    public void init(Context context, boolean skipProfileSetup) {
        popEncryptor = PopEncryptorV2_.getInstance_(context);
        ErrorReportHandler.initProvider(context);
        if (!skipProfileSetup) {
            new UserGeneratedProfile(context).startProfileSetup();
        }
    }

    public void clearEncryptor() {
        if (popEncryptor != null) {
            popEncryptor.setInit(false);
        }
    }
}
