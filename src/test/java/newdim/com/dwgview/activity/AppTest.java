package newdim.com.dwgview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;
import newdim.com.dwgview.data.DataInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the API server stand-in on a free port with a copy of its data folder, reached
 * through the JVM proxy settings as the app's own URLs name it, HTTPS with its certificate trusted.
 */
public abstract class AppTest {
    protected static ApiServer server;
    protected static File serverData;
    /**
     * One SD card for the whole run: ConfigInfo keeps the paths it derived when it first loaded.
     */
    protected static Path sdCard;
    protected Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            return;
        }
        sdCard = Files.createTempDirectory("sdcard");
        serverData = Files.createTempDirectory("apiserver").toFile();
        Path source = new File("stubs/apiserver-data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = serverData.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new ApiServer(0, serverData).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls(false).getSocketFactory());
    }

    @Before
    public void setUpContext() {
        ShadowEnvironment.setExternalStorageDirectory(sdCard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read, and each test has its own app folders.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void resetStatics() {
        DataInfo.actionViewStr = "";
        DataInfo.FileTypeList = new String[]{};
    }

    /**
     * The launcher intent, as the home screen starts the app.
     */
    protected Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * The main screen after the guide pages were seen, with its first page loaded.
     */
    protected ViewActivity startMain(Intent intent) {
        context.getSharedPreferences("PartLibFirstStart", Context.MODE_PRIVATE).edit()
                .putBoolean(DataInfo.getInstance().getAppVersionName() + "_first_open", false).commit();
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(activity.mWebView).getLastLoadedUrl() != null);
        return activity;
    }

    protected static ViewActivityJsInterface bridge(ViewActivity activity) {
        return (ViewActivityJsInterface) shadowOf(activity.mWebView).getJavascriptInterface("JsInterface");
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String lastJs(ViewActivity activity) {
        ShadowLooper.idleMainLooper();
        String js = shadowOf(activity.mWebView).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /**
     * Waits until the page is told something that starts with prefix, and returns it.
     */
    protected static String awaitJs(ViewActivity activity, String prefix) {
        waitFor(() -> lastJs(activity).startsWith(prefix));
        return lastJs(activity);
    }
}
