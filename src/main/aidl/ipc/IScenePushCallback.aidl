package ipc;

import android.os.Bundle;

interface IScenePushCallback {
    void onResult(int resultCode, in Bundle resultData);
}
