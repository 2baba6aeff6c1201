/*
 * Single-choice language screen: the radio group's listener maps the checked button to 0, 1 or 2
 * in checkOK. Confirm stores that number as the "lang" subscription value and brings UserSubscribe
 * forward with CLEAR_TOP. Back leaves without storing anything.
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

public class SubscribeLanguage extends Activity {
	RadioGroup radioGroup;
	RadioButton radioButton0, radioButton1, radioButton2;
	Button btnCheckout, btnNext;
/**
 * Defaults to 0, so confirming with no button checked stores "0", the same value as the first
 * button.
 */
int checkOK;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_language);

		init();

	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton) findViewById(R.id.radio_0);
		radioButton1 = (RadioButton) findViewById(R.id.radio_1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_2);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads each button's state instead of checkedId; only one button in a group is
				// checked, so at most one branch assigns.
				if (radioButton0.isChecked()) {
					checkOK =0;
				}
				if (radioButton1.isChecked()) {
					checkOK =1;
				}
				if (radioButton2.isChecked()) {
					checkOK =2;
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
				Log.e("checkok",checkOK+"");
				// The stored value is the index as text; for example, the second button gives "1".
				SubscribeDB.setSubscribe(SubscribeLanguage.this, "lang", String.valueOf(checkOK));
				intent = new Intent(SubscribeLanguage.this, UserSubscribe.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}

		}
	};
}
