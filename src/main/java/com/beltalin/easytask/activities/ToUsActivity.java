/*
 * Shows the about screen: it loads the to_us layout, sets the title text and makes the back button
 * act like the system back key.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltalin.easytask.R;

/**
 * 关于我们界面
 */
public class ToUsActivity extends Activity {
	Button btnBack;
	TextView textTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_us);
		init();
	}

	/**
	 * 初始化所有控件
	 */
	private void init() {
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as the system back key, which by default finishes this activity.
				onBackPressed();
			}
		});
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("关于我们");
	}

}
