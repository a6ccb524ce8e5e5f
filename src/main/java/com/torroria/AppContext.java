package com.torroria;

import android.app.Application;
import android.content.Context;

import com.torroria.api.ApiHttpClient;

/**
 * The application: sets up the shared HTTP client and gives the app context to code that has none.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiHttpClient.init(this);
    }

    public static Context context() {
        return instance;
    }
}
