package com.facebook.react.modules.network;

import com.syvato.DeviceInfoHelper;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Map;

import okhttp3.OkHttpClient;

public class NetworkingModuleUtils {
   public static NetworkingModule createNetworkingModuleWithCustomClient(ReactApplicationContext reactContext) {
        OkHttpClient customOkHttpClient = OkHttpClientProvider.createClient();
        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(reactContext);
        Map<String, Object> deviceInfoData = deviceInfoHelper.getConstants();
        String userAgent = "SyvaTo/" + deviceInfoData.get("versionCode").toString()
                + " Android/" + deviceInfoData.get("brandName") + "/" + deviceInfoData.get("modelName");
        return new NetworkingModule(reactContext, userAgent, customOkHttpClient);
    }
}
