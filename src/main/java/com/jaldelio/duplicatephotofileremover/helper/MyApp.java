/*
 * Process-wide holder for state that several screens share: a static singleton, two typefaces
 * loaded from assets at startup, interstitial ad wrappers with a default ad request, and feature
 * flags.
 */
package com.jaldelio.duplicatephotofileremover.helper;

import app.dedup.AdRequestParams;
import app.dedup.FilterFlags;
import app.dedup.InterstitialAdWrapper;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

public class MyApp extends Application {

    private static MyApp instance = null;

    private Typeface regularTypeface;
    private Typeface italicTypeface;

    public static AdRequestParams adConfig = null;
    public InterstitialAdWrapper firstAd = null;
    public InterstitialAdWrapper interstitialAd = null;
    public InterstitialAdWrapper secondAd = null;
    public InterstitialAdWrapper thirdAd = null;
    public InterstitialAdWrapper fourthAd = null;
    public InterstitialAdWrapper fifthAd = null;
    public InterstitialAdWrapper sixthAd = null;
    public InterstitialAdWrapper seventhAd = null;

    /**
     * Defaults to all true; the splash screen's remote config can replace it.
     */
    public FilterFlags featureFlags = new FilterFlags(true, true, true, true, true, true, true, true);

    /**
     * The first call captures the Application from the given activity and builds the default ad
     * request once. Later calls ignore the activity.
     */
    public static MyApp getInstance(Activity activity) {
        if (MyApp.instance == null) {
            MyApp.setInstance((MyApp) activity.getApplication());
            if (MyApp.adConfig == null) {
                MyApp.adConfig = new AdRequestParams.Builder().build();
            }
        }
        return MyApp.instance;
    }

    /**
     * Keeps the first instance set and ignores later ones.
     */
    public static void setInstance(MyApp application) {
        if (MyApp.instance == null) {
            MyApp.instance = application;
        }
    }

    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public Typeface getItalicTypeface() {
        return italicTypeface;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/arap_ori_Italic.ttf");
        regularTypeface =  Typeface.createFromAsset(getAssets(), "fonts/ostri_ori_regular.ttf");


    }
}
