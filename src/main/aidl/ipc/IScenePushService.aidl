package ipc;

import android.os.Bundle;

interface IScenePushService {
    void killProcess(int pid);
    void queryPushMessage(in Bundle bundle, IScenePushCallback callback);
    void forwardCommand(int scene, String pkg);
    void onHeartbeat();
    int getPid();
}
