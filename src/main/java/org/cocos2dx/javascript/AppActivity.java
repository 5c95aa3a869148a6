package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

/*
 * The game's launcher activity: it opens with the splash ad.
 * */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashAd.showSplashAd(this);
    }
}
