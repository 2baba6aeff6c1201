/*
 * Second sign-up step for tags: it lists the child tags of the tag id passed in the intent in a
 * two-column grid, lets the user pick up to three by tapping, and then opens RegisterTaskType.
 * Each tap appends a tag id to smalltagid. The Next button saves that string under the "tag"
 * subscription key with its trailing comma removed. The other title button moves on without
 * saving.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.beltalin.easytask.R;
import com.beltalin.easytask.base.TagTable;
import com.beltalin.easytask.db.SubscribeDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

//第二类标签注册
public class RegisterSmallTag extends Activity {

	Button btnNext, btnCheckout;
	Intent intent;
	GridView gridView;
	FinalDb db;
	int tagid;
	String tagname;
	/**
	 * Picked tag ids, each followed by a comma, e.g. "3,12,"; empty until the first pick.
	 */
	String smalltagid ="";
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> taglist = new  ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.register_smalltag);
	    
	    db=FinalDb.create(this, "easytask_db");
	    intent = this.getIntent();
	    // Falls back to 0 when the extra is missing, which then selects tags whose parentid is 0.
	    tagid = intent.getIntExtra("tagid", 0);
	    
	    init();
	    setSmallTag();
	}
	private void init() {
		gridView =(GridView)findViewById(R.id.gridView1);
		
		btnNext = (Button)findViewById(R.id.register_title_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存标签数据库
				if (smalltagid != null && !smalltagid.equals("")) {
					// Drops the trailing comma, so "3,12," is stored as "3,12".
					SubscribeDB.setSubscribe(RegisterSmallTag.this, "tag", smalltagid.substring(0,smalltagid.length()-1));
					intent = new Intent(RegisterSmallTag.this,RegisterTaskType.class);
					startActivity(intent);
				}else {
					// With nothing picked, the key is still written, with an empty value.
					SubscribeDB.setSubscribe(RegisterSmallTag.this, "tag", "");
					intent = new Intent(RegisterSmallTag.this,RegisterTaskType.class);
					startActivity(intent);
				}

				
			}
		});
		btnCheckout = (Button)findViewById(R.id.register_title_out);
		btnCheckout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(RegisterSmallTag.this,RegisterTaskType.class);
				startActivity(intent);
				
			}
		});
	}
	
	private void setSmallTag() {
		// Each matching row becomes a map keyed tagname and tagid; only tagname is bound to the
		// grid cell, and tagid is read back on click.
		List<TagTable> tagTable = db.findAllByWhere(TagTable.class, "parentid='"+tagid+"'");
		HashMap<String, Object> map;
		for(int i =0;i<tagTable.size();i++){
			//创建一个Map,存放上面引用里面的东西
			map = new HashMap<String, Object>();
			map.put("tagname", tagTable.get(i).getTagname());
			map.put("tagid", tagTable.get(i).getTagid());	
		//把上面的元素添加到listview
			taglist.add(map);
		}

		//创建SimpleAdapter对象
		adapter = new SimpleAdapter(RegisterSmallTag.this, taglist, R.layout.register_smalltag_item, 
				new String[] {"tagname"}, new int[] {R.id.tag_more_items_text});
		//设置列表
		gridView.setNumColumns(2);
		gridView.setAdapter(adapter);
    	
    	//设置点击事件
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
                // A tag already picked is neither counted nor appended again.
                if ((","+smalltagid).contains(","+item.get("tagid")+",")) {
                	return;
                }
                // Counted before the limit check, so the first three new tags are added and the
                // fourth and later ones are not; the count never goes down.
                clickCount++;
                Log.e("aaaaaaaaa", clickCount+"");
                if(clickCount>3){//如果连击次数大于3
                	view.isEnabled();
				}else {
					smalltagid = smalltagid+item.get("tagid").toString()+",";
					// Marks the cell as picked; nothing in this class clears the mark.
					view.setBackgroundResource(R.drawable.user_bg);
				}
			}

		});
    	

	}
	
	int clickCount = 0;

}
