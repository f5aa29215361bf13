/*
 * Keeps a list of views that show download state and updates them when download broadcasts arrive.
 * handleIntent accepts only intents with the configured download action and a non-empty file_url
 * extra. It then picks one handler from the integer type extra. Each handler updates the AppBean
 * kept in DownloadStore, usually persists the store with save(), and then either redraws every
 * registered view by type or pushes progress to the views whose tag URL matches. Screens add views
 * with registerView and drop them with removeViewsByOwner or removeView.
 */
package com.nd.dianjin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.KeyValue;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.ui.widget.BannerView;
import com.nd.dianjin.ui.widget.DetailActionBar;
import com.nd.dianjin.ui.widget.DownloadBar;
import com.nd.dianjin.ui.widget.ShowMenuLayout;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver{
    
    /**
     * Registered views in the order they were added. Every view here must carry a KeyValue tag,
     * because removeViewsByOwner, showDownloadProgress and the DetailActionBar branch cast
     * getTag() to KeyValue.
     */
    private ArrayList<View> views=new ArrayList<View>();
    /**
     * Context of the latest broadcast. Handlers read this field for toasts, app state updates and
     * install notices, so it stays null until the first onReceive.
     */
    private Context context;
    private static DownloadReceiver instance;
    
    /**
     * Synchronized so that two threads calling this at the same moment cannot create two instances
     * and split the registered views between them.
     */
    public synchronized static DownloadReceiver getInstance(){
        if (instance == null) {
            instance=new DownloadReceiver();
        }
        return instance;
    }
    
    private DownloadReceiver(){
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before dispatch because the handlers read the field, not the
        // parameter.
        this.context=context;
        handleIntent(context, intent);
    }
    
    /**
     * 注册需要更新下载状态的view
     * @param view
     * @param downloadUrl 下载地址
     * @param owner 登记这个view的界面
     */
    public void registerView(View view,String downloadUrl,String owner){
        if (view == null) {
            throw new NullPointerException("view is " + view);
        }
        KeyValue keyvalue=new KeyValue();
        // An empty URL leaves the key unset. Such a view is still redrawn by type, but it never
        // matches a URL in showDownloadProgress.
        if(!TextUtils.isEmpty(downloadUrl)){
            keyvalue.setKey(downloadUrl);
        }
        keyvalue.setValue(owner);
        // The tag is replaced on every call, so registering a view a second time updates its URL
        // and owner without adding a duplicate entry.
        view.setTag(keyvalue);
        if (!views.contains(view)) {
            views.add(view);
        }
        Logger.info("registerView", "mObseverViews.size()"+views.size());
    }
    
    /**
     * 注销需要更新下载状态的view
     * @param owner
     */
    public void removeViewsByOwner(String owner){
        // Matches are gathered into a separate list and removed afterwards, because removing from
        // views inside the for-each loop would throw ConcurrentModificationException.
        ArrayList<View> removelist=new ArrayList<View>();
        for(View v:views){
            KeyValue keyValue=(KeyValue) v.getTag();
            String id=keyValue.getValue();
            // A view registered with a null owner matches every owner, so any screen's call
            // removes it.
            if(id == null || id.equals(owner))
                removelist.add(v);
        }
        views.removeAll(removelist);
    }
    
    /**
     * 刷新各种View的状态
     */
    private void refreshViews(){
        String url;
        for (View v : views) {
            // Only the first matching branch runs for each view. An XListView is a ListView, so it
            // is handled inside the ListView branch.
            if(v instanceof ExpandableListView){
                BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) ((ExpandableListView)v).getExpandableListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }else if(v instanceof ListView){
                 if(v instanceof XListView)
                     ((XListView)v).setPullRefreshEnable(!DownloadStore.getInstance().isAppDownloading());
                 ListAdapter listAdapter = ((ListView)v).getAdapter();
                 if (listAdapter != null) {
                     // When a list has header or footer views, getAdapter() returns the
                     // HeaderViewListAdapter wrapper, so the wrapped adapter is the one that gets
                     // notified.
                     if (listAdapter instanceof HeaderViewListAdapter) {
                         
                         BaseAdapter adapter=(BaseAdapter) (((HeaderViewListAdapter)listAdapter).getWrappedAdapter());
                         adapter.notifyDataSetChanged();
                     }else{
                         ((BaseAdapter)listAdapter).notifyDataSetChanged();
                     }
                     
                 }
            }else if(v instanceof DetailActionBar){
                // All app states are recomputed before the bean is looked up by the view's tag
                // URL, so the action bar shows the current install state.
                AppListManager.updateAllAppStates(context);
                KeyValue keyValue=(KeyValue) v.getTag();
                url = keyValue.getKey();
                AppBean appBean = AppListManager.getAppByUrl(url);
                if(appBean != null)
                    ((DetailActionBar)v).refreshByAppBean(appBean);
            }else if(v instanceof BannerView){
                AppBean appBean=((BannerView)v).getAppBean();
                if(appBean!=null){
                    AppListManager.updateAppState(context, appBean);
                    Logger.debug("notifyListShowView", "notifyListShowView---BannerView---appBean.getAppInstallState()="+appBean.getAppInstallState()+"---name="+appBean.getName());
                    // The banner offers a download only when the app is missing or can be updated;
                    // every other state shows it as not downloadable.
                    if(appBean.getAppInstallState()==AppInstallState.APP_CAN_UPDATE
                            ||appBean.getAppInstallState()==AppInstallState.APP_NOT_INSTALLED){
                        ((BannerView)v).showDownloadable();
                    }else ((BannerView)v).showNotDownloadable();
                }           
            }else if(v instanceof TextView){
                // A count of 0 or less hides the text. For example, 3 active downloads shows the
                // text "3".
                if(DownloadStore.getInstance().getDownloadSize()<=0){
                    v.setVisibility(View.GONE);
                }else{     
                    v.setVisibility(View.VISIBLE);
                    ((TextView) v).setText(String.valueOf(DownloadStore.getInstance().getDownloadSize()));
                }
            }else if(v instanceof ShowMenuLayout){
                if(DownloadStore.getInstance().getDownloadSize()==0){
                    ((ShowMenuLayout)v).hideBadge();
                }else {
                    ((ShowMenuLayout)v).showBadge();
                    ((ShowMenuLayout)v).setText(String.valueOf(DownloadStore.getInstance().getDownloadSize()));
                }
            }
        }
    }
   
    public void removeView(View view){
        // The tag is cleared as well, so a view removed here no longer carries a URL or owner from
        // its old registration.
        view.setTag(null);
        views.remove(view);
    }
    
    /**
     * 显示下载进度
     * @param url
     * @param progress
     */
    private void showDownloadProgress(String url, float progress) {
        Logger.debug("DownloadReceiver", "showDownloadProgress---url="+url+"-----progress="+progress);
        String key;
        for(View v:views){
            KeyValue keyValue=(KeyValue) v.getTag();
            key = keyValue.getKey();    
            // Only the three progress-capable view types whose tag key equals the URL are updated;
            // other views are left unchanged.
            if(v instanceof DownloadBar&&TextUtils.equals(key, url)){
                Logger.debug("showProgress", "downloadurl="+key+
                        "---progress="+ progress);
                ((DownloadBar)v).setProgress(progress);
            }else if(v instanceof DetailActionBar&&TextUtils.equals(key, url)){
                Logger.debug("showDownloadProgress", "DetailActionBar");
                ((DetailActionBar)v).setProgress(progress);
            }else if(v instanceof ProgressButton&&TextUtils.equals(key, url)){
                Logger.debug("showDownloadProgress", "ProgressButton");
                ((ProgressButton)v).setProgress(progress);
            }
        }
    }
    
    
    /**
     * 任务添加事件
     * @param url
     * @param isWaiting
     */
    public void onTaskAdded(String url, boolean isWaiting) {
        Logger.info("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
        updateTaskState(url,isWaiting);
        refreshViews();
    }
    
    /**
     * 下载完成事件
     * @param url
     * @param fileSize
     */
    public void onDownloadComplete(String url, long fileSize) {
        // Looks up the bean for this URL in DownloadStore; if none is found, the whole method does
        // nothing.
        AppBean appBean = DownloadStore.getInstance().getDownloadBeanByUrl(url);
 
        // The state check skips a repeated completion broadcast, so the store is not saved again
        // and InstallHelper is not notified twice.
        if(appBean != null && appBean.getAppInstallState() != AppInstallState.APP_DOWNLOADED_NOT_INSTALL){
            appBean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
            appBean.setProgress(100);
            // The app leaves the downloading set and joins the installable set before save()
            // writes both sets.
            DownloadStore.getInstance().removeDownloadingAppId(appBean.getId());
            DownloadStore.getInstance().addInstallableAppId(appBean.getId());
            DownloadStore.getInstance().save();
            refreshViews();
            InstallHelper.notifyDownloaded(context, url);
        }
    }
    
    /**
     * 下载进度更新
     * @param url
     * @param progress
     */
    public void onProgress(String url, String progress) {
        AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(url);

        if(bean!=null){
            // The progress extra arrives as text. For example, "42.5" sets the bean's progress to
            // 42.5, and the same value is then sent to the matching views.
            bean.setProgress(Float.parseFloat(progress));
        }
            
        showDownloadProgress(url, Float.parseFloat(progress));
    }

    public void onTaskPaused(String url, String progress) {
        AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            // On pause the progress is kept on the bean, so a later resume or redraw shows how far
            // the download got.
            bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
            bean.setProgress(Float.parseFloat(progress));
            DownloadStore.getInstance().removeDownloadingAppId(bean.getId());
            DownloadStore.getInstance().save();
        }
        // States are recomputed and views redrawn even when no bean matches the URL.
        AppListManager.updateAllAppStates(context);
        refreshViews();
    }
    

    /**
     * 任务开始事件
     * @param url
     * @param isWaiting
     */
    public void onTaskStarted(String url, boolean isWaiting) {
        //更改状态
        updateTaskState(url,isWaiting);
    }
   
    /**
     * 错误返回
     * @param url
     * @param errorCode
     */
    public void onError(String url, int errorCode) {
        // 1: 存储空间不足
        if(errorCode==1){  
        
            // 1 is the storage-full code; the toast uses the context saved from the latest
            // broadcast.
            Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
        }
        AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            Logger.info("onTask", "onError--- bean.name="+bean.getName());
            // Only the downloading set changes here. The bean's install state is left as it is,
            // and no save() or redraw happens.
            DownloadStore.getInstance().removeDownloadingAppId(bean.getId());
        }
    }
    
    /**
     * 删除执行事件
     * @param url
     */
    public void onTaskRemoved(String url){
        AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(url);
        if (bean != null) {
            // A removed task returns to not installed with zero progress and is dropped from the
            // store and from both id sets.
            bean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
            bean.setProgress(0);
            DownloadStore.getInstance().removeDownloadBean(bean);
            DownloadStore.getInstance().removeDownloadingAppId(bean.getId());
            DownloadStore.getInstance().removeInstallableAppId(bean.getId());
            DownloadStore.getInstance().save();
        }
        AppListManager.updateAllAppStates(context);
        refreshViews();
        
    }
    /**
     * 下载完成时调用，下载管理层内部的方法
     * @param url
     */
    public void onTaskFinished(String url) {
        // Unlike onDownloadComplete, this runs whatever the bean's current state is. It also saves
        // and notifies InstallHelper even when no bean matches the URL.
        AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(url);
        if(bean != null) {
            bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
            bean.setProgress(100);
            DownloadStore.getInstance().removeDownloadingAppId(bean.getId());
            DownloadStore.getInstance().addInstallableAppId(bean.getId());
        }
        DownloadStore.getInstance().save();
        InstallHelper.notifyDownloaded(context, url);
        refreshViews();
    }


    /**
     * 对收到的广播处理
     * @param context
     * @param intent
     */
    private void handleIntent(Context context, Intent intent) {
        Logger.debug("DownloadReceiver", "handleIntent----action="+AppConfig.getInstance().downloadAction);
        // Intents carrying any other action are ignored, so one receiver can safely get unrelated
        // broadcasts.
        if ((intent == null)||!(intent.getAction().equals(AppConfig.getInstance().downloadAction))) {
            return;
        }
        String url = intent.getStringExtra("file_url");
        Logger.debug("DownloadReceiver", "handleIntent if");
        if(TextUtils.isEmpty(url)){
            Logger.error("DownloadReceiver", "url is null while hanldeIntent.");
        } else {
            // A missing type extra gives -1, which matches no case and falls through to default.
            switch (intent.getIntExtra("type", -1)) {
    
                case 6:
                    // If is_waiting is absent it defaults to false, so the task is marked as
                    // downloading rather than waiting.
                    onTaskAdded(url, intent.getBooleanExtra("is_waiting", false));
                    break;
                case 5:
                    onTaskStarted(url, intent.getBooleanExtra("is_waiting", false));
                    break;
                case 0:
                    onProgress(url, intent.getStringExtra("progress_progress"));
                    break;
    
                case 1:
                    onDownloadComplete(url, intent.getLongExtra("file_size", 0));
                    break;
    
                case 3:
                    onTaskPaused(url, intent.getStringExtra("progress_progress"));
                    break;

                case 4:
                    onTaskRemoved(url);
                    break;
                case 99:
                    // If error_code is absent it defaults to 3. Code 4 goes to onTaskFinished, and
                    // the error line below is logged for both branches.
                    int errorCode=intent.getIntExtra("error_code", 3);
                    if(errorCode==4)//如果下载完成，调用onTaskFinished()
                            onTaskFinished(url);
                    else onError(url, errorCode);
                    
                    Logger.error("DownloadReceiver", "Types is ERROR" 
                            + " CODE is:" + errorCode);
    
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by the task-added and task-started events. It sets the bean state, recomputes all app
     * states and then redraws. onTaskAdded redraws once more after this returns.
     */
    private void updateTaskState(String url, boolean isWaiting) {
        AppBean appBean = DownloadStore.getInstance().getDownloadBeanByUrl(url);

        setTaskState(appBean, isWaiting);
        AppListManager.updateAllAppStates(context);
        refreshViews();
    }
    
    /**
     * 更改下载task状态
     * @param dowloadBean
     * @param isWaiting
     */
    private void setTaskState(AppBean dowloadBean,boolean isWaiting){

        if (dowloadBean != null) {
            // The id joins the downloading set whether the task is running or waiting. Only the
            // install state tells the two apart.
            DownloadStore.getInstance().addDownloadingAppId(dowloadBean.getId());
            if(!isWaiting)
                dowloadBean.setAppInstallState(AppInstallState.APP_DOWNLOADING);
            else dowloadBean.setAppInstallState(AppInstallState.APP_DOWNLOAD_WAITING);
            if(!TextUtils.isEmpty(dowloadBean.getName())&&dowloadBean.getName().contains("有缘")){
                Logger.debug("DownloadReceiver", "有缘"+"downloadstatus="
                    +dowloadBean.getAppInstallState()+"\ndowloadBean.hashCode()="+dowloadBean.hashCode());
            }
        }else 
            Logger.error("DownloadReceiver", "dowloadBean == null");
    }
    
}
