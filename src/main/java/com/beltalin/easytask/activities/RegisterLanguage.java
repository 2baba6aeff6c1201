/*
 * Last registration step. Checking a radio button stores 0, 1 or 2 in checkOK. Next writes that
 * value as "lang" through SubscribeDB and opens IndexActivity. Cancel opens IndexActivity without
 * storing anything.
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

public class RegisterLanguage extends Activity {
	
	Button btnCheckout;
	Button btnNext;
	
	RadioGroup radioGroup;
	RadioButton radioButton0;
	RadioButton radioButton1;
	RadioButton radioButton2;
	Intent intent;
	
	/**
	 * Defaults to 0, so pressing Next without touching the group stores "0".
	 */
	int checkOK;
	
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
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The listener ignores its arguments and reads each button instead. If no button
				// is checked, checkOK keeps its previous value.
				if(radioButton0.isChecked()){
					checkOK = 0;
				}
				if(radioButton1.isChecked()){
					checkOK = 1;
				}
				if(radioButton2.isChecked()){
					checkOK = 2;
				}
			}
		});
		
		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);

	}
	
	//定义OnClickListener监听器   点击事件
	View.OnClickListener listener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.register_title_out:
				intent = new Intent(RegisterLanguage.this, IndexActivity.class);
				// CLEAR_TOP brings an existing IndexActivity forward and finishes the registration
				// screens stacked above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.register_title_next:
				Log.e("checkok", checkOK+"");
				// The int is stored as its decimal string, so for example checkOK 2 is saved as
				// "2".
				SubscribeDB.setSubscribe(RegisterLanguage.this,
						"lang", String.valueOf(checkOK));
				intent = new Intent(RegisterLanguage.this, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}
	};

}
