/*
 * Adds a fixed set of JSON and client-identification headers to each outgoing OkHttp request, then
 * hands the rebuilt request on down the chain. Config values are read from the injected module on
 * every call, so the headers reflect that config at request time.
 */
package com.raltetia.roktsdk.internal.dagger.singleton

import android.os.Build
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.Utils
import okhttp3.Interceptor
import okhttp3.Response

internal class RequestHeaderInterceptor(
    private val logger: Logger,
    private val module: AppModule
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        logger.log("NETWORK", "LAUNCHING REQUEST")
        // addHeader appends rather than replaces, so any same-named header already on the request
        // is kept alongside. Device model falls back to N/A when no name is found.
        return chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .addHeader("rokt-sdk-version", "3.15.9")
                .addHeader("rokt-os-type", "Android")
                .addHeader("rokt-os-version", Build.VERSION.RELEASE)
                .addHeader("rokt-device-model", Utils.getDeviceName() ?: "N/A")
                .addHeader("rokt-package-name", module.appConfig.clientPackageName)
                .addHeader("rokt-package-version", module.appConfig.appVersion)
                .addHeader("rokt-tag-id", module.appConfig.roktTagId)
                .addHeader(
                    "rokt-sdk-framework-type",
                    getFrameworkType(module.appConfig.frameworkType)
                )
                .addHeader(
                    "rokt-ui-locale",
                    module.appConfig.application.resources.configuration.locales[0].toString()
                )
                .build()
        )
    }
}
