// Plain stand-in for the camera stream player, which is not served: it shows the page URI that it
// was opened with.
package com.wedone.camplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CameraPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText(getIntent().getDataString());
        setContentView(page);
    }
}
