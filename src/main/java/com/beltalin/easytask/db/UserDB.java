/*
 * Signs a user in or up against the task service and mirrors the account into the local FinalDb
 * store named easytask_db. Each entry point builds a request from ConfigInc.getServiceAdress plus
 * an action name (register, login, oauthbind, logout) and reads the field ret from the JSON reply.
 * On ret 0 a login copies the info object into one User row and its bidlist entries into
 * UserBinding rows, then opens IndexActivity. PlatInfo, UserInfo, addPlatBinding, UserLoginToken
 * and LoginOut block on HttpUtils, while userRegister and getUserInfo post through FinalHttp and
 * finish in a callback. The static methods share the db and jsonObject fields.
 */
package com.beltalin.easytask.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.beltalin.easytask.activities.IndexActivity;
import com.beltalin.easytask.base.User;
import com.beltalin.easytask.base.UserBinding;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class UserDB {
	/**
	 * Last parsed reply, shared by every static method and the getUserInfo callback; each call
	 * overwrites it, so it only holds meaning inside the call that just set it.
	 */
	static JSONObject jsonObject;
	/**
	 * Every method that reads or writes it first assigns it with FinalDb.create(context,
	 * "easytask_db"), so no call depends on an earlier one having opened it.
	 */
	static FinalDb db;
	
	/**
	 * Registers or logs in through a third-party platform account: maps the platform name, sends
	 * the register action synchronously, and on ret 0 caches the returned profile locally and
	 * moves to IndexActivity. context must be an Activity, because it is cast to one to finish it;
	 * any failure, whether a cast, network or JSON error, only reaches the catch-all below.
	 */
	public static void  PlatInfo(String strUserID,String strNickName,String strType,String strToken,Context context){
		db=FinalDb.create(context,"easytask_db");
		// Maps platform names to the lower-case keys that also appear in bidlist (addPlatBinding
		// reads bidlist by this value), e.g. TencentWeibo becomes qq; the checks are exact and
		// case-sensitive, and any other name is sent unchanged.
		if(strType.equals("Renren")){
			strType="renren";
		}
		if(strType.equals("Douban")){
			strType="douban";
		}
		if(strType.equals("TencentWeibo")){
			strType="qq";
		}
		if(strType.equals("SinaWeibo")){
			strType="sina";
		}
		try {
			// Every '|' in the token becomes '_' before it is sent, so abc|def goes out as
			// abc_def; addPlatBinding does the same, so both send the token in one form.
			strToken=strToken.replace("|","_");
			// The fields go both into the encoded query string and, except nickname, into params;
			// a null argument makes encode return null, which the concatenation turns into the
			// text null.
			String url = ConfigInc.getServiceAdress(context)+"register&account="+encode(strUserID)+"&regfrom="
					+encode(strType)+"&token="+encode(strToken)+"&nickname="+encode(strNickName);
			HttpUtils httpUtils=HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("account",strUserID));
			params.add(new BasicNameValuePair("regfrom",strType));
			params.add(new BasicNameValuePair("token",strToken));
		
			// Blocks until the reply arrives; a thrown error skips every step below and lands in
			// the catch.
			String str=httpUtils.executeRequest(url,params);
			jsonObject = new JSONObject(str);
			// getString also returns a number as its text, so a numeric 0 and the string "0" both
			// match the string comparisons that follow.
			String strRet = jsonObject.getString("ret");
			
			//存储登录数据到本地
			if(strRet.equals("0")){
				// Only ret 0 is handled on this path; any other code leaves the screen as it is
				// without a message.
				JSONObject tempJsonObject=jsonObject.getJSONObject("info");
				// Looks the account up by its uid read as an int, so a uid that is not an integer
				// throws here. The profile and bindings are written only when no row for that uid
				// exists yet, so a repeat login keeps the first cached copy unchanged.
				List<User> userinfo=db.findAllByWhere(User.class, "uid="+tempJsonObject.getInt("uid"));
		
		    	if (userinfo.size()<=0) {
		        	User user=new User();
					user.setUid(tempJsonObject.getString("uid"));
					user.setNickname(tempJsonObject.getString("nickname"));
					user.setEmail(tempJsonObject.getString("email"));
					user.setPhone(tempJsonObject.getString("phone"));
					user.setAddtime(tempJsonObject.getString("addtime"));
					user.setAddip(tempJsonObject.getString("addip"));
					user.setStatus(tempJsonObject.getString("status"));
					user.setUsertag(tempJsonObject.getString("usertag"));
					user.setLogintype(tempJsonObject.getString("logintype"));
					user.setLogintoken(tempJsonObject.getString("logintoken"));				
					db.save(user);
					
					
					// bidlist holds one entry per binding kind (phone, renren, douban, qq, email,
					// sina); each key must be present or getString throws, leaving the User row
					// already saved but no bindings.
					JSONObject bidlistJsonObject=tempJsonObject.getJSONObject("bidlist");
					Log.e("返回信息是bidlist", bidlistJsonObject.toString());
					String phone=bidlistJsonObject.getString("phone");
					String renren=bidlistJsonObject.getString("renren");
					String douban=bidlistJsonObject.getString("douban");
					String qq=bidlistJsonObject.getString("qq");
					String email=bidlistJsonObject.getString("email");
					String sina=bidlistJsonObject.getString("sina");
					UserBinding binding=new UserBinding();					
					// An unbound kind arrives as an empty JSON array, whose text form is [], so
					// only kinds sent as objects are copied; one UserBinding instance is refilled
					// and saved for each of them.
					if(!phone.equals("[]")){
						JSONObject phoneJsonObject=bidlistJsonObject.getJSONObject("phone");					
				        binding.setBid(phoneJsonObject.getString("bid"));
				        binding.setUid(phoneJsonObject.getString("uid"));
				        binding.setB_type(phoneJsonObject.getString("b_type"));
				        binding.setB_state(phoneJsonObject.getString("b_state"));
				        binding.setVerify(phoneJsonObject.getString("verify"));
				        binding.setAccount(phoneJsonObject.getString("account"));
				        binding.setBidtime(phoneJsonObject.getString("bidtime"));
				        db.save(binding);
					}	
					if(!renren.equals("[]")){
						JSONObject renrenJsonObject=bidlistJsonObject.getJSONObject("renren");					
				        binding.setBid(renrenJsonObject.getString("bid"));
				        binding.setUid(renrenJsonObject.getString("uid"));
				        binding.setB_type(renrenJsonObject.getString("b_type"));
				        binding.setB_state(renrenJsonObject.getString("b_state"));
				        binding.setVerify(renrenJsonObject.getString("verify"));
				        binding.setAccount(renrenJsonObject.getString("account"));
				        binding.setBidtime(renrenJsonObject.getString("bidtime"));
				        db.save(binding);
					}
					if(!douban.equals("[]")){
						JSONObject doubanJsonObject=bidlistJsonObject.getJSONObject("douban");					
				        binding.setBid(doubanJsonObject.getString("bid"));
				        binding.setUid(doubanJsonObject.getString("uid"));
				        binding.setB_type(doubanJsonObject.getString("b_type"));
				        binding.setB_state(doubanJsonObject.getString("b_state"));
				        binding.setVerify(doubanJsonObject.getString("verify"));
				        binding.setAccount(doubanJsonObject.getString("account"));
				        binding.setBidtime(doubanJsonObject.getString("bidtime"));
				        db.save(binding);
					}
					if(!qq.equals("[]")){
						JSONObject qqJsonObject=bidlistJsonObject.getJSONObject("qq");					
				        binding.setBid(qqJsonObject.getString("bid"));
				        binding.setUid(qqJsonObject.getString("uid"));
				        binding.setB_type(qqJsonObject.getString("b_type"));
				        binding.setB_state(qqJsonObject.getString("b_state"));
				        binding.setVerify(qqJsonObject.getString("verify"));
				        binding.setAccount(qqJsonObject.getString("account"));
				        binding.setBidtime(qqJsonObject.getString("bidtime"));
				        db.save(binding);
					}
					if(!email.equals("[]")){
						JSONObject emailJsonObject=bidlistJsonObject.getJSONObject("email");					
				        binding.setBid(emailJsonObject.getString("bid"));
				        binding.setUid(emailJsonObject.getString("uid"));
				        binding.setB_type(emailJsonObject.getString("b_type"));
				        binding.setB_state(emailJsonObject.getString("b_state"));
				        binding.setVerify(emailJsonObject.getString("verify"));
				        binding.setAccount(emailJsonObject.getString("account"));
				        binding.setBidtime(emailJsonObject.getString("bidtime"));
				        db.save(binding);
					}
					if(!sina.equals("[]")){
						JSONObject sinaJsonObject=bidlistJsonObject.getJSONObject("sina");					
				        binding.setBid(sinaJsonObject.getString("bid"));
				        binding.setUid(sinaJsonObject.getString("uid"));
				        binding.setB_type(sinaJsonObject.getString("b_type"));
				        binding.setB_state(sinaJsonObject.getString("b_state"));
				        binding.setVerify(sinaJsonObject.getString("verify"));
				        binding.setAccount(sinaJsonObject.getString("account"));
				        binding.setBidtime(sinaJsonObject.getString("bidtime"));
				        db.save(binding);
					}
					// These reads only feed the two log lines with the row counts of both tables.
					List<User> users=db.findAll(User.class);
					Log.e("user", "数量："+users.size());
					List<UserBinding> bindings=db.findAll(UserBinding.class);
					Log.e("userbinding", "数量："+bindings.size());					
		    	}   		
		    	// Reached for ret 0 whether or not anything new was saved above.
		    	Toast.makeText(context, "登陆成功", 3000).show();		    	
                // Opens IndexActivity and then finishes the calling screen through the Activity
                // cast, so the login screen is not left behind it.
                Intent it = new Intent(context,IndexActivity.class);
                //清除之前的activity  
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                //开始
                context.startActivity(it);
                ((Activity) context).finish();
			}
		}
		catch (Exception e) {
			// Every failure, from the network call to a missing JSON key, ends here with only a
			// stack trace.
			e.printStackTrace();
		}
	}
	/**
	 * Posts a new account asynchronously through FinalHttp; the method returns at once and the
	 * reply is handled in onSuccess, which only shows a message. It is the one instance method and
	 * writes nothing to the local store.
	 */
	public void userRegister(String strName,String strPwd,String strEmail,String strPhone,final Context context){
		AjaxParams params = new AjaxParams();
		params.put("username", strName);
		params.put("email", strEmail);
		params.put("phone", strPhone);
		params.put("password", strPwd);
		// addtime is the device clock in milliseconds since the epoch, sent as decimal text, and
		// status is always sent as 1.
		params.put("addtime",String.valueOf(System.currentTimeMillis()));
		// addip comes from GettingIP.GetHostIp, evaluated on the device when the request is built.
		params.put("addip",GettingIP.GetHostIp());
		params.put("status","1");
		FinalHttp fh = new FinalHttp();
		// Unlike the login actions, nothing is appended to the address: every field travels in the
		// post body. No failure handler is overridden, so a failed request shows no message here.
		fh.post(ConfigInc.getServiceAdress(context)+"register", params, new AjaxCallBack<Object>() {
			 @Override  
	            public void onLoading(long count, long current) {  
	                // Only forwards the progress to the base class.
	                super.onLoading(count, current);  
			     }  

	            //成功回调  
	            @Override  
	            public void onSuccess(Object t) {  
	            	Log.e("返回信息是", t.toString());
	                try {
	                	JSONObject rt=new JSONObject(t.toString());
						 // -100 is checked apart from the rest; 0, 1 and 2 show registration
						 // complete, user name exists and password not valid, and any other code
						 // shows nothing.
						 String strRet = rt.getString("ret");
		                if(strRet.equals("-100")){
		                	Toast.makeText(context, "请输入正确的数据", 3000).show();
		                }else{
		                	if(strRet.equals("0")){
		                    	Toast.makeText(context, "注册完成", 3000).show();
		                    }
		                    if(strRet.equals("1")){
		                    	Toast.makeText(context, "用户名存在", 3000).show();
		                    }
		                    if(strRet.equals("2")){
		                    	Toast.makeText(context, "密码不合法", 3000).show();
		                    }
		                } 
					} catch (JSONException e) {
						// A reply that is not JSON or lacks ret is only printed.
						e.printStackTrace();
					}
	                
	            }
		});
	}
	
	/**
	 * Asynchronous password login: the user name goes encoded into the address and the password
	 * only in the form body. When onSuccess sees ret 0 it caches the account and opens
	 * IndexActivity in the same steps as PlatInfo.
	 */
	public static void getUserInfo(final Context context,String strName,String strPwd){
		// db is set before posting because the callback reads the shared static field later, when
		// the reply arrives.
		db=FinalDb.create(context,"easytask_db");
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("password", strPwd);
		fh.post(ConfigInc.getServiceAdress(context)+"login&username="+encode(strName), params, new AjaxCallBack<Object>() {
			 @Override  
	            public void onLoading(long count, long current) {  
	                super.onLoading(count, current);  
			     }  

	            //成功回调  
	            @Override  
	            public void onSuccess(Object t) {  
	            	try {
	            		jsonObject = new JSONObject(t.toString());
	            		// The codes handled are -100 for bad input, 3 for an unknown user name, 4
	            		// for a wrong password and 5 for a locked account, each shown as a
	            		// message, and 0 for success; anything else shows nothing.
	            		String strRet = jsonObject.getString("ret");
	      		
	            		if(strRet.equals("-100")){
	      		
	            			Toast.makeText(context, "请输入正确的数据", 3000).show();
	            		}else{
	      		
	            			if(strRet.equals("3")){
	            				Toast.makeText(context, "用户名不存在", 3000).show();
	      		
	            			}
	            			if(strRet.equals("4")){
	            				Toast.makeText(context, "密码错误", 3000).show();
	      		
	            			}
	            			if(strRet.equals("5")){
	      		
	            				Toast.makeText(context, "帐号已被锁定", 3000).show();
	      		
	            			}
	      		
	            			if(strRet.equals("0")){
	      		
	            				// info carries the profile and its bidlist, read with the same
	            				// keys as in PlatInfo.
	            				JSONObject tempJsonObject=jsonObject.getJSONObject("info");
	      		
	            				List<User> userinfo=db.findAllByWhere(User.class, "uid="+tempJsonObject.getInt("uid"));
	      		
	            				// Only a uid not yet in the local store is written, so an account
	            				// cached earlier is never refreshed by this login.
	            				if (userinfo.size()<=0) {
	        		
	            					User user=new User();
	            					user.setUid(tempJsonObject.getString("uid"));
	            					user.setNickname(tempJsonObject.getString("nickname"));
	            					user.setEmail(tempJsonObject.getString("email"));
	            					user.setPhone(tempJsonObject.getString("phone"));
	            					user.setAddtime(tempJsonObject.getString("addtime"));
	            					user.setAddip(tempJsonObject.getString("addip"));
	            					user.setStatus(tempJsonObject.getString("status"));
	            					user.setUsertag(tempJsonObject.getString("usertag"));
	            					user.setLogintype(tempJsonObject.getString("logintype"));
	            					user.setLogintoken(tempJsonObject.getString("logintoken"));
	        						        		
	            					db.save(user);
	        					
	        						        		
	            					JSONObject bidlistJsonObject=tempJsonObject.getJSONObject("bidlist");
	            					Log.e("返回信息是bidlist", bidlistJsonObject.toString());
	            					String phone=bidlistJsonObject.getString("phone");
	            					String renren=bidlistJsonObject.getString("renren");
	            					String douban=bidlistJsonObject.getString("douban");
	            					String qq=bidlistJsonObject.getString("qq");
	            					String email=bidlistJsonObject.getString("email");
	            					String sina=bidlistJsonObject.getString("sina");
	            					UserBinding binding=new UserBinding();					
	            					// As in PlatInfo, a kind whose text is [] is skipped and each
	            					// bound kind is saved through the one binding instance.
	            					if(!phone.equals("[]")){
	            						JSONObject phoneJsonObject=bidlistJsonObject.getJSONObject("phone");					
	            						binding.setBid(phoneJsonObject.getString("bid"));
	            						binding.setUid(phoneJsonObject.getString("uid"));
	            						binding.setB_type(phoneJsonObject.getString("b_type"));
	            						binding.setB_state(phoneJsonObject.getString("b_state"));
	            						binding.setVerify(phoneJsonObject.getString("verify"));
	            						binding.setAccount(phoneJsonObject.getString("account"));
	            						binding.setBidtime(phoneJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}	
	            					if(!renren.equals("[]")){
	            						JSONObject renrenJsonObject=bidlistJsonObject.getJSONObject("renren");					
	            						binding.setBid(renrenJsonObject.getString("bid"));
	            						binding.setUid(renrenJsonObject.getString("uid"));
	            						binding.setB_type(renrenJsonObject.getString("b_type"));
	            						binding.setB_state(renrenJsonObject.getString("b_state"));
	            						binding.setVerify(renrenJsonObject.getString("verify"));
	            						binding.setAccount(renrenJsonObject.getString("account"));
	            						binding.setBidtime(renrenJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}
	            					if(!douban.equals("[]")){
	            						JSONObject doubanJsonObject=bidlistJsonObject.getJSONObject("douban");					
	            						binding.setBid(doubanJsonObject.getString("bid"));
	            						binding.setUid(doubanJsonObject.getString("uid"));
	            						binding.setB_type(doubanJsonObject.getString("b_type"));
	            						binding.setB_state(doubanJsonObject.getString("b_state"));
	            						binding.setVerify(doubanJsonObject.getString("verify"));
	            						binding.setAccount(doubanJsonObject.getString("account"));
	            						binding.setBidtime(doubanJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}
	            					if(!qq.equals("[]")){
	            						JSONObject qqJsonObject=bidlistJsonObject.getJSONObject("qq");					
	            						binding.setBid(qqJsonObject.getString("bid"));
	            						binding.setUid(qqJsonObject.getString("uid"));
	            						binding.setB_type(qqJsonObject.getString("b_type"));
	            						binding.setB_state(qqJsonObject.getString("b_state"));
	            						binding.setVerify(qqJsonObject.getString("verify"));
	            						binding.setAccount(qqJsonObject.getString("account"));
	            						binding.setBidtime(qqJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}
	            					if(!email.equals("[]")){
	            						JSONObject emailJsonObject=bidlistJsonObject.getJSONObject("email");					
	            						binding.setBid(emailJsonObject.getString("bid"));
	            						binding.setUid(emailJsonObject.getString("uid"));
	            						binding.setB_type(emailJsonObject.getString("b_type"));
	            						binding.setB_state(emailJsonObject.getString("b_state"));
	            						binding.setVerify(emailJsonObject.getString("verify"));
	            						binding.setAccount(emailJsonObject.getString("account"));
	            						binding.setBidtime(emailJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}
	            					if(!sina.equals("[]")){
	            						JSONObject sinaJsonObject=bidlistJsonObject.getJSONObject("sina");					
	            						binding.setBid(sinaJsonObject.getString("bid"));
	            						binding.setUid(sinaJsonObject.getString("uid"));
	            						binding.setB_type(sinaJsonObject.getString("b_type"));
	            						binding.setB_state(sinaJsonObject.getString("b_state"));
	            						binding.setVerify(sinaJsonObject.getString("verify"));
	            						binding.setAccount(sinaJsonObject.getString("account"));
	            						binding.setBidtime(sinaJsonObject.getString("bidtime"));
	            						db.save(binding);
	            					}
	            					// The two counts are only logged.
	            					List<User> users=db.findAll(User.class);
	            					Log.e("user", "数量："+users.size());
	            					List<UserBinding> bindings=db.findAll(UserBinding.class);
	            					Log.e("userbinding", "数量："+bindings.size());					
	    		    	}
	            				 					       
	            				// context must be an Activity for the finish() cast below; this
	            				// catch only covers JSONException.
	            				Toast.makeText(context, "登陆成功", 3000).show();		    	
	            				Intent it = new Intent(context,IndexActivity.class);
	                    		      		
	            				//清除之前的activity  
	            				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	            				//开始
	            				context.startActivity(it);
	                    		((Activity) context).finish();
	            			}  
	            		} 
	            	} catch (JSONException e) {
	            		// Malformed replies or missing keys stop the handling here with only a
	            		// stack trace.
	            		e.printStackTrace();
	            	}  
	            }
	        });
	}
	
	/**
	 * Blocking form of getUserInfo: same reply codes, messages and caching, but the request runs
	 * on the caller's thread through HttpUtils and every exception is caught. Here the user name
	 * is sent in the address and again in params.
	 */
	public static void UserInfo(final Context context, String strName, String strPwd) {
		db = FinalDb.create(context, "easytask_db");
		// the password travels only in the form body, never in the address
		String url = ConfigInc.getServiceAdress(context)+"login&username="+encode(strName);
		HttpUtils httpUtils = HttpUtils.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", strName));
		params.add(new BasicNameValuePair("password", strPwd));
		
	
		try {
			String str = httpUtils.executeRequest(url, params);
			// Logs the raw reply text before it is parsed.
			Log.e("task--------str", str);
			jsonObject = new JSONObject(str);
			String strRet = jsonObject.getString("ret");
			//存储登录数据到本地


			if(strRet.equals("-100")){
				Toast.makeText(context, "请输入正确的数据", 3000).show();
			}else{
				if(strRet.equals("3")){
					Toast.makeText(context, "用户名不存在", 3000).show();
				
				}
				if(strRet.equals("4")){
					Toast.makeText(context, "密码错误", 3000).show();
				
				}
				if(strRet.equals("5")){
					Toast.makeText(context, "帐号已被锁定", 3000).show();
				
				}
				// Success path; from here on it matches PlatInfo step for step: cache on first
				// sight of the uid, then open IndexActivity.
				if(strRet.equals("0")){
					JSONObject tempJsonObject=jsonObject.getJSONObject("info");
					List<User> userinfo=db.findAllByWhere(User.class, "uid="+tempJsonObject.getInt("uid"));
					
					// An existing row for this uid skips every write below, including the
					// bindings.
					if (userinfo.size()<=0) {
				    	User user=new User();
						user.setUid(tempJsonObject.getString("uid"));
						user.setNickname(tempJsonObject.getString("nickname"));
						user.setEmail(tempJsonObject.getString("email"));
						user.setPhone(tempJsonObject.getString("phone"));
						user.setAddtime(tempJsonObject.getString("addtime"));
						user.setAddip(tempJsonObject.getString("addip"));
						user.setStatus(tempJsonObject.getString("status"));
						user.setUsertag(tempJsonObject.getString("usertag"));
						user.setLogintype(tempJsonObject.getString("logintype"));
						user.setLogintoken(tempJsonObject.getString("logintoken"));				
						db.save(user);
							
							
						JSONObject bidlistJsonObject=tempJsonObject.getJSONObject("bidlist");
						Log.e("返回信息是bidlist", bidlistJsonObject.toString());
						String phone=bidlistJsonObject.getString("phone");
						String renren=bidlistJsonObject.getString("renren");
						String douban=bidlistJsonObject.getString("douban");
						String qq=bidlistJsonObject.getString("qq");
						String email=bidlistJsonObject.getString("email");
						String sina=bidlistJsonObject.getString("sina");
						UserBinding binding=new UserBinding();					
						// An unbound kind arrives as [] and is skipped; every bound kind reuses
						// the one binding instance.
						if(!phone.equals("[]")){
							JSONObject phoneJsonObject=bidlistJsonObject.getJSONObject("phone");					
							binding.setBid(phoneJsonObject.getString("bid"));
							binding.setUid(phoneJsonObject.getString("uid"));
							binding.setB_type(phoneJsonObject.getString("b_type"));
							binding.setB_state(phoneJsonObject.getString("b_state"));
							binding.setVerify(phoneJsonObject.getString("verify"));
							binding.setAccount(phoneJsonObject.getString("account"));
							binding.setBidtime(phoneJsonObject.getString("bidtime"));
							db.save(binding);
						}	
						if(!renren.equals("[]")){
							JSONObject renrenJsonObject=bidlistJsonObject.getJSONObject("renren");					
							binding.setBid(renrenJsonObject.getString("bid"));
							binding.setUid(renrenJsonObject.getString("uid"));
							binding.setB_type(renrenJsonObject.getString("b_type"));
							binding.setB_state(renrenJsonObject.getString("b_state"));
							binding.setVerify(renrenJsonObject.getString("verify"));
							binding.setAccount(renrenJsonObject.getString("account"));
							binding.setBidtime(renrenJsonObject.getString("bidtime"));
							db.save(binding);
						}
						if(!douban.equals("[]")){
							JSONObject doubanJsonObject=bidlistJsonObject.getJSONObject("douban");					
							binding.setBid(doubanJsonObject.getString("bid"));
							binding.setUid(doubanJsonObject.getString("uid"));
							binding.setB_type(doubanJsonObject.getString("b_type"));
							binding.setB_state(doubanJsonObject.getString("b_state"));
							binding.setVerify(doubanJsonObject.getString("verify"));
							binding.setAccount(doubanJsonObject.getString("account"));
							binding.setBidtime(doubanJsonObject.getString("bidtime"));
							db.save(binding);
						}
						if(!qq.equals("[]")){
							JSONObject qqJsonObject=bidlistJsonObject.getJSONObject("qq");					
							binding.setBid(qqJsonObject.getString("bid"));
							binding.setUid(qqJsonObject.getString("uid"));
							binding.setB_type(qqJsonObject.getString("b_type"));
							binding.setB_state(qqJsonObject.getString("b_state"));
							binding.setVerify(qqJsonObject.getString("verify"));
							binding.setAccount(qqJsonObject.getString("account"));
							binding.setBidtime(qqJsonObject.getString("bidtime"));
							db.save(binding);
						}
						if(!email.equals("[]")){
							JSONObject emailJsonObject=bidlistJsonObject.getJSONObject("email");					
							binding.setBid(emailJsonObject.getString("bid"));
							binding.setUid(emailJsonObject.getString("uid"));
							binding.setB_type(emailJsonObject.getString("b_type"));
							binding.setB_state(emailJsonObject.getString("b_state"));
							binding.setVerify(emailJsonObject.getString("verify"));
							binding.setAccount(emailJsonObject.getString("account"));
							binding.setBidtime(emailJsonObject.getString("bidtime"));
							db.save(binding);
						}
						if(!sina.equals("[]")){
							JSONObject sinaJsonObject=bidlistJsonObject.getJSONObject("sina");					
							binding.setBid(sinaJsonObject.getString("bid"));
							binding.setUid(sinaJsonObject.getString("uid"));
							binding.setB_type(sinaJsonObject.getString("b_type"));
							binding.setB_state(sinaJsonObject.getString("b_state"));
							binding.setVerify(sinaJsonObject.getString("verify"));
							binding.setAccount(sinaJsonObject.getString("account"));
							binding.setBidtime(sinaJsonObject.getString("bidtime"));
							db.save(binding);
						}
						// The two counts are only logged.
						List<User> users=db.findAll(User.class);
						Log.e("user", "数量："+users.size());
						List<UserBinding> bindings=db.findAll(UserBinding.class);
						Log.e("userbinding", "数量："+bindings.size());
				    }   
					// Shown for ret 0 whether or not new rows were written.
					Toast.makeText(context, "登陆成功", 3000).show();
                	Intent it = new Intent(context,IndexActivity.class);
	                //清除之前的activity  
	                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	                //开始
	                context.startActivity(it);
	                ((Activity) context).finish();
				}
			}  
			
	
		} catch (Exception e) {
			// Network, JSON and cast failures all end here with only a stack trace.
			e.printStackTrace();
		}
	}				
		

	//绑定第三方账号 
	public static void addPlatBinding(Context context,String plat,String account,String nickname,String token) {
		// Binds a third-party account to the signed-in user by calling oauthbind synchronously
		// and, on ret 0, stores one UserBinding for that platform. Platform names and tokens are
		// normalised as in PlatInfo; ret 57 means the account is already bound to another user and
		// only shows a message.
		db = FinalDb.create(context, "easytask_db");
		if(plat.equals("Renren")){
			plat="renren";
		}
		if(plat.equals("Douban")){
			plat="douban";
		}
		if(plat.equals("TencentWeibo")){
			plat="qq";
		}
		if(plat.equals("SinaWeibo")){
			plat="sina";
		}
		try {
			token=token.replace("|","_");
			// All four fields go both into the encoded query and into params.
			String url = ConfigInc.getServiceAdress(context)+"oauthbind" +
					"&type="+encode(plat)+"&nickname="+encode(nickname)+"&account="+encode(account)+"&token="+encode(token);
			
			HttpUtils httpUtils=HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("type",plat));
			params.add(new BasicNameValuePair("nickname",nickname));
			params.add(new BasicNameValuePair("account",account));
			params.add(new BasicNameValuePair("token",token));
			String str=httpUtils.executeRequest(url,params);
			jsonObject = new JSONObject(str);
			String strRet = jsonObject.getString("ret");
			Log.e("plat---ret", strRet);
			// After the 57 message the code still goes on to read info; if the reply lacks it,
			// getJSONObject throws and the catch ends the call with nothing saved.
			if(strRet.equals("57")){				
				Toast.makeText(context, "该帐号已被其它用户绑定", Toast.LENGTH_SHORT).show();
			}
			JSONObject userJsonObject=jsonObject.getJSONObject("info");
			Log.e("str", jsonObject.toString());
			JSONObject bidlistJsonObject=userJsonObject.getJSONObject("bidlist");
			// The normalised plat doubles as the bidlist key, so SinaWeibo reads bidlist.sina; a
			// kind sent as [] is an array rather than an object, so getJSONObject throws before
			// anything is saved.
			JSONObject platJsonObject=bidlistJsonObject.getJSONObject(plat);
			UserBinding binding=new UserBinding();
			// Only ret 0 saves. The row mixes sources: bid and bidtime from the platform entry,
			// uid from info, account, type and the normalised token from the arguments, and
			// b_state fixed at 1.
			if(strRet.equals("0")){	
				binding.setBid(platJsonObject.getString("bid"));
				binding.setAccount(account);
				binding.setUid(userJsonObject.getString("uid"));
				binding.setB_type(plat);
				binding.setVerify(token);
				binding.setB_state("1");
				binding.setBidtime(platJsonObject.getString("bidtime"));
				db.save(binding);				
			}	
		}catch (Exception e) {
			// Missing keys and network errors end here with only a stack trace.
			e.printStackTrace();
		}
	}			
			

	/**
	 * Re-authenticates with the cached login type and token of the first stored User. With no
	 * stored user it opens IndexActivity directly, without clearing earlier screens or finishing
	 * the caller.
	 */
	public static void UserLoginToken(final Context context) {
		db=FinalDb.create(context, "easytask_db");
		List<User> users=db.findAll(User.class);
		Log.e("users", ""+users.size());
		if (users.size()>0) {
			// Only the first row returned by findAll is used; the login methods add a row for each
			// new uid, so with several cached accounts the others are ignored.
			String login_type=users.get(0).getLogintype();
			String login_token=users.get(0).getLogintoken();
			// Both values go encoded in the address and again in params, the token under the name
			// logintoken.
			String url = ConfigInc.getServiceAdress(context)+"login&logintype="+encode(login_type)+"&token="+encode(login_token);
			
			HttpUtils httpUtils=HttpUtils.getInstance();
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("logintype",login_type));
			params.add(new BasicNameValuePair("logintoken",login_token));
			
			try {
				// The reply is only logged; no ret check, local change or navigation follows on
				// this path.
				String str = httpUtils.executeRequest(url, params);
				Log.e("task--------str", str);
				
			
			} catch (Exception e) {
				// A failed request leaves the caller on its current screen with only a stack
				// trace.
				e.printStackTrace();
			}
		}else {
			Intent it = new Intent(context,IndexActivity.class);
	       	context.startActivity(it);
		}
			
		
	}

	/**
	 * Calls the logout action with a plain GET and no parameters, blocking the caller; the local
	 * User and UserBinding rows are not touched here.
	 */
	public static void LoginOut(Context context) {
    	String url=ConfigInc.getServiceAdress(context)+"logout";
	    Log.e("1111", url);
	        
		HttpUtils httpUtils = HttpUtils.getInstance();

		try {
			// Any network or parse failure is caught below and only printed.
			String str = httpUtils.httpGet(url);
	 		JSONObject jsonObject = new JSONObject(str);
	 		if(jsonObject.get("ret").equals("0")){
	 			
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * URL-encodes a query value with UTF-8 form encoding, e.g. a b&c becomes a+b%26c, so spaces
	 * and ampersands cannot split the query. A null value is returned as null, and the catch
	 * returns the raw value, though UTF-8 is supported on every Java platform.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
