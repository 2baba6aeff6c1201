/*
 * Lets the user pick one of three radio options, saves the pick under the subscription key
 * "tasktype" through SubscribeDB, and returns to UserSubscribe. The group listener keeps checkOK
 * in step with whichever button is checked. The confirm button reads checkOK only at click time,
 * so the saved value is the last one checked.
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

/**
 * 订阅的任务类型
 */
public class SubscribeTaskType extends Activity {
	RadioGroup radioGroup;
	RadioButton radioButton0, radioButton1, radioButton2;
	Button btnCheckout, btnNext;
	/**
	 * Index of the checked option, 0 to 2; it stays at the int default 0 until a button is
	 * checked, so confirming with no choice saves "0", the same value as radio_0.
	 */
	int checkOK;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_tasktype);
		init();
	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton) findViewById(R.id.radio_0);
		radioButton1 = (RadioButton) findViewById(R.id.radio_1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_2);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radioButton0.isChecked()) {
					checkOK = 0;
				}
				if (radioButton1.isChecked()) {
					checkOK = 1;
				}
				if (radioButton2.isChecked()) {
					checkOK = 2;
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
				Log.e("checkok", "" + checkOK);
				SubscribeDB.setSubscribe(SubscribeTaskType.this, "tasktype", String.valueOf(checkOK));
				intent = new Intent(SubscribeTaskType.this, UserSubscribe.class);
				// With CLEAR_TOP, if a UserSubscribe is already in the task, the activities above
				// it, this one included, are finished and that instance is brought forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
}
