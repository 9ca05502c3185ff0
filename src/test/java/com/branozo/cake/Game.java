/*
 * Tests use these helpers to call the app's static JNI entry points, clear app statics between
 * tests, read the BI log file and drive Robolectric's main looper. https requests go through a
 * stream handler installed once per JVM. That handler maps each host to a base URL kept in a
 * system property, so pointHost can change targets at any time.
 */
package com.branozo.cake;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.branozo.onesdk.bi.BIManager;

import im.yixin.paysdk.api.YXPayApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the game's C++ side does in tests: calls the static entry points by reflection, as JNI does,
 * and waits for answers on the main looper. Also points the code's fixed https hosts at local
 * stand-in servers through the system property "standin.https.HOST" (unset: https fails as offline).
 */
public final class Game {
    private static final String PREFIX = "standin.https.";

    private Game() {
    }

    /**
     * Picks the first declared method with the right name and argument count, in whatever order
     * reflection lists them. Parameter types are not compared, and invoking with a null receiver
     * means an instance method would throw NullPointerException.
     */
    public static Object call(Class<?> cls, String name, Object... args) {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping the cause lets a test see the app's own exception instead of the
                    // reflection wrapper.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no static " + name + " with " + args.length + " arguments in " + cls);
    }

    /** Forgets what earlier tests left in the app's statics and in the recorded callbacks. */
    public static void reset() throws Exception {
        // Recorded native callbacks are cleared first, so answers from earlier tests cannot
        // satisfy this test's checks.
        NativeCalls.clear();
        setStatic(Main.class, "_instance", null);
        setStatic(MainWithAd.class, "_instance", null);
        setStatic(LoginActivity.class, "_activity", null);
        setStatic(LoginActivity.class, "_handler", null);
        setStatic(org.cocos2dx.lib.Cocos2dxActivity.class, "sContext", null);
        setStatic(MfpAdController.class, "mfpAdController", null);
        setStatic(MfpAdController.class, "_adInited", false);
        ((Map<?, ?>) getStatic(MfpAdController.class, "_rewardVideoAd")).clear();
        setStatic(ShanyanManager.class, "_instance", null);
        setStatic(com.chuanglan.shanyan_sdk.OneKeyLoginManager.class, "instance", null);
        setStatic(com.branozo.onesdk.platform.wechat.WechatUtil.class, "registered", false);
        setStatic(com.branozo.onesdk.platform.wechat.WechatUtil.class, "activity", null);
        setStatic(com.branozo.onesdk.platform.wechat.WechatUtil.class, "listener", null);
        setStatic(Class.forName("com.branozo.onesdk.platform.wechat.WechatApi"), "instance", null);
        setStatic(PlatformInterface.class, "wechatAuthListner", null);
        setStatic(com.branozo.onesdk.utils.AndroidUtil.class, "clipboardValue", "");
        YXPayApi.answerForTests(YXPayApi.CANCELLED);
        // stringPropertyNames returns a snapshot, so clearing properties while streaming over it
        // is allowed.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith(PREFIX))
                .forEach(System::clearProperty);
        installHttpsRedirect();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** The BI records of that event, in order, from the BI log in the app's files dir. */
    public static List<JSONObject> biRecords(String event) throws Exception {
        // A missing log file gives an empty list; a line that is not JSON or lacks "event" throws
        // JSONException.
        List<JSONObject> found = new ArrayList<>();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), BIManager.LOG_FILE);
        if (log.exists()) {
            for (String line : Files.readAllLines(log.toPath())) {
                JSONObject record = new JSONObject(line);
                if (record.getString("event").equals(event)) {
                    found.add(record);
                }
            }
        }
        return found;
    }

    public static Main startMain() {
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Runs what is due on the main looper within the next ms milliseconds. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s of wall-clock time, polled every 10 ms, because other threads run on
        // real time and not on the paused looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever was posted just as the condition became true.
        idle();
    }

    /** Sends https://HOST/... to base + /... */
    public static void pointHost(String host, String base) {
        System.setProperty(PREFIX + host, base);
    }

    private static void installHttpsRedirect() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so a JVM-wide property records that the factory is already set.
        if (System.getProperty("standin.redirect.installed") != null) {
            return;
        }
        System.setProperty("standin.redirect.installed", "true");
        // Returning null for other protocols leaves http and the rest on their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The host is looked up on every connection, so pointHost works after
                // installation, and reset's clearing takes effect at once.
                String base = System.getProperty(PREFIX + url.getHost());
                if (base == null) {
                    // An unmapped host fails the same way an offline network would.
                    throw new UnknownHostException(url.getHost());
                }
                return new URL(base + url.getFile()).openConnection();
            }
        });
    }
}
