/*
 * Static wrappers that each send one request to a fixed endpoint through RallabexApiCall and
 * return the response body as a string. Any exception is turned into null, so callers only need a
 * null check, as HomeFragment does for the banners.
 */
package rallabex.droid.api;

import java.util.LinkedHashMap;

public class RallabexApi {

    public static String getBanner(){
        try {
            return RallabexApiCall.getWebserviceCall("https://www.tileapp.example/test_folder/mobileapp/api/banners");
        } catch (Exception e){
            return null;
        }
    }
    public static String getAppDetail(String token){
        try {
            // Keeps the two parameters in insertion order, token first and then the fixed platform
            // value.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("token", token);
            params.put("type", "android");
            return RallabexApiCall.postWebserviceCall("https://www.tileapp.example/test_folder/mobileapp/api/app_details", params);
        } catch (Exception e){
            return null;
        }
    }
    public static String getMenu(){
        try {

            return RallabexApiCall.getWebserviceCall("https://www.tileapp.example/test_folder/mobileapp/api/menus");
        } catch (Exception e){
            return null;
        }
    }
    public static String getNews(){
        try {

            return RallabexApiCall.getWebserviceCall("https://www.tileapp.example/test_folder/mobileapp/api/news");
        } catch (Exception e){
            return null;
        }
    }
    public static String getNotification(String notification_id){
        try {

            // The id is joined to the path as given, so it must already be usable as a path
            // segment.
            return RallabexApiCall.getWebserviceCall("https://www.tileapp.example/test_folder/mobileapp/api/news/detail/"+notification_id);
        } catch (Exception e){
            return null;
        }
    }


}
