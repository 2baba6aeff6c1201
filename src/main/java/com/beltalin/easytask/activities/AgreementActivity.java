/*
 * Shows the user registration agreement by inflating the agreement layout; the screen has no other
 * behavior.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.os.Bundle;

import com.beltalin.easytask.R;

/**
 * 用户注册协议界面
 */
public class AgreementActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
	}	
}
