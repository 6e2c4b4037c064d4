/*
 * Robolectric tests that bind AppPushService, turn its binder into an IScenePushService proxy and
 * call each method on it. The subclass pushes whatever its hooks receive onto the shared static
 * queue, and each test polls that queue in the order the calls should happen. Log output and
 * process kills are checked through ShadowLog and ShadowProcess.
 */
package com.xiaomi.mipush.sdk;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;
import ipc.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BaseScenePushServiceTest {

    static final LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();

    public static class AppPushService extends BaseScenePushService {
        public void onWakeUp(Intent intent) {
            // Adds the string "main thread" instead of the intent when run on the main looper, so
            // the check in bind fails in that case.
            seen.add(Looper.getMainLooper().isCurrentThread() ? "main thread" : intent);
            // Lets wakeUpExceptionIsLogged check that a failure in this hook ends up in the log.
            if (intent.hasExtra("fail")) throw new IllegalStateException("boom");
        }

        public void queryPushMessageInfo(Context context, Bundle bundle, IScenePushCallback callback) {
            seen.add(context);
            try {
                // Replies with code 7 and the same bundle, which query expects to see as "7 true".
                callback.onResult(7, bundle);
            } catch (Exception e) {
                seen.add(e);
            }
        }

        public void handleSceneCommand(int scene, String pkg) {
            seen.add(scene + pkg);
        }
    }

    AppPushService service;

    IScenePushService bind(Intent intent) throws Exception {
        service = Robolectric.buildService(AppPushService.class, intent).create().get();
        // Binding is expected to start onWakeUp with this same intent, checked on the next line.
        IScenePushService binder = IScenePushService.Stub.asInterface(service.onBind(intent));
        assertSame(intent, next());
        return binder;
    }

    static Object next() throws Exception {
        // Gives null after 5 seconds, so a missing event fails the assertion instead of hanging.
        return seen.poll(5, TimeUnit.SECONDS);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls at most 500 times, 10 ms apart, about 5 seconds in total.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bind() throws Exception {
        // Within one process, asInterface hands back the local stub itself, so it must be the
        // service's binder field.
        assertSame(bind(new Intent()), service.binder);
    }

    @Test
    public void wakeUpExceptionIsLogged() throws Exception {
        bind(new Intent().putExtra("fail", 1));
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("exception: boom")));
    }

    @Test
    public void query() throws Exception {
        Bundle bundle = new Bundle();
        bind(new Intent()).queryPushMessage(bundle, new IScenePushCallback.Stub() {
            public void onResult(int resultCode, Bundle resultData) {
                seen.add(resultCode + " " + (resultData == bundle));
            }
        });
        // The context given to the hook is expected to be the service itself, followed by the
        // callback's result.
        assertSame(service, next());
        assertEquals("7 true", next());
    }

    @Test
    public void command() throws Exception {
        bind(new Intent()).forwardCommand(3, "pkg");
        assertEquals("3pkg", next());
    }

    @Test
    public void heartbeat() throws Exception {
        bind(new Intent()).onHeartbeat();
        assertEquals("heartbeat", ShadowLog.getLogsForTag(BaseScenePushService.TAG).get(0).msg);
    }

    @Test
    public void pidAndKill() throws Exception {
        // Set before binding so that getPid reports 42.
        ShadowProcess.setPid(42);
        IScenePushService binder = bind(new Intent());
        assertEquals(42, binder.getPid());
        binder.killProcess(77);
        // Zero is expected to kill the service's own pid, 42.
        binder.killProcess(0);
        await(() -> ShadowProcess.wasKilled(77) && ShadowProcess.wasKilled(42));
    }
}
