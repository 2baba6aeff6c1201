/*
 * Builds the home screen and, before its panes load, copies the service's tag list into the local
 * FinalDb table once. onCreate fills the local tags first, then puts TagLeftFragment,
 * TilteFragment and SetUpRightFragment into the three frames. showLeft and showRight, called from
 * outside this class, flip the side frames' visibility through toggle, so at most one side pane is
 * ever open.
 */
package com.beltalin.easytask.activities;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home: tags on the left, the title bar and task list in the centre, the user pane on the
 * right. The side panes stay hidden until showLeft or showRight opens them.
 */
public class IndexActivity extends FragmentActivity {
	/**
	 * Looked up in onCreate after setContentView; toggle relies on both being set before showLeft
	 * or showRight is called.
	 */
	View leftFrame, rightFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		// As on the other screens, network use on the main thread is only logged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Before the panes: TagLeftFragment, TagMore and the task details read the local tags.
		saveTags();
		leftFrame = findViewById(R.id.left_frame);
		rightFrame = findViewById(R.id.right_frame);
		// On recreation the fragment manager restores the fragments itself, so replacing them
		// again would stack new copies over the restored ones.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.left_frame, new TagLeftFragment())
					.replace(R.id.center_frame, new TilteFragment())
					.replace(R.id.right_frame, new SetUpRightFragment())
					.commit();
		}
	}

	/** Opens the tag pane, or closes it when it is open. */
	public void showLeft() {
		toggle(leftFrame, rightFrame);
	}

	/** Opens the user pane, or closes it when it is open. */
	public void showRight() {
		toggle(rightFrame, leftFrame);
	}

	/**
	 * Hides the other pane first, so at most one side pane is visible. With the tag pane open,
	 * showRight closes it and opens the user pane, and a second showRight then closes that too.
	 */
	private void toggle(View pane, View other) {
		other.setVisibility(View.GONE);
		pane.setVisibility(pane.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Fills the local tag table from the service's full tag list while it is empty. */
	private void saveTags() {
		FinalDb db = FinalDb.create(this, "easytask_db");
		// Any stored tag means the list was fetched already, so the service is asked only while
		// the table is empty.
		if (db.findAll(TagTable.class).size() > 0) {
			return;
		}
		// A failed request or an unparsable answer is only printed. The table then stays empty and
		// the next onCreate tries again.
		try {
			String result = HttpUtils.getInstance().httpGet(
					ConfigInc.getServiceAdress(this) + "taglist");
			JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				TagTable tag = new TagTable();
				tag.setTagid(item.getInt("tagid"));
				tag.setTagname(item.getString("tagname"));
				tag.setTagdesc(item.getString("tagdesc"));
				tag.setAddtime(item.getString("addtime"));
				tag.setTasknum(item.getString("tasknum"));
				tag.setTotalcash(item.getString("totalcash"));
				tag.setUsernum(item.getString("usernum"));
				tag.setHide(item.getString("hide"));
				tag.setRecommend(item.getString("recommend"));
				tag.setSeotitle(item.getString("seotitle"));
				tag.setSeokeywords(item.getString("seokeywords"));
				tag.setSeodesc(item.getString("seodesc"));
				tag.setSeodir(item.getString("seodir"));
				tag.setParentid(item.getString("parentid"));
				tag.setIshot(item.getString("ishot"));
				db.save(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
