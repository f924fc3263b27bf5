package com.dorravio.sinovery;

import android.app.Application;
import android.content.Context;

import com.dorravio.sinovery.jpush.MyPushManager;
import com.dorravio.sinovery.network.NetAPI;
import com.dorravio.sinovery.utils.VLanguage;
import com.solbetro.develop.library.tools.VMTools;

/**
 * The application: holds the app context, starts the helper library and push, and applies the
 * saved language to the app and to the server calls.
 */
public class VApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        VMTools.init(this);
        MyPushManager.getInstance().initPush(this);

        // zh pairs with zh_CN and every other language with en_AU, as on the Me tab.
        String language = VLanguage.localLanguage(this);
        VLanguage.changeAppLanguage(this, language);
        NetAPI.setLang(language.equals("zh") ? "zh_CN" : "en_AU");
    }
}
