/*
 * Runs download tasks in the background. Start intents whose action equals the configured package
 * name are dispatched on their type extra to a DownloadManager created in onCreate. The manager
 * checks the task list, adds, resumes, pauses or deletes tasks by file URL, or pauses all tasks.
 * Binding returns null, and destroying the service pauses every task.
 */
package com.nd.dianjin.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.Logger;

/**
 * 自管理的下载服务，可以做为独立的下载组件使用。一个Service和一个Receiver用于下载/下载任务管理
 */

public class DownloadService extends Service {

    private DownloadManager taskManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills the platform's shared context when the service starts before anything else has set
        // it.
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
        }
        Logger.debug("DownloadService", "DownloadService is create..");
        // The null check makes sure each service instance creates only one DownloadManager.
        if (taskManager == null) {
            taskManager = new DownloadManager(this);
    }
        
    }
    
    /**
     * 不支持绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        
        Logger.debug("DownloadService","onStartCommand----packageName="+AppConfig.getInstance().packageName);
        // Intents without a matching action are not handled and go straight to the default start
        // handling.
        if (paramIntent == null || !(AppConfig.getInstance().packageName.equals(paramIntent.getAction()))) {
            return super.onStartCommand(paramIntent, flags, startId);
        }

        String apkUrl;
        // A missing type extra gives -1, which matches no case, so nothing is done.
        switch (paramIntent.getIntExtra("type", -1)) {
        case 2:        
            Logger.info("DownloadService", "  --START DOWNLAODTASK--");
            taskManager.checkTaskList();
        break;
        case 6:
            apkUrl = paramIntent.getStringExtra("file_url");
            Logger.info("DownloadService", "  --ADD DOWNLAODTASK--apkUrl="+apkUrl);
            String filename= paramIntent.getStringExtra("file_name");
            if (!TextUtils.isEmpty(apkUrl)) {
                Logger.info("DownloadService", "!TextUtils.isEmpty(apkUrl) && !mDownloadManager.hasTask(apkUrl)--apkUrl="+apkUrl);
                // A URL that already has a task does not start a second one. If that task is not
                // downloading and a bean exists, the bean is marked paused; for example, adding a
                // paused URL again leaves it paused.
                if(taskManager.hasTask(apkUrl)){
                    boolean isdownloading=taskManager.isDownloading(apkUrl);
                    AppBean bean = DownloadStore.getInstance().getDownloadBeanByUrl(apkUrl);
                    if(!isdownloading && bean != null){
                        bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
                    }
                }else {
                    Logger.info("DownloadService", "  --add task---");
                    // file_name is passed through as given and may be null if the extra is absent.
                    taskManager.addTask(apkUrl,filename);
                }
            }
        break;
        case 5:
            Logger.info("DownloadService", "  --CONTINUE DOWNLAODTASK--");
            apkUrl = paramIntent.getStringExtra("file_url");
            Logger.debug("DownloadService", "TASK_TYPE_CONTINUE----apkUrl="+apkUrl);
            // An empty or missing URL is ignored here, as it is for pause and delete.
            if ((!TextUtils.isEmpty(apkUrl)))
                taskManager.resumeTask(apkUrl);
        break;
            
        case 3:
            apkUrl = paramIntent.getStringExtra("file_url");
            Logger.info("DownloadService", "  --PAUSE DOWNLAODTASK--url="+apkUrl);
            if ((!TextUtils.isEmpty(apkUrl)))
                taskManager.pauseTask(apkUrl);
        break;
        case 4:
            Logger.info("DownloadService", "  --DELETE DOWNLAODTASK--");
            apkUrl = paramIntent.getStringExtra("file_url");
            if ((!TextUtils.isEmpty(apkUrl)))
                taskManager.deleteTask(apkUrl);
        break;
        case 7:
            Logger.info("DownloadService", "  --STOP DOWNLAODTASK--");
            taskManager.pauseAllTasks();
        break;
        }    
        // Every path returns the Service default start mode.
        return super.onStartCommand(paramIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pausing all tasks makes sure no download keeps running after the service that owns the
        // manager is gone.
        if(taskManager !=null)
            taskManager.pauseAllTasks();
        Logger.error("DownloadService", "downloadservice is destroyed");
        super.onDestroy();
    }

}
