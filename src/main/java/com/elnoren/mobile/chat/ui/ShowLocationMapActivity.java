/*
 * Displays a location passed in the mapLocation extra as its title, address and a
 * latitude,longitude line in the detail layout, and closes at once if the extra is missing.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttMapLocation;

/**
 * A shared location: its name, address and coordinates. The map itself is the map SDK's, a
 * renderer that is not part of this build.
 */
public class ShowLocationMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        AttMapLocation location = getIntent().getParcelableExtra("mapLocation");
        if (location == null) {
            // The return is needed because finish does not end onCreate, and the lines below would
            // read the null location.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(location.getTitle());
        ((TextView) findViewById(R.id.tvContent)).setText(location.getAddress());
        ((TextView) findViewById(R.id.tvExtra)).setText(location.getLatitude() + "," + location.getLongitude());
    }
}
