package com.norvatia.bbxbase;

import android.content.Context;

import com.norvatia.common.RDProperties;
import com.umeng.analytics.MobclickAgent;

public class BBXConf {
	public static String getMogoId(Context context) {
		return new RDProperties(context).getString("mogo_id");
	}

	public static int getDianjinId() {
		return Integer.parseInt(new RDProperties(BBXData.context).getString("dianjin_id"));
	}

	public static String getDianjinKey() {
		return new RDProperties(BBXData.context).getString("dianjin_key");
	}

	// 播放模式 VideoPlayType
	public static int getPlaytype() {
		return BBXData.context.getSharedPreferences("USER", Context.MODE_PRIVATE)
				.getInt("bbx_playtype", VideoPlayType.VideoPlayTypeContinue);
	}

	public static void savePlaytype(int playtype) {
		BBXData.context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putInt("bbx_playtype", playtype).commit();
	}

	public static boolean usead(Context context) {
		return !BBXSetting.closeAd(context);
	}

	// umeng 在线参数
	public static String getValueFromMobclick(Context context, String key) {
		return MobclickAgent.getConfigParams(context, key);
	}
}
