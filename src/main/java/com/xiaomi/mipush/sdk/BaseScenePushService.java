/*
 * Bound Android service base whose binder lets clients query push data, forward scene commands,
 * send heartbeats, read the process id and kill a process. Each bind queues onWakeUp on TaskRunner
 * and returns the same binder instance. Kill and query requests are wrapped in Runnable tasks and
 * queued the same way, while commands and heartbeats run directly on the binder thread. A query
 * passes through QueryPushMessageTask to the subclass, whose answer flows back through
 * QueryResultCallback to the client's callback.
 */
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import ipc.IScenePushCallback;
import ipc.IScenePushService;
import logging.PushLogger;
import tasks.TaskRunner;

/**
 * 服务拉活类：onBind时调度onWakeUp，并通过binder处理查询、指令、心跳和结束进程的请求
 */
public abstract class BaseScenePushService extends Service {

    public static final String TAG = "BaseScenePushService";

    public final static String WAKE_UP_ACTION = "BaseScenePushService_onWakeUp";
    /**
     * Both action strings serve as task names passed to TaskRunner.execute.
     */
    public static final String QUERY_PUSH_MESSAGE_ACTION = "BaseScenePushService_query_push_message";

    /**
     * Created once per service instance and returned by every onBind call.
     */
    public final IScenePushService.Stub binder = new PushServiceBinder(this);

    @Override
    public final IBinder onBind(final Intent intent) {
        // Exceptions from onWakeUp are caught and logged inside the task, so they never leave it.
        TaskRunner.execute(WAKE_UP_ACTION, new Runnable() {
            @Override
            public void run() {
                try {
                    onWakeUp(intent);
                } catch (Exception e) {
                    PushLogger.logError("BaseScenePushService onWakeUp exception: " + e.getMessage());
                }
            }
        }, false);
        return binder;
    }

    /**
     * 唤醒方法，在onBind时调度执行
     *
     * @param shouldStartActivityIntent 绑定服务时传入的intent
     */
    public abstract void onWakeUp(Intent shouldStartActivityIntent);

    /**
     * 查询push info 接口
     *
     * @param bundle   请求参数
     * @param callback 结果回调
     */
    public abstract void queryPushMessageInfo(Context context, Bundle bundle, IScenePushCallback callback);

    /**
     * 指令处理方法，由binder转发调用
     */
    public abstract void handleSceneCommand(int scene, String scenePackageName);

    public static class PushServiceBinder extends IScenePushService.Stub {

        private final BaseScenePushService service;

        public PushServiceBinder(BaseScenePushService pushService) {
            this.service = pushService;
        }

        @Override
        public void killProcess(int pid) {
            // A pid of zero or less selects this process, so killProcess(0) ends the service's own
            // process.
            if (pid <= 0) {
                pid = Process.myPid();
            }
            TaskRunner.execute("killProcess", new KillProcessTask(this, pid), false);
        }

        @Override
        public void queryPushMessage(Bundle bundle, IScenePushCallback callback) {
            TaskRunner.execute(QUERY_PUSH_MESSAGE_ACTION, new QueryPushMessageTask(this, callback, bundle), false);
        }

        @Override
        public void forwardCommand(int scene, String pkg) {
            // Runs synchronously on the calling binder thread, unlike kill and query requests,
            // which are queued.
            service.handleSceneCommand(scene, pkg);
        }

        @Override
        public void onHeartbeat() {
            PushLogger.logWithTag(TAG, "heartbeat");
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }
    }

    public static class QueryPushMessageTask implements Runnable {

        private final PushServiceBinder binder;
        private final IScenePushCallback callback;
        private final Bundle bundle;

        public QueryPushMessageTask(PushServiceBinder binder, IScenePushCallback callback, Bundle bundle) {
            this.binder = binder;
            this.callback = callback;
            this.bundle = bundle;
        }


        @Override
        public void run() {
            try {
                // The service itself serves as the Context, and the client's callback is not
                // passed on directly but wrapped, so results return through QueryResultCallback.
                binder.service.queryPushMessageInfo(binder.service, bundle, new QueryResultCallback(this));
            } catch (Exception e) {
                // 只记录远程调用异常，其他异常继续抛出
                if (!(e instanceof RemoteException)) {
                    // The compiler accepts this rethrow without a throws clause because the try
                    // body declares no checked exceptions.
                    throw e;
                }
                PushLogger.logError("BaseScenePushService queryPushMessageInfo exception: " + e.getMessage());
            }
        }
    }

    public static class KillProcessTask implements Runnable {

        private final int pid;

        /**
         * The binder argument is not kept; only the pid is stored.
         */
        public KillProcessTask(PushServiceBinder binder, int pid) {
            this.pid = pid;
        }

        @Override
        public void run() {
            Process.killProcess(pid);
        }
    }

    /**
     * 将查询结果转发给调用方的回调
     */
    public static class QueryResultCallback extends IScenePushCallback.Stub {

        private final QueryPushMessageTask task;

        public QueryResultCallback(QueryPushMessageTask queryPushMessageTask) {
            this.task = queryPushMessageTask;
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) throws RemoteException {
            // Result code and bundle reach the client's callback unchanged, and a RemoteException
            // from it propagates to the caller of onResult.
            task.callback.onResult(resultCode, resultData);
        }
    }

}
