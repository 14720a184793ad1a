/*
 * Builds the string map of common parameters for network requests. It gathers product, server,
 * device, user and role data from the SDK params, plus Beldelin session values, the resolved
 * language, device build info and the current Facebook token. Almost every value passes through
 * getParam, so a missing value becomes an empty string instead of null.
 */
package com.beldelin.sns.channel.facebookCenter.engine_helper;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.sns.channel.facebookCenter.FacebookCenterSdkParams;
import com.beldelin.sns.channel.facebookCenter.LanguageRepository;
import com.beldelin.sns.core.BeldelinSNS;
import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;
import com.beldelin.sns.net_engine.my_network_engine.engine_helper.interfaces.IDomainBeanRequestPublicParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共参数设置
 */
public class DomainBeanRequestPublicParameterForFacebookCenter implements IDomainBeanRequestPublicParams {

	@Override
	public Map<String, String> getPublicParameter() throws Exception {

		Map<String, String> PublicParametMap = new HashMap<String, String>();

		// getInstance.getSdkParams() is read anew for each field, so all values reflect the params
		// at call time.
		String productId = getParam(BeldelinSNS.getInstance.getSdkParams().getProductId());
		String serverId = getParam(BeldelinSNS.getInstance.getSdkParams().getServerID());
		// Casting to FacebookCenterSdkParams assumes the SDK params object is of that subclass.
		// Otherwise the ClassCastException escapes through the declared throws Exception.
		String fbId = getParam(((FacebookCenterSdkParams) BeldelinSNS.getInstance.getSdkParams()).getFacebookId());
		String devId = getParam(BeldelinSNS.getInstance.getSdkParams().getDeviceId());
		String klId = getParam(Beldelin.getUserId());
		String klsso = getParam(Beldelin.getKLSSO());
		String klperson = getParam(Beldelin.getKLPERSON());
		// The raw language from Beldelin.getLang() is first mapped through
		// LanguageRepository.containLanguage, and that result is normalised.
		String language = getParam(LanguageRepository.containLanguage(Beldelin.getLang()));

		PublicParametMap.put("klid", klId);//鲲仑id
		PublicParametMap.put("fbid", fbId);//fb id
		PublicParametMap.put("devid", devId);//设备唯一标识
		PublicParametMap.put("productid", productId);//游戏ID
		PublicParametMap.put("serverid", serverId);//服务器ID
		PublicParametMap.put("klsso", klsso);
		// This is the only value put without getParam, so a null version stays null in the map.
		PublicParametMap.put("version", BeldelinSNS.getInstance.getSdkParams().getVersion());
		PublicParametMap.put("klperson", klperson);
		PublicParametMap.put("roleid", getParam(BeldelinSNS.getInstance.getSdkParams().getRoleID()));//角色ID
		PublicParametMap.put("rolename", getParam(BeldelinSNS.getInstance.getSdkParams().getRoleInfo(BeldelinSNSRoleInfoEnum.ROLE_NAME)));//角色名称
		PublicParametMap.put("rolelevel", getParam(BeldelinSNS.getInstance.getSdkParams().getRoleInfo(BeldelinSNSRoleInfoEnum.ROLE_LEVEL)));//角色等级
		PublicParametMap.put("rolescore", getParam(BeldelinSNS.getInstance.getSdkParams().getRoleInfo(BeldelinSNSRoleInfoEnum.ROLE_POWER)));//角色战斗力
		PublicParametMap.put("vip", getParam(BeldelinSNS.getInstance.getSdkParams().getRoleInfo(BeldelinSNSRoleInfoEnum.ROLE_VIP_LEVEL)));
		// This is a fixed literal, not read from the SDK params.
		PublicParametMap.put("klSdkVersion", getParam("5.3.27"));
		PublicParametMap.put("loaction", getParam(Beldelin.getLocation()));
		PublicParametMap.put("sysVesion", getParam(Build.VERSION.RELEASE));
		PublicParametMap.put("deviceType", getParam("Android"));
		PublicParametMap.put("deviceModel", getParam(Build.MODEL));
		PublicParametMap.put("language", language);
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Without a logged-in Facebook session, usertoken is sent as an empty string. Token expiry
		// is not checked here.
		String userToken = accessToken == null ? "" : accessToken.getToken();
		PublicParametMap.put("usertoken", userToken);
		return PublicParametMap;
	}

	/**
	 * Maps both null and "" to "", so every wrapped key is always present with a non-null value.
	 */
	private String getParam(String param) {
		return TextUtils.isEmpty(param) ? "" : param;
	}

}
