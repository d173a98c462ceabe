/*
 * Application subclass that, at process start and before any activity runs, opens and closes the
 * local Database once, and shows a long toast whenever the system reports low memory.
 */
package ht.carloproduction.hairaddict;

import android.app.Application;
import android.widget.Toast;

import com.android.volley.RequestQueue;

import ht.carloproduction.hairaddict.data.Database;

public class App extends Application {
    private RequestQueue requestQueue;
    private static App mInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        Database database=new Database(this);
        database.open();
        database.close();



    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this,"",Toast.LENGTH_LONG).show();
    }
}
