/*
 * Wraps the shared Gson instance from AppConstants in a new JsonMapper on every call.
 */
package modules;

import app.common.AppConstants;

import json.JsonMapper;

public class JsonModule {

    public JsonMapper provideJsonMapper() {
        return new JsonMapper(AppConstants.gson);
    }
}
