/*
 * Runs offline model downloads end to end: a zip is served from serverData, downloadSource fetches
 * and unpacks it, and the page then lists, reads, opens and removes cached models through the
 * bridge. Each result is checked in the JavaScript sent back and in the database and cache
 * folders. Toasts mark when a download has ended, so the tests wait on them. A last test calls
 * ViewerUtil.getMaxVersionViewerInfo directly.
 */
package newdim.com.dwgview.activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.ViewerInfo;
import newdim.com.dwgview.module.alipay.Base64;
import newdim.com.dwgview.untils.ViewerDbUtil;
import newdim.com.dwgview.untils.ViewerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline models through the bridge: downloadSource, getCacheList, getCacheInfoByMD5,
 * removeCacheFileList and showViewer.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineModelTest extends AppTest {

    /**
     * Writes a zip under serverData/models with a single entry, model.sldasm, whose content is the
     * zip's name, and returns a URL whose path names that zip.
     */
    private static String modelZip(String name) throws Exception {
        File models = new File(serverData, "models");
        models.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(models, name)))) {
            zip.putNextEntry(new ZipEntry("model.sldasm"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return "http://api.example/models/" + name;
    }

    /**
     * Only the URL, the model name, the md5 and the time string vary between calls. The name is
     * sent as UTF-8 Base64, and the md5 also ends the viewer page path, index.html?model=md5.
     */
    private static void download(ViewActivityJsInterface bridge, String url, String name, String md5, String month) {
        bridge.downloadSource(url, Base64.encode(name.getBytes(StandardCharsets.UTF_8)), "c1", "1", "标题",
                "index.html?model=" + md5, "1", md5, "作者", month, "http://api.example/a.png", "key", "page");
    }

    @Test
    public void downloadedModelsAreListedOpenedAndRemoved() throws Exception {
        ViewActivity activity = startMain(launcherIntent());
        ViewActivityJsInterface bridge = bridge(activity);

        download(bridge, modelZip("a.zip"), "零件", "md5a", "2026-12-01 10:00:00");
        waitFor(() -> "模型已下载".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the second wait can't be met by the first download's toast.
        ShadowToast.reset();
        download(bridge, modelZip("b.zip"), "零件", "md5b", "2026-12-02 10:00:00");
        waitFor(() -> "模型已下载".equals(ShadowToast.getTextOfLatestToast()));

        // A second model with the same name is stored as 零件（1）, with full-width brackets, and its
        // zip is unpacked into its own save dir.
        CacheResource second = ViewerDbUtil.queryUniqueCacheResource("md5b");
        assertEquals("零件（1）", second.getModelName());
        assertTrue(new File(second.getSaveDir(), "model.sldasm").isFile());

        bridge.getCacheList();
        String js = awaitJs(activity, "setCacheList(");
        // The list sits between setCacheList(' and the closing '). The second download comes
        // first, and modelName is sent as Base64 while param.title stays plain.
        JSONArray list = new JSONArray(js.substring("setCacheList('".length(), js.length() - 2));
        assertEquals(2, list.length());
        assertEquals("md5b", list.getJSONObject(0).getString("modelMD5"));
        assertEquals("标题", list.getJSONObject(1).getJSONObject("param").getString("title"));
        assertEquals(Base64.encode("零件".getBytes(StandardCharsets.UTF_8)), list.getJSONObject(1).getString("modelName"));

        bridge.getCacheInfoByMD5("md5a");
        assertTrue(awaitJs(activity, "setCacheInfo(").contains("\"modelMD5\":\"md5a\""));

        // The page path given to showViewer is loaded under a viewer version folder, which the
        // test expects to be /v2.6.0/.
        bridge.showViewer("1", "", "index.html?model=md5a");
        waitFor(() -> shadowOf(activity.mWebView).getLastLoadedUrl().endsWith("/v2.6.0/index.html?model=md5a"));

        // Removing must drop both the database row and the folder CACHERESOURCE_SAVE_DIR plus the
        // md5.
        bridge.removeCacheFileList("md5a");
        awaitJs(activity, "removeCacheFileListSuc()");
        assertNull(ViewerDbUtil.queryUniqueCacheResource("md5a"));
        assertFalse(new File(ConfigInfo.CACHERESOURCE_SAVE_DIR + "md5a").exists());
        bridge.getCacheList();
        // The fresh list must still hold md5b and no longer hold md5a.
        waitFor(() -> lastJs(activity).startsWith("setCacheList(") && lastJs(activity).contains("md5b") && !lastJs(activity).contains("md5a"));
    }

    @Test
    public void aModelTheServerLacksFailsAfterThreeTries() {
        ViewActivity activity = startMain(launcherIntent());
        ViewActivityJsInterface bridge = bridge(activity);
        // No zip is written for this URL, so the fetch finds nothing; the test waits for the
        // failure toast 下载或者解压失败.
        download(bridge, "http://api.example/models/missing.zip", "缺失", "md5x", "2026-12-03 10:00:00");
        waitFor(() -> "下载或者解压失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHighestViewerVersionWinsByNumberNotText() {
        List<ViewerInfo> infos = new ArrayList<>();
        // Compared as text, v2.9.5 would sort above v2.10.0 because '9' follows '1'; the expected
        // winner is v2.10.0.
        for (String version : new String[]{"v2.9.5", "v2.10.0", "2.99", "v2.10"}) {
            ViewerInfo info = new ViewerInfo();
            info.setType("1");
            info.setVersion(version);
            infos.add(info);
        }
        assertEquals("v2.10.0", ViewerUtil.getMaxVersionViewerInfo(infos, "1").getVersion());
        // No entry of type 2 gives null.
        assertNull(ViewerUtil.getMaxVersionViewerInfo(infos, "2"));
    }
}
