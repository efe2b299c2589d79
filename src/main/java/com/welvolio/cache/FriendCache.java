/*
 * Stores a friend's user id, name, avatar and access token as one JSON string in app preferences,
 * under the key "rongUserId" followed by the user id.
 */
package com.welvolio.cache;

import com.welvolio.domain.Friend;
import com.welvolio.util.AppPreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCache {

    public static void saveFriend(Friend friend){
        JSONObject json = new JSONObject();
        try {
            json.put("userId", String.valueOf(friend.getUserId()));
            // String.valueOf turns a null field into the text "null", so missing values are stored
            // as that word and not left out.
            json.put("name", String.valueOf(friend.getName()));
            json.put("avatar", String.valueOf(friend.getAvatar()));
            json.put("accessToken", String.valueOf(friend.getAccessToken()));
            AppPreferenceStore.putString("rongUserId"+friend.getUserId(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
