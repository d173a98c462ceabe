/*
 * Fills the title and description from the forum that an earlier screen stored in
 * Data.currentForum, which must be set before this screen starts.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ht.carloproduction.hairaddict.R;
import ht.carloproduction.hairaddict.data.Data;

/**
 * Shows Data.currentForum. Back opens the screen named by the "activityToCall" extra.
 */
public class ForumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        ((TextView) findViewById(R.id.tv_title)).setText(Data.currentForum.getTitle());
        ((TextView) findViewById(R.id.tv_description)).setText(Data.currentForum.getDescription());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The target is the app package, then ".view.activity.", then the extra; an extra of
        // "MainActivity" opens <package>.view.activity.MainActivity. The extra must therefore hold
        // a bare class name from that package.
        intent.setClassName(this, getPackageName() + ".view.activity." + getIntent().getStringExtra("activityToCall"));
        intent.putExtra("initiated", "true");
        startActivity(intent);
        // finish() removes this screen, so Back from the reopened screen does not come back here.
        finish();
    }
}
