/*
 * Lets the user pick one of three radio options valued 1 to 3, saves the pick under the
 * subscription key "gettime" through SubscribeDB, and returns to UserSubscribe. The group listener
 * rewrites checkOK on every change, and the confirm button persists whatever value it holds at
 * click time.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.SubscribeDB;

public class SubscribeTime extends Activity {
	RadioGroup radioGroup;
	RadioButton radioButton1, radioButton2, radioButton3;
	Button btnCheckout, btnNext;
	/**
	 * Starts at the int default 0, which no button maps to, so confirming before any choice saves
	 * "0" rather than a value from 1 to 3.
	 */
	int checkOK;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_time);
		init();
	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radio_1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_2);
		radioButton3 = (RadioButton) findViewById(R.id.radio_3);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(radioButton1.isChecked()){
					checkOK=1;
				}
				if(radioButton2.isChecked()){
					checkOK=2;
				}
				if(radioButton3.isChecked()){
					checkOK=3;
				}
			}
		});
		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout.setText("\u8fd4\u56de");
		btnNext.setText("\u786e\u5b9a");
		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_title_out:
				onBackPressed();
				break;
			case R.id.register_title_next:
				Log.e("checkok", ""+checkOK);
				SubscribeDB.setSubscribe(SubscribeTime.this, "gettime", String.valueOf(checkOK));
				intent=new Intent(SubscribeTime.this, UserSubscribe.class);
				// addFlags adds CLEAR_TOP to any flags already set; an existing UserSubscribe in
				// the task is brought forward and the activities above it are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
}
