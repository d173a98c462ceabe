/*
 * Process-wide static state shared between screens: the chosen category, user, feed and forum, a
 * click counter, and a country code read lazily from the user_info setting.
 */
package ht.carloproduction.hairaddict.data;

import android.content.Context;

import ht.carloproduction.hairaddict.model.Feed;
import ht.carloproduction.hairaddict.model.Forum;
import ht.carloproduction.hairaddict.model.HairAddictSetting;

public class Data {
    public static String currentCategory="";
    public static String currentUserId="",currentUserName="";
    public static int totalclic=10;
    public static Feed currentFeed;
    public static Forum currentForum;
    private static String countryCode;

    // "!" in the pattern is replaced by the lower-cased description of the user_info setting
    public static String getCountryCode(Context context) {
        // The code is cached after the first successful lookup. If no user_info setting exists, it
        // stays at the raw pattern and the else branch queries again on the next call. Example: a
        // description of "XY" yields "*xy*".
        if(countryCode==null){

            HairAddictSetting setting=HairAddictSetting.SelectByCategory(context, "user_info");
            countryCode="*!*";
            if(setting!=null){
                countryCode=countryCode.replace("!",setting.getContentDescription().toLowerCase());
            }
        }else if(countryCode.equals("*!*")){
            HairAddictSetting setting=HairAddictSetting.SelectByCategory(context, "user_info");
            countryCode="*!*";
            if(setting!=null){
                countryCode=countryCode.replace("!",setting.getContentDescription().toLowerCase());
            }
        }

        return countryCode;
    }
}
