// Stand-in for the Freshchat SDK's built-in image loader factory (com.freshchat.consumer.sdk.j.af, not served here).
package com.freshchat.consumer.sdk.j;

import android.content.Context;

import com.freshchat.consumer.sdk.FreshchatImageLoader;

public class af implements FreshchatImageLoader {

    private final Context mContext;

    private af(Context context) {
        mContext = context;
    }

    public static FreshchatImageLoader aw(Context context) {
        return new af(context);
    }
}
