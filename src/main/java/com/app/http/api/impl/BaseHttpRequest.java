/*
 * Describes one request as a URL, form parameters and a JSON string; NetApi.request sends only the
 * URL and parameters.
 */
package com.app.http.api.impl;

import com.loopj.android.http.RequestParams;

public abstract class BaseHttpRequest {

    public abstract String getUrl();

    public abstract RequestParams getRequestParams();

    public abstract String getJson();
}
