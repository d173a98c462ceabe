/*
 * Shared helpers: a timestamp formatter for display, and a sender that posts a push notification
 * to a Firebase Cloud Messaging topic over HTTP with Volley. SendMessage builds the JSON body and
 * adds the headers in an overriding getHeaders. It then queues the request on a single queue,
 * created on first use and reused by later calls.
 */
package ht.carloproduction.hairaddict.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Util {
    /** One queue, with its dispatcher threads, serves every message that the app sends. */
    private static RequestQueue mRequestQueue;

    /**
     * Formats epoch milliseconds as day/month/year and a 24-hour time in the device's default time
     * zone. A new SimpleDateFormat is made on each call because instances are not thread-safe.
     */
    public static CharSequence createDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date dateCreated = calendar.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateFormat.format(dateCreated);
    }

    public static void SendMessage(Context context, String room, String message, String title, String body) {
        try {
            String url = "https://fcm.googleapis.com/fcm/send";
            JSONObject postData = new JSONObject();

            JSONObject jsonDataObject = new JSONObject();
            jsonDataObject.put("message", message);

            JSONObject jsonNotifyObject = new JSONObject();
            jsonNotifyObject.put("title", title);
            jsonNotifyObject.put("body", body);
            jsonNotifyObject.put("sound", "default");

            // "to" addresses every device subscribed to the topic named by room. The
            // "notification" block is displayed by the system when the receiving app is in the
            // background, while "data" carries the message string to the app itself.
            postData.put("to", "/topics/" + room);
            postData.put("data", jsonDataObject);
            postData.put("notification", jsonNotifyObject);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    // The Authorization header carries the server key in the key= form that this
                    // legacy FCM send endpoint expects.
                    headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    return headers;
                }
            };
            if (mRequestQueue == null) {
                // Using the application context keeps the queue from holding on to whichever
                // activity made the first call.
                mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            mRequestQueue.add(jsObjRequest);
        } catch (Exception ex) {

        }

    }
}
