/*
 * Email-binding screen; onCreate only calls the base class and sets no layout.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * 绑定邮箱
 */
public class EmailBinding extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
