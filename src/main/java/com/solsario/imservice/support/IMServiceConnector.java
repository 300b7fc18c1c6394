package com.solsario.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solsario.imservice.service.IMService;
import com.solsario.utils.Logger;

/**
 * 绑定 IMService：connect(Context) 之后在主线程回调 onIMServiceConnected，
 * 由 getIMService() 取得服务；disconnect(Context) 解除绑定并回调 onServiceDisconnected
 */
public abstract class IMServiceConnector {

    protected Logger logger = Logger.getLogger(IMServiceConnector.class);

    private IMService imService;
    private boolean bound = false;

    private final ServiceConnection imServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof IMService.IMServiceBinder) {
                imService = ((IMService.IMServiceBinder) service).getService();
            } else {
                logger.e("IMServiceConnector#onServiceConnected# not an IMService binder:%s", service);
                imService = null;
            }
            onIMServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imService = null;
            IMServiceConnector.this.onServiceDisconnected();
        }
    };

    public abstract void onIMServiceConnected();

    public abstract void onServiceDisconnected();

    public IMService getIMService() {
        return imService;
    }

    public boolean connect(Context ctx) {
        if (ctx == null) {
            logger.e("IMServiceConnector#connect# context is null");
            return false;
        }
        Intent intent = new Intent(ctx, IMService.class);
        bound = ctx.bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            logger.e("IMServiceConnector#connect# bindService failed");
        }
        return bound;
    }

    public void disconnect(Context ctx) {
        if (ctx != null && bound) {
            try {
                ctx.unbindService(imServiceConnection);
            } catch (IllegalArgumentException e) {
                logger.e("IMServiceConnector#disconnect# %s", e);
            }
        }
        bound = false;
        imService = null;
        onServiceDisconnected();
    }
}
