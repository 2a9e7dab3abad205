/*
 * Displays a static contact screen under the shared custom title bar, whose home button is hidden
 * and whose back button closes the activity.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordano.netticket.R;

public class ContactActivity extends Activity{
    private Button homeButton;
    private TextView titleView;
    private Button backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the custom title must come before setContentView; setFeatureInt then fills
        // that title area with the titlebar layout, whose title and buttons are looked up below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_contact);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar);
        homeButton=(Button)findViewById(R.id.home);
        titleView=(TextView)findViewById(R.id.title);
        homeButton.setVisibility(View.INVISIBLE);
        titleView.setText("联系我们");
        backButton=(Button)findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
            }
        });
    }
}
