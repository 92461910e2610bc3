package com.myapp.sdkproxy.core;

/** The vendor's addresses that SdkFacade does not name itself, on the same hosts. */
public class RequestKeys {

    /**
     * Fixed in code and not read from the settings.
     */
    public static String getConfigUrl() {
        return "https://openapi.sdkvendor.example/data/api/sync";
    }

    public static String getEventUrl() {
        return "https://openapi.sdkvendor.example/data/api/event";
    }
}
