/*
 * Single-choice period screen: the radio group's listener maps the checked button to 1 through 4
 * in checkOK. Confirm stores that number as "getperiod" and brings UserSubscribe forward with
 * CLEAR_TOP, and back stores nothing.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.SubscribeDB;

public class SubscribePeriod  extends Activity{
	RadioGroup radioGroup;
	RadioButton radioButton1, radioButton2,radioButton3,radioButton4;
	Button btnCheckout, btnNext;
/**
 * Starts at 0, a value no button assigns, so confirming with nothing checked stores "0".
 */
int checkOK;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_period);

		init();

	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radio_1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_2);
		radioButton3 = (RadioButton) findViewById(R.id.radio_3);
		radioButton4 = (RadioButton) findViewById(R.id.radio_4);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each button is checked in turn; in a radio group only one is checked, so one
				// value is set.
				if (radioButton1.isChecked()) {
					checkOK =1;
				}
				if (radioButton2.isChecked()) {
					checkOK =2;
				}
				if (radioButton3.isChecked()) {
					checkOK =3;
				}
				if (radioButton4.isChecked()) {
					checkOK =4;
				}
				
			}
		});

		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout.setText("返回");
		btnNext.setText("确定");

		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_title_out:
				onBackPressed();
				break;
			case R.id.register_title_next:
				Log.e("checkok", checkOK+"");
				// The number is stored as text; for example, the third button gives "3".
				SubscribeDB.setSubscribe(SubscribePeriod.this, "getperiod", String.valueOf(checkOK));
				intent = new Intent(SubscribePeriod.this, UserSubscribe.class);
				// addFlags adds to the new intent's flags, which are empty here, so it has the
				// same effect as setFlags.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}

		}
	};

}
