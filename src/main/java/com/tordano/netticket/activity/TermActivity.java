/*
 * Displays the terms-of-service layout under the custom title bar, with the home button hidden and
 * Back closing the screen.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordano.netticket.R;

public class TermActivity extends Activity {

	private TextView titleView; 
	private Button homeButton,backButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //设定窗口标题栏风格
        setContentView(R.layout.activity_term);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar); //载入标题栏
        
        homeButton = (Button) findViewById(R.id.home);
        titleView = (TextView) findViewById(R.id.title);
        // INVISIBLE keeps the button's space in the title bar, so the layout does not shift.
        homeButton.setVisibility(View.INVISIBLE);
        titleView.setText("服务条款");
        backButton = (Button) findViewById(R.id.bt_back);
        
    	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
