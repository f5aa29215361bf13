package com.nd.dianjin.other;

import android.content.Context;
import android.provider.Settings;

import com.nd.dianjin.DianJinPlatform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 点金服务器接口（HTTP GET，JSON 应答，code 0 为成功）。在后台线程调用，从不返回 null：
 * 网络或格式错误时返回 DIANJIN_ERROR。
 */
public class WebServiceApi {

    private static final String TAG = "WebServiceApi";

    /**
     * 应用列表
     *
     * @param listType 0 全部, 1 软件, 2 游戏
     * @param start    从第几个应用开始
     * @param pageSize 每页个数
     */
    public static AppListResponse requestAppList(int listType, int start, int pageSize) {
        JSONObject json = get("applist", "type", listType, "start", start, "size", pageSize);
        int code = json == null ? DianJinPlatform.DIANJIN_ERROR : json.optInt("code", DianJinPlatform.DIANJIN_ERROR);
        if (code != 0) {
            return new AppListResponse(code, 0, null);
        }
        List<AppBean> apps = new ArrayList<AppBean>();
        JSONArray array = json.optJSONArray("apps");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            AppBean bean = new AppBean();
            bean.id = item.optInt("id");
            bean.name = item.optString("name");
            bean.packageName = item.optString("packageName");
            bean.version = item.optString("version");
            bean.size = item.optInt("size");
            bean.iconUrl = item.optString("iconUrl");
            bean.downloadUrl = item.optString("downloadUrl");
            bean.desc = item.optString("desc");
            bean.operate = item.optString("operate");
            bean.money = (float) item.optDouble("money", 0);
            bean.moneyUnit = item.optString("moneyUnit");
            bean.moneyName = item.optString("moneyName");
            bean.earnedDesc = item.optString("earnedDesc");
            bean.activeTime = item.optLong("activeTime");
            bean.needRegister = item.optBoolean("needRegister");
            apps.add(bean);
        }
        return new AppListResponse(0, json.optInt("total", apps.size()), apps);
    }

    /**
     * 安装上报：0 成功, 3000/3001 失败
     */
    public static ServiceResponse requestInstall(int appId) {
        return response(get("install", "adId", appId));
    }

    /**
     * 激活上报：0 成功, 4000 已激活, 4001/4004 失败
     */
    public static ServiceResponse requestActivation(int appId) {
        return response(get("activate", "adId", appId, "time", System.currentTimeMillis()));
    }

    /**
     * 启动上报
     */
    public static ServiceResponse requestReport() {
        return response(get("report"));
    }

    private static ServiceResponse response(JSONObject json) {
        return new ServiceResponse(json == null ? DianJinPlatform.DIANJIN_ERROR
                : json.optInt("code", DianJinPlatform.DIANJIN_ERROR));
    }

    /**
     * 带上应用和设备参数请求 path，name/value 成对给出；失败时返回 null
     */
    private static JSONObject get(String path, Object... nameValues) {
        AppConfig config = AppConfig.getInstance();
        Context context = DianJinPlatform.sContext;
        StringBuilder url = new StringBuilder(AppConfig.SERVER).append(path);
        url.append("?appId=").append(config.appId);
        HttpURLConnection connection = null;
        try {
            url.append("&appKey=").append(encode(config.appKey));
            url.append("&channel=").append(encode(config.channel));
            url.append("&pkg=").append(encode(config.packageName));
            url.append("&device=").append(encode(context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                url.append('&').append(nameValues[i]).append('=').append(encode(String.valueOf(nameValues[i + 1])));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, path + ": HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Logger.warn(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
