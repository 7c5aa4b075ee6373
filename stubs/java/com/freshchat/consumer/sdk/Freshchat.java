// Stand-in for the Freshchat support-chat SDK (not served here): keeps what it is given; no chat service behind it.
package com.freshchat.consumer.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {

    private static Freshchat sInstance;
    private static FreshchatImageLoader sImageLoader;

    private final Context mContext;
    private FreshchatConfig mConfig;
    private FreshchatUser mUser = new FreshchatUser();
    private final Map<String, String> mUserProperties = new HashMap<>();
    private String mExternalId;
    private String mRestoreId;
    private String mPushToken;

    private Freshchat(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Freshchat(context);
        }
        return sInstance;
    }

    public static void setImageLoader(FreshchatImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    /**
     * There is no chat service behind this stand-in, so nothing is shown.
     */
    public static void showConversations(Context context) {
    }

    public void init(FreshchatConfig config) {
        mConfig = config;
    }

    public FreshchatUser getUser() {
        return mUser;
    }

    public void setUser(FreshchatUser user) {
        mUser = user;
    }

    public void identifyUser(String externalId, String restoreId) {
        mExternalId = externalId;
        mRestoreId = restoreId;
    }

    public void setUserProperties(Map<String, String> properties) {
        // Properties are only merged into this local map, a repeated key keeping the newer value;
        // the Freshchat SDK sends them to its service.
        mUserProperties.putAll(properties);
    }

    public void setPushRegistrationToken(String token) {
        mPushToken = token;
    }
}
