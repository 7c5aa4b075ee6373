// Stand-in for the Freshchat SDK's image-loader type (not served here): what Freshchat.setImageLoader takes.
package com.freshchat.consumer.sdk;

public interface FreshchatImageLoader {
}
