/*
 * Collects free-text feedback and sends it to the server's feedback endpoint. The submit listener
 * rejects input that is blank after trimming, stores the untrimmed text in strContent and passes
 * it to requestFeedBack. The back button and both accepted replies leave the screen through
 * onBackPressed.
 */
package com.beltalin.easytask.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.UserDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 功能：意见反馈界面
 */
public class Feedback extends Activity {
	Button btnSubmit;
	Button btnBack;
	EditText editContent;
	JSONObject jsonObject;
	TextView textTitle;
	String strContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		init();
	}

	private void init() {
		editContent = (EditText) findViewById(R.id.editText_content);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == btnSubmit) {
					Log.e("editContent", editContent.getText().toString());
					// Trimming makes a field of only spaces count as empty, but the text that is
					// sent keeps its spaces.
					if (editContent.getText().toString().trim().equals("")
							|| editContent.getText().toString().trim() == null) {
						Toast.makeText(Feedback.this, "请填写正确的数据",
								Toast.LENGTH_SHORT).show();
					} else {
						strContent = editContent.getText().toString();
						requestFeedBack(strContent);
					}
				}
			}
		});
		textTitle = (TextView) findViewById(R.id.text_titletext);
		textTitle.setText("意见反馈");
		btnBack = (Button) findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void requestFeedBack(String str) {
		// The text goes out twice: Uri.encode puts it in the URL query, escaping characters such
		// as & and spaces, and the same raw text is added as the content parameter.
		String urlString = ConfigInc.getServiceAdress(this)
				+ "feedback&content=" + Uri.encode(str);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", str));
		HttpUtils httpUtils = HttpUtils.getInstance();
		try {
			String strjson = httpUtils.executeRequest(urlString, params);
			Log.e("strjson", strjson);
			jsonObject = new JSONObject(strjson);
			if (jsonObject.getString("ret").equals("0")) {
				Toast.makeText(Feedback.this, "感谢您的宝贵意见", Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			}
			// A ret of -101 first calls UserDB.UserLoginToken, then thanks the user and closes
			// just as for 0; any other ret leaves the screen open with no message.
			if (jsonObject.getString("ret").equals("-101")) {
				UserDB.UserLoginToken(this);
				Toast.makeText(Feedback.this, "感谢您的宝贵意见", Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
