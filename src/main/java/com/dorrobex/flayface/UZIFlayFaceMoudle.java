/*
 * Exposes the face operations to the script side as jsmethod_ calls. Each call stores its
 * UZModuleContext in mUzModuleContext, reads and checks its arguments, and hands off to the
 * matching IFlayFace method, which answers later through that stored context. Calls that take an
 * image resolve "url" with makeRealPath, open it with UZUtility.guessInputStream and read it into
 * bytes with MouleUtil.toByteArray before the SDK call starts.
 */
package com.dorrobex.flayface;

import android.text.TextUtils;

import com.dorrobex.flayface.utils.LogUtil;
import com.dorrobex.flayface.utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.HashMap;

public class UZIFlayFaceMoudle extends IFlayFace{

	public UZIFlayFaceMoudle(UZWebView webView) {
		super(webView);
		// Log output follows the widget's debug flag.
		if (getWidgetInfo().debug) {
			LogUtil.setDebug(true);
		}else {
			LogUtil.setDebug(false);
		}
	}
	
	/**
	 * 在线注册
	 * @param uzModuleContext
	 */
	public void jsmethod_onlineReg(UZModuleContext uzModuleContext){
		LogUtil.logi("onlineReg");
		// Stored before registFace is called, because the enroll listener answers on this field.
		mUzModuleContext=uzModuleContext;
		String imgPath = uzModuleContext.optString("url");
		final String gid = uzModuleContext.optString("gid");
		try {
			// A null byte array is answered with code 0 and "no img". An IOException while reading
			// is answered with "stream read error" on the passed context.
			byte[] imgByte = MouleUtil.toByteArray(UZUtility.guessInputStream(makeRealPath(imgPath)));
			if (imgByte != null) {
				registFace(imgByte,gid);
			}else {
				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("code", 0);
				par.put("msg", "no img");
				MouleUtil.error(mUzModuleContext, par, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
			MouleUtil.error(uzModuleContext, "stream read error");
		}
	}
	
	
	/**
	 *  在线验证
	 * @param uzModuleContext
	 */
	public void jsmethod_onlineVerify(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String imgPath = uzModuleContext.optString("url");
		final String gid = uzModuleContext.optString("gid");
		try {
			byte[] imgByte = MouleUtil.toByteArray(UZUtility.guessInputStream(makeRealPath(imgPath)));
			if (imgByte != null) {
				verifyFace(gid, imgByte);
			}else {
				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("code", 0);
				par.put("msg", "no img");
				MouleUtil.error(mUzModuleContext, par, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
			MouleUtil.error(uzModuleContext, "stream read error");
		}
	}
	
	/**
	 * 删除模型
	 * @param uzModuleContext
	 */
	public void jsmethod_onlineDel(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String gid=uzModuleContext.optString("gid");
		// gid is passed on without an emptiness check.
		delFace(gid);
	}
	
	
	

	//一下都是有关IPT
	
	public void jsmethod_creatGroup(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String groupName=uzModuleContext.optString("groupName");
		String gid=uzModuleContext.optString("gid");
		// Only groupName is required here; gid may be empty.
		if (!TextUtils.isEmpty(groupName)) {
			creatGroup(groupName, gid);
		}else {
			MouleUtil.paramterError(uzModuleContext);
		}
		
	}
	
	public void jsmethod_delGroup(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String groupId=uzModuleContext.optString("groupId");
		String gid=uzModuleContext.optString("gid");
		if (!TextUtils.isEmpty(groupId)) {
			// gid is read, but with delGroup true delGroupSet leaves it out of the params string
			// and uses it only as the auth_id parameter.
			delGroupPerson(groupId, gid, true);
		}else {
			MouleUtil.paramterError(uzModuleContext);
		}
	}
	
	public void jsmethod_addToGroup(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String groupId=uzModuleContext.optString("groupId");
		String gid=uzModuleContext.optString("gid");
		// Both ids are required, and an empty one is answered by MouleUtil.paramterError.
		if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(gid)) {
			joinGroup(gid, groupId);
		}else {
			MouleUtil.paramterError(uzModuleContext);
		}
	}
	
	public void jsmethod_delFromGroup(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String groupId=uzModuleContext.optString("groupId");
		String gid=uzModuleContext.optString("gid");
		if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(gid)) {
			delGroupPerson(groupId, gid, false);
		}else {
			MouleUtil.paramterError(uzModuleContext);
		}
	}
	
	
	public void jsmethod_detectN(UZModuleContext uzModuleContext){
		mUzModuleContext=uzModuleContext;
		String imgPath = uzModuleContext.optString("url");
		String groupId=uzModuleContext.optString("groupId");
		try {
			byte[] imgByte = MouleUtil.toByteArray(UZUtility.guessInputStream(makeRealPath(imgPath)));
			if (imgByte != null) {
				detectN(groupId, imgByte);
			}else {
				HashMap<String, Object> par = new HashMap<String, Object>();
				par.put("code", 0);
				par.put("msg", "no img");
				MouleUtil.error(mUzModuleContext, par, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MouleUtil.error(uzModuleContext, "stream read error");
		}
	}
}
