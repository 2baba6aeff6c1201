/*
 * Lets the user pick one of ten top tags, highlights the pick, and on next sends it to the service
 * and opens the next registration screen. The button listeners call next and skip, which
 * SubscribeBigTag overrides so the same screen can serve subscriptions.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.SubscribeDB;

/**
 * Registration step after the password: one industry, stored as "indus". layout1 to layout10 are
 * the top tags 1 to 10, in the order of TagLeftFragment's icons. Next opens its sub-tags.
 */
public class RegisterBigTag extends Activity {
	Button btnNext, btnCheckout;
	Intent intent;
	LinearLayout[] layouts;
	/** The picked industry; 0 while none is picked. */
	int tagid;

	private static final int[] LAYOUT_IDS = { R.id.layout1, R.id.layout2,
			R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6,
			R.id.layout7, R.id.layout8, R.id.layout9, R.id.layout10 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_bigtag);
		init();
	}

	private void init() {
		layouts = new LinearLayout[LAYOUT_IDS.length];
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			layouts[i] = (LinearLayout) findViewById(LAYOUT_IDS[i]);
			// Layout index i stands for tag i+1; for example, layouts[2] picks tag 3.
			final int id = i + 1;
			layouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tagid = id;
					// Clearing every background first leaves only the latest pick highlighted.
					for (LinearLayout layout : layouts) {
						layout.setBackgroundResource(0);
					}
					v.setBackgroundResource(R.drawable.user_bg);
				}
			});
		}
		btnCheckout = (Button) findViewById(R.id.register_title_out);
		btnNext = (Button) findViewById(R.id.register_title_next);
		btnCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a pick, next skips like the skip button.
				if (tagid > 0) {
					// Blocks on the service call before the next screen starts. SubscribeDB only
					// prints a failure, so the next screen opens either way.
					SubscribeDB.setSubscribe(RegisterBigTag.this, "indus", String.valueOf(tagid));
					next();
				} else {
					skip();
				}
			}
		});
	}

	/** Goes on to the sub-tags of the stored industry. */
	void next() {
		intent = new Intent(this, RegisterSmallTag.class);
		intent.putExtra("tagid", tagid);
		startActivity(intent);
	}

	/** Skips industry and sub-tags, storing nothing. */
	void skip() {
		intent = new Intent(this, RegisterTaskType.class);
		startActivity(intent);
	}
}
