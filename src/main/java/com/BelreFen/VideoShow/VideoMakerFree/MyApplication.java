/*
 * Application subclass that captures the application context in onCreate. It also keeps a list of
 * PromoApp items, which starts empty and can be read or replaced through a getter and a setter.
 */
package com.BelreFen.VideoShow.VideoMakerFree;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.BaseApplication;
import promo.PromoApp;

public class MyApplication  extends BaseApplication
{
    private List<PromoApp> items = new ArrayList<>();
    public Context appContext =null;

    public MyApplication() {
        new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
    }

    public  List<PromoApp> getItems() {
        return this.items;
    }

    /**
     * Replaces the list reference without copying it, and returns this so that calls can be
     * chained.
     */
    public MyApplication setItems(List<PromoApp> items) {
        this.items = items;
        return  this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        Handler handler = new Handler(appContext.getMainLooper());
    }

}
