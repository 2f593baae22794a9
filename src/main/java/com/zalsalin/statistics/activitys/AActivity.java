/*
 * Shows the about layout with two buttons. The first button records the event tagOnA and closes
 * the screen. The lifecycle hooks give ZalsalinClickAgent the resume, pause and stop calls it
 * pairs up.
 */
package com.zalsalin.statistics.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalsalin.questionnaire.R;
import com.zalsalin.statistics.ZalsalinClickAgent;

/**
 * Test screen that forwards its lifecycle to ZalsalinClickAgent so its time on screen is recorded.
 */
public class AActivity extends Activity implements View.OnClickListener{
	private Button btn1;
	private Button btn2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		btn1 = findViewById(R.id.imageButton1);
		btn1.setOnClickListener(this);
		btn1.setVisibility(View.VISIBLE);
		btn2 = findViewById(R.id.imageButton2);
		btn2.setOnClickListener(this);
		btn2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the first button is handled; clicks on the second match no case and do nothing.
		switch(v.getId()){
		case R.id.imageButton1:
			// Recorded before finish(), which then leads to onPause and closes the timing opened
			// in onResume.
			ZalsalinClickAgent.onEvent(AActivity.this, "tagOnA");
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(AActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Must follow onResume on this same activity, since the service records a duration only
		// when the class names match.
		ZalsalinClickAgent.onPause(AActivity.this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(AActivity.this);
	}
}
