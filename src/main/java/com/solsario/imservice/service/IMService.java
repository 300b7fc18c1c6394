package com.solsario.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.utils.Logger;

/**
 * IM 后台服务：页面通过 IMServiceConnector 绑定后，取得各个 manager
 */
public class IMService extends Service {

    private Logger logger = Logger.getLogger(IMService.class);
    private final IMServiceBinder binder = new IMServiceBinder();

    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.i("IMService onCreate");
        SystemConfigSp.instance().init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public IMLoginManager getLoginManager() {
        return IMLoginManager.instance();
    }
}
