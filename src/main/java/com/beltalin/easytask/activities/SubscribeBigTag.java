/*
 * Reuses RegisterBigTag's screen to edit the industry subscription, changing only the button
 * labels and where next and skip lead.
 */
package com.beltalin.easytask.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The industry subscription, opened from UserSubscribe: picks and stores "indus" as
 * RegisterBigTag does, then opens SubscribeSmallTag for its sub-tags; 返回 goes back.
 */
public class SubscribeBigTag extends RegisterBigTag {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs init first, so both buttons exist before their labels are replaced.
		super.onCreate(savedInstanceState);
		btnCheckout.setText("返回");
		btnNext.setText("确定");
	}

	@Override
	void next() {
		intent = new Intent(this, SubscribeSmallTag.class);
		// The tag goes as a string extra here, where RegisterBigTag puts an int.
		intent.putExtra("tagid", String.valueOf(tagid));
		startActivity(intent);
	}

	@Override
	void skip() {
		onBackPressed();
	}
}
