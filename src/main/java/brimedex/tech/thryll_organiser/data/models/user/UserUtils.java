/*
 * Reads and writes the signed-in user's profile, plus a push token and a picture date, as
 * string-keyed entries in the app's default SharedPreferences, so every method here shares one
 * store. The writers use apply(), which updates the in-memory store at once and writes to disk in
 * the background, so a read straight after a save already sees the new value. savePreliminaryUser
 * stores only id, name, mobile and email; saveUser later rewrites those, adds username, and writes
 * the optional fields only when they are non-null. isUserIdSet reports whether a user has been
 * saved, and clearUserData wipes the whole store.
 */
package brimedex.tech.thryll_organiser.data.models.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserUtils {
    /**
     * Builds a fresh User from the stored keys on each call, so it returns a non-null User even
     * before any save: most strings come back null, "ig" and "city" come back as empty strings,
     * and gender comes back as 6.
     */
    public static User GetLocalUser(Context context){

        User user = new User();

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        user.setUserId(preferences.getString("userId", null));
        user.setPhoneNumber(preferences.getString("userMobile", null));
        user.setUsername(preferences.getString("username", null));
        user.setBio(preferences.getString("bio", null));
        user.setName(preferences.getString("name", null));
        user.setIghandle(preferences.getString("ig", ""));
        user.setGender(preferences.getInt("gender", 6));
        user.setEmail(preferences.getString("email", null));
        user.setProfilePicUri(preferences.getString("picUri", null));
        user.setCurrentCity(preferences.getString("city", ""));

        return user;

    }

    public static String GetUserId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userId", null);
    }

    public static String GetUsername(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("username", null);

    }

    public static String GetToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fcm_token", null);

    }

    /**
     * An absent id and an empty id both count as not set, so an id saved as "" still reads as
     * logged out.
     */
    public static boolean isUserIdSet(Context context){
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("userId", null);
        if (userId != null && !userId.isEmpty()){
            return true;
        }else {
            return false;
        }
    }

    public static void saveUserToken(Context context, String token){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        editor.putString("fcm_token", token);
        editor.apply();
    }


    /**
     * SharedPreferences treats putString with a null value as a removal, so a null field here
     * deletes any value already stored under that key.
     */
    public static void savePreliminaryUser(Context context, User user){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        editor.putString("userId", user.getUserId());
        editor.putString("name", user.getName());
        editor.putString("userMobile", user.getPhoneNumber());
        editor.putString("email", user.getEmail());

        editor.apply();

    }

    public static void saveUser(Context context, User user){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        // These four writes are unconditional, so a null username or email erases the stored
        // value, unlike the guarded fields below.
        editor.putString("userId", user.getUserId());
        editor.putString("username", user.getUsername());
        editor.putString("name", user.getName());
        editor.putString("email", user.getEmail());
        // Gender is a boxed Integer, so this check avoids an unboxing NullPointerException in
        // putInt and leaves any earlier stored gender untouched.
        if (user.getGender() != null){
            editor.putInt("gender", user.getGender());
        }

        if (user.getBio() != null){
            editor.putString("bio", user.getBio());
        }
        if (user.getPhoneNumber() != null){
            editor.putString("userMobile", user.getPhoneNumber());
        }
        if (user.getProfilePicUri() != null){
            editor.putString("picUri", user.getProfilePicUri());
        }

        editor.apply();


    }

    public static void savePictureModifiedDate(Context context, String modifiedDate){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("picture_modified_date", modifiedDate);
        editor.apply();
    }

    public static String getPictureModifiedDate(Context context){
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Falls back to the string "0" rather than null when no date was ever saved, so callers
        // always get a non-null value.
        return sharedPreferences.getString("picture_modified_date", "0");
    }


    /**
     * Clears every key in the default preferences, not only the user fields, so the "fcm_token"
     * and "picture_modified_date" entries are removed as well.
     */
    public static void clearUserData(Context context){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }
}
