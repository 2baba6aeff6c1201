/*
 * Sign-up step that asks for a price choice among six radio buttons and saves it as the "price"
 * subscription value before opening RegisterAddress. The group's change listener keeps checkOK
 * equal to the index of the checked button, and the shared click listener reads it when Next is
 * tapped. The other title button opens RegisterAddress without saving.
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

//选择价格注册
public class RegisterTaskMoney extends Activity {

	Intent intent;
	Button btnNext, btnCheckout;
	RadioGroup radioGroup;
	RadioButton radioButton0, radioButton1, radioButton2, radioButton3, radioButton4, radioButton5;
	/**
	 * Index 0 to 5 of the checked price button; it stays 0, the Java default, if the selection
	 * never changes, so Next then saves "0".
	 */
	int checkOK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.register_taskmoney);
	    

	    init();
	}
	private void init() {
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton)findViewById(R.id.radio_0);
		radioButton1 = (RadioButton)findViewById(R.id.radio_1);
		radioButton2 = (RadioButton)findViewById(R.id.radio_2);
		radioButton3 = (RadioButton)findViewById(R.id.radio_3);
		radioButton4 = (RadioButton)findViewById(R.id.radio_4);
		radioButton5 = (RadioButton)findViewById(R.id.radio_5);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Each button is tested in turn rather than reading the passed id, so the value is
				// the index of whichever button is checked, e.g. radio_3 gives 3.
				if (radioButton0.isChecked()) {
					checkOK = 0;
				}
				if (radioButton1.isChecked()) {
					checkOK = 1;
				}
				if (radioButton2.isChecked()) {
					checkOK = 2;
				}
				if (radioButton3.isChecked()) {
					checkOK = 3;
				}
				if (radioButton4.isChecked()) {
					checkOK = 4;
				}
				if (radioButton5.isChecked()) {
					checkOK = 5;
				}
			}
		});
		
		btnCheckout = (Button)findViewById(R.id.register_title_out);
		btnNext = (Button)findViewById(R.id.register_title_next);
		
		// Both buttons share one listener that branches on the view id; the field is set during
		// construction, so it is ready here.
		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);
			
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.register_title_out:
				intent = new Intent(RegisterTaskMoney.this,RegisterAddress.class);
				startActivity(intent);
				break;
				
				//保存价格数据库，跳转地址注册
			case R.id.register_title_next:
				Log.e("checkok", checkOK+"");
				// Stored as a string, e.g. "3".
				SubscribeDB.setSubscribe(RegisterTaskMoney.this, "price", String.valueOf(checkOK));
				intent = new Intent(RegisterTaskMoney.this,RegisterAddress.class);
				startActivity(intent);
				break;
			default:
				break;
			}	
		}
	};

	

}
