/*
 * Sign-up step that asks for a task type among three radio buttons, saves the choice under the
 * "tasktype" subscription key and then opens RegisterTaskMoney. checkOK holds the checked button's
 * index; the group listener sets it and the Next branch of the shared click listener reads it. The
 * other title button moves on without saving.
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

//选择任务类型注册
public class RegisterTaskType extends Activity {

	Button btnNext, btnCheckout;
	Intent intent;
	RadioGroup radioGroup;
	RadioButton radioButton0, radioButton1, radioButton2;
	/**
	 * 0, 1 or 2; left at 0 if the selection never changes, so Next then saves "0".
	 */
	int checkOK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.register_tasktype);
	    

	    init();
	}
	private void init() {
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioButton0 = (RadioButton)findViewById(R.id.radio_0);
		radioButton1 = (RadioButton)findViewById(R.id.radio_1);
		radioButton2 = (RadioButton)findViewById(R.id.radio_2);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Checked by button rather than by the passed id, so radio_2 yields 2.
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
		
		btnCheckout = (Button)findViewById(R.id.register_title_out);
		btnNext = (Button)findViewById(R.id.register_title_next);
		
		btnCheckout.setOnClickListener(listener);
		btnNext.setOnClickListener(listener);
			
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.register_title_out:
				intent = new Intent(RegisterTaskType.this,RegisterTaskMoney.class);
				startActivity(intent);
				break;
				
				//保存任务类型数据库，跳转用户选择价格注册
			case R.id.register_title_next:
				Log.e("checkok", checkOK+"");
				// Saved as the index string, e.g. "1", before leaving the page.
				SubscribeDB.setSubscribe(RegisterTaskType.this, "tasktype", String.valueOf(checkOK));
				intent = new Intent(RegisterTaskType.this,RegisterTaskMoney.class);
				startActivity(intent);
				break;
			default:
				break;
			}	
		}
	};

	

}
