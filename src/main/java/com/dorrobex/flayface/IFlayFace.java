/*
 * Wraps an iFlytek IdentityVerifier for face enrollment, verification, model deletion, group
 * management and group search, and answers the script caller through MouleUtil on the context held
 * in mUzModuleContext. Each protected entry method creates the shared verifier lazily. It then
 * runs a matching set method, either once the InitListener reports code 0 or at once if the
 * verifier already exists. That set method fills in the session parameters and starts the SDK
 * call. Results arrive later in one listener field per operation. The listener parses the JSON
 * result string and answers on mUzModuleContext as it stands at that moment, so a caller must
 * store its context there before calling in.
 */
package com.dorrobex.flayface;

import android.os.Bundle;

import com.dorrobex.flayface.utils.LogUtil;
import com.dorrobex.flayface.utils.MouleUtil;
import com.iflytek.cloud.IdentityListener;
import com.iflytek.cloud.IdentityResult;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlayFace extends UZModule{
	/**
	 * Context that every listener answers on. Each call from the subclass overwrites it, so a
	 * reply goes to whichever call stored its context last before the result arrived.
	 */
	protected UZModuleContext mUzModuleContext=null;
	/**
	 * Created by the first operation and reused by every later one. The set methods use it without
	 * a null check, so the entry methods call them only after createVerifier has returned or
	 * reported success.
	 */
	protected IdentityVerifier mIdVerifier;
	/**
	 * Starts as the configured app id and is replaced by the auth id in registSet. mEnrollListener
	 * returns this field as "gid" on success.
	 */
	protected String id=getFeatureValue("IFlyFace", "appId_android");
	private static final int MODEL_DEL=1;
	/**
	 * Selects the branch in mModelListener. delSet sets it to MODEL_DEL just before execute, and
	 * any other value makes that listener send no reply.
	 */
	private int mModelCmd;
	public IFlayFace(UZWebView webView) {
		super(webView);
		LogUtil.logi("begin  init-"+getFeatureValue("IFlyFace", "appId_android"));
		// Registers the configured app id with SpeechUtility once per module instance, before any
		// operation creates an IdentityVerifier.
		SpeechUtility.createUtility(mContext, "appid="
					+ getFeatureValue("IFlyFace", "appId_android"));
	}
	
	
	/**
	 * Enrolls data under id. On the first call the enroll starts inside onInit after creation
	 * succeeds; a nonzero init code is answered with that code and "init error", and nothing is
	 * enrolled. Later calls go straight to registSet.
	 */
	protected void registFace(final byte[] data,final String id){
		LogUtil.logi("registFace");
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						registSet(data,id);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			registSet(data,id);
		}
	}
	
	public void registSet(byte[] data,String  id) {
		
		// Stored before startWorking because mEnrollListener reads this field, not a parameter,
		// when it builds its reply.
		this.id=id;
		// Resets "params" before the enroll keys for this session are set.
		mIdVerifier.setParameter("params", null);
		// 设置会话场景
		mIdVerifier.setParameter("scenes", "ifr");
		
		mIdVerifier.setParameter("sst", "enroll");
		mIdVerifier.setParameter("auth_id", String.valueOf(id));

		// The listener is attached before any bytes are written. The whole image then goes in a
		// single writeData call with an empty params string, and stopWrite closes the input for
		// the session.
		mIdVerifier.startWorking(mEnrollListener);
		StringBuffer params = new StringBuffer();
		mIdVerifier.writeData("ifr", params.toString(), data, 0, data.length);
		mIdVerifier.stopWrite("ifr");
	}
	
	private IdentityListener mEnrollListener = new IdentityListener() {

		@Override
		public void onResult(IdentityResult result, boolean islast) {
			
			LogUtil.logi("login result -"+result.getResultString());
			try {
				JSONObject object = new JSONObject(result.getResultString());
				int  ret=object.getInt("ret");
				HashMap<String, Object> par = new HashMap<String, Object>();
				if (ret == 0) {
					par.put("gid",id);
					MouleUtil.succes(mUzModuleContext,par,true);
				}else {
					par.put("code", ret);
					// For a nonzero ret, SpeechError turns the code into its readable description,
					// which is sent together with the code.
					par.put("msg", new SpeechError(ret).getPlainDescription(true));
					MouleUtil.error(mUzModuleContext, par, false);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}

		@Override
		public void onError(SpeechError error) {
			LogUtil.logi("login error -"+error.getPlainDescription(true));
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};

	
	/**
	 * Same lazy-init pattern as registFace, leading to verifySet with the enrolled id gid and the
	 * image bytes.
	 */
	protected void verifyFace(final String gid,final byte[] data){
	
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						verifySet(gid, data);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			verifySet(gid, data);
		}
	}
	
	public void verifySet(String gid,byte[] data) {
		mIdVerifier.setParameter("params", null);
		// 设置会话场景
		mIdVerifier.setParameter("scenes", "ifr");
	
		mIdVerifier.setParameter("sst", "verify");
		mIdVerifier.setParameter("vcm", "sin");
		// auth_id names the enrolled model that the image is compared against. Unlike registSet,
		// this method does not touch the id field.
		mIdVerifier.setParameter("auth_id", gid);
		mIdVerifier.startWorking(mVerifyListener);
		StringBuffer params = new StringBuffer();
		mIdVerifier.writeData("ifr", params.toString(), data, 0, data.length);
		mIdVerifier.stopWrite("ifr");
	}
	
	private IdentityListener mVerifyListener = new IdentityListener() {

		@Override
		public void onResult(IdentityResult result, boolean islast) {
				LogUtil.logi("verify result ="+result.getResultString());
			try {
				JSONObject object = new JSONObject(result.getResultString());
				LogUtil.logi("obj is ="+object.toString());
				// optInt yields 0 when "ret" is absent, so such a result takes the success branch
				// and then depends on the lookups below.
				int ret=object.optInt("ret");
				HashMap<String, Object> par = new HashMap<String, Object>();
				if (ret == 0) {
				// The value is unused, but getString throws when "decision" is missing, so a parse
				// error is reported instead of a score.
				object.getString("decision");
				// getDouble throws when "fusion_score" is missing, which leads to a "result parse
				// error" reply. A score of 87.5 is sent as the string "87.5".
				par.put("score", String.valueOf(object.getDouble("fusion_score")));
				MouleUtil.succes(mUzModuleContext,par,true);
				}else {
					par.put("code", ret);
					par.put("msg", new SpeechError(ret).getPlainDescription(true));
					MouleUtil.error(mUzModuleContext, par, false);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				MouleUtil.error(mUzModuleContext, "result parse error");
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}

		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};

	
	/**
	 * Deletes the model enrolled under gid, after the same lazy init used by registFace.
	 */
	protected void delFace(final String gid){
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						delSet(gid);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			delSet(gid);
		}
	}
	
	private void delSet(String gid) {
		// Set before execute so that mModelListener can tell which command the result belongs to.
		mModelCmd = MODEL_DEL;
		mIdVerifier.setParameter("params", null);
		mIdVerifier.setParameter("scenes", "ifr");
		mIdVerifier.setParameter("auth_id", gid);
		StringBuffer params = new StringBuffer();
		// Runs as one execute call rather than the startWorking, writeData and stopWrite sequence,
		// because no image is sent for a delete.
		mIdVerifier.execute("ifr", "delete", params.toString(), mModelListener);
	}
	
	
	private IdentityListener mModelListener = new IdentityListener() {

		@Override
		public void onResult(IdentityResult result, boolean islast) {
			LogUtil.logi(result.toString());
			int ret=0;
			try {
				JSONObject object = new JSONObject(result.getResultString());
				 ret=object.getInt("ret");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			switch (mModelCmd) {
			case MODEL_DEL:
				if (ret==0) {
					MouleUtil.succes(mUzModuleContext);
				}else {
					
					MouleUtil.error(mUzModuleContext, "删除失败");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}

		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};
	
	
	
	/**
	 * Creates a group named groupName with gid as its creator id, after the same lazy init.
	 * mCreateListener sends back the new group id.
	 */
	protected void creatGroup(final String groupName,final String gid){
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						
						createGroupSet(groupName,gid);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			createGroupSet(groupName, gid);
		}
	}
	
	private void createGroupSet(String groupName,String gid) {
		// 设置参数
		mIdVerifier.setParameter("params", null);
		// Group operations use the "ipt" scene. auth_id is set both as a parameter and inside the
		// params string built below.
		mIdVerifier.setParameter("scenes", "ipt");
		mIdVerifier.setParameter("auth_id",gid);
	
		StringBuffer params = new StringBuffer();
		// For gid "u1" and groupName "team", the string becomes
		// "auth_id=u1,scope=group,group_name=team".
		params.append("auth_id=" + gid);
		params.append(",scope=group");
		params.append(",group_name=" + groupName);
		mIdVerifier.execute("ipt", "add", params.toString(), mCreateListener);
	}

	private IdentityListener mCreateListener = new IdentityListener() {

		@Override
		public void onResult(IdentityResult result, boolean islast) {
			LogUtil.logi(result.getResultString());
			try {
				JSONObject resObj = new JSONObject(result.getResultString());
				HashMap<String, Object> par = new HashMap<String, Object>();
				// getString throws when "group_id" is absent, which leads to a "json parse error"
				// reply instead of a groupId.
				par.put("groupId", resObj.getString("group_id"));
				MouleUtil.succes(mUzModuleContext,par,true);
			} catch (JSONException e) {
				e.printStackTrace();
				MouleUtil.error(mUzModuleContext, "json parse error");
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}

		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};
	
	
	/**
	 * Adds the person gid to the group groupId, after the same lazy init. The argument order is
	 * swapped when passed on to addToGroupSet.
	 */
	protected void joinGroup(final String gid,final String groupId){
		
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						
						addToGroupSet(gid, groupId);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			addToGroupSet(gid, groupId);
		}
	}
	
	private  void addToGroupSet(String gid,String groupId) {
		// 设置参数
		mIdVerifier.setParameter("params", null);
		mIdVerifier
				.setParameter("scenes", "ipt");
		mIdVerifier.setParameter("auth_id",gid);

		StringBuffer params = new StringBuffer();
		// For gid "u1" and groupId "g9", the string becomes "auth_id=u1,scope=person,group_id=g9".
		params.append("auth_id=" + gid);
		params.append(",scope=person");
		params.append(",group_id=" + groupId);
		mIdVerifier.execute("ipt","add", params.toString(), mAddListener);
	}
	
	private IdentityListener  mAddListener=new IdentityListener() {
		
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			
			LogUtil.logi("addtogroup--"+result.getResultString());
			try {
				// Only ret 0 (or none) counts as joined.
				int ret=new JSONObject(result.getResultString()).optInt("ret");
				if (ret == 0) {
				MouleUtil.succes(mUzModuleContext);
				}else {
					HashMap<String, Object> par = new HashMap<String, Object>();
					par.put("code", ret);
					par.put("msg", new SpeechError(ret).getPlainDescription(true));
					MouleUtil.error(mUzModuleContext, par, false);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
		
		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};
	

	/**
	 * With delGroup true the whole group is deleted; with false only gid is removed from it. Both
	 * cases go through delGroupSet after the same lazy init.
	 */
	protected void delGroupPerson(final String groupId,final String gid,final boolean delGroup){
		
		
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						
						delGroupSet(groupId,gid,delGroup);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			delGroupSet(groupId, gid,delGroup);
		}
	}
	
	private void delGroupSet(String groupId,String gid,boolean delGroup) {
		// 设置参数
		mIdVerifier.setParameter("params", null);
		mIdVerifier.setParameter("scenes", "ipt");
		mIdVerifier.setParameter("auth_id",gid);

		StringBuffer params = new StringBuffer();
		// With groupId "g9" and gid "u1", true gives "scope=group,group_id=g9" and false gives
		// "scope=person,auth_id=u1,group_id=g9". group_id is appended last in both cases.
		if (delGroup) {
			//删除的群
			params.append("scope=group");
		}else {
			//在某群中删除此人
			params.append("scope=person");
			params.append(",auth_id=" + gid);
		}
		params.append(",group_id=" + groupId);

		mIdVerifier.execute("ipt", "delete",params.toString(),mDeleteListener);
	}
	

	private IdentityListener  mDeleteListener=new IdentityListener() {
		
		@Override
		public void onResult(IdentityResult result, boolean islast) {
			LogUtil.logi("delete result -"+result.getResultString());
			try {
				JSONObject resObj = new JSONObject(result.getResultString());
				int ret = resObj.getInt("ret");
				HashMap<String, Object> par = new HashMap<String, Object>();
				// A nonzero ret is answered with the code alone, with no message attached.
				if (ret != 0) {
					par.put("code", ret);
					MouleUtil.error(mUzModuleContext, par, false);
				}else {
					// The check searches the raw result text, so "user" appearing anywhere in it
					// leads to getString("user"). That call throws when no such key exists, and
					// the reply becomes "result parse error".
					if (result.getResultString().contains("user")) {
						String user = resObj.getString("user");
						par.put("gid", user);
						MouleUtil.succes(mUzModuleContext,par,true);
					}else {
						MouleUtil.succes(mUzModuleContext,par,true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MouleUtil.error(mUzModuleContext, "result parse error");
			}
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
		
		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};
	
	
	
	/**
	 * Searches the group groupId for faces matching image, after the same lazy init.
	 */
	protected void detectN(final String groupId,final byte[] image){
		if (mIdVerifier == null) {
			mIdVerifier = IdentityVerifier.createVerifier(mContext, new InitListener() {

				@Override
				public void onInit(int errorCode) {
					LogUtil.logi("init response");
					if (0 == errorCode) {
						LogUtil.logi("init succes");
						
						detectNSet(groupId, image);
					}else {
						LogUtil.logi("init error --"+errorCode);
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("code", errorCode);
						par.put("msg", "init error");
						MouleUtil.error(mUzModuleContext, par, false);
					}
				}
				
			});
		}else {
			detectNSet(groupId,image);
		}
		
	}
	
	
	private void detectNSet(String groupId,byte[] image) {
		mIdVerifier.setParameter("params", null);
		// 设置会话场景
		mIdVerifier.setParameter("scenes", "ifr");
		// Unlike registSet and verifySet, no auth_id is set here. The group is passed in the
		// writeData params instead.
		mIdVerifier.setParameter("sst", "identify");

		// 开始写入模式，不需要锁定auth_id
		mIdVerifier.startWorking(mSearchListener);
		StringBuffer params = new StringBuffer();
		// For groupId "g9" this yields ",group_id=g9,topc=3", with a leading comma.
		params.append(",group_id=" + groupId+",topc=3");
		mIdVerifier.writeData("ifr", params.toString(), image, 0, image.length);
		mIdVerifier.stopWrite("ifr");
	}
	
	
	
	private IdentityListener mSearchListener = new IdentityListener() {

		@Override
		public void onResult(IdentityResult result, boolean islast) {
			LogUtil.logi("detectN result - " + result.getResultString());
			try {
				JSONObject obj=new JSONObject(result.getResultString());
				HashMap<String, Object> par = new HashMap<String, Object>();
				// On ret 0, the "candidates" array under "ifv_result" is passed on as a JSONArray.
				// Any other ret is answered with that code and "detect error".
				if (obj.getInt("ret")==0) {
				JSONObject ifvResult = obj.getJSONObject("ifv_result");
				JSONArray array = ifvResult.getJSONArray("candidates");
				par.put("candidates",array);
				MouleUtil.succes(mUzModuleContext,par,true);
				}else {
					par.put("code", obj.getInt("ret"));
					par.put("msg", "detect error");
					MouleUtil.error(mUzModuleContext, par, false);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}

		@Override
		public void onError(SpeechError error) {
			MouleUtil.error(mUzModuleContext, error.getPlainDescription(true));
		}
	};
}
