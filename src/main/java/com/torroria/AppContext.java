package com.torroria;

import android.app.Application;
import android.content.Context;

import com.quabetra.theme.CHSDCardLoader;
import com.torroria.api.ApiHttpClient;

import skin.support.SkinCompatManager;

/**
 * The application: sets up the shared HTTP client and the classroom's skin loader, and gives the app context to code that has none.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiHttpClient.init(this);
        SkinCompatManager.init(this).addStrategy(new CHSDCardLoader());
    }

    public static Context context() {
        return instance;
    }
}
