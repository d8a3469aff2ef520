/*
 * Exercises the local-file paths of the bridge on a docs folder written onto the shared SD card
 * before each main screen starts. ChooseFile opens the file picker, whose lists, search and tabs
 * are driven by clicking rows built from its adapter. The picked file goes back to the main screen
 * as an activity result. Other tests open archives through a view intent or a set actionViewStr
 * and read the main assembly name. The rest check the upload result codes and the suffix matcher.
 */
package newdim.com.dwgview.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.module.alipay.Base64;
import newdim.com.dwgview.untils.CheckFileName;
import newdim.com.dwgview.yunsdk.ListItem;
import newdim.com.dwgview.yunsdk.SelectFileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local files: ChooseFile and its picker, a file opened from another app, getOtherAppFileName and
 * getModelMainFile.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest extends AppTest {
    private ViewActivity activity;
    private ViewActivityJsInterface bridge;
    private File docs;

    @Before
    public void startApp() throws Exception {
        // The docs tree holds one drawing and one text file at the top and a second drawing in
        // sub, so the search below has something found only in a subfolder.
        docs = new File(sdCard.toFile(), "docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.dwg").toPath(), "drawing".getBytes());
        Files.write(new File(docs, "b.txt").toPath(), "text".getBytes());
        Files.write(new File(docs, "sub/c.dwg").toPath(), "drawing c".getBytes());
        activity = startMain(launcherIntent());
        bridge = bridge(activity);
        // FileTypeList is emptied after each test and filled after start, so waiting for it keeps
        // the picker's type checks from running against an empty list.
        waitFor(() -> DataInfo.FileTypeList.length > 0);
    }

    /**
     * ChooseFile starts the picker for a result; building the picker from that intent lets the
     * test hand its result back later.
     */
    private SelectFileActivity openPicker() {
        bridge.ChooseFile("2");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListItem) list.getAdapter().getItem(i)).mFile.getName());
        }
        return names;
    }

    /**
     * Builds a fresh row view from the adapter; the name must be listed, or the position is -1.
     */
    private static View row(ListView list, String name) {
        int position = names(list).indexOf(name);
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, String name) {
        list.performItemClick(row(list, name), names(list).indexOf(name), 0);
    }

    @Test
    public void pickAFileFromStorageAndHandItToThePage() {
        SelectFileActivity picker = openPicker();
        ListView list = picker.findViewById(R.id.select_file_list);
        TextView dir = picker.findViewById(R.id.file_dir);
        // With no package installed for the frequent tab, the picker opens on tab 1, which lists
        // the storage root with docs in it.
        assertEquals(1, ((TabLayout) picker.findViewById(R.id.my_tab)).getSelectedTabPosition());
        assertTrue(names(list).contains("docs"));

        click(list, "docs");
        assertEquals(docs.getPath(), dir.getText().toString());
        List<String> inDocs = names(list);
        // Folders come before files.
        assertEquals("sub", inDocs.get(0));
        assertTrue(inDocs.contains("a.dwg") && inDocs.contains("b.txt"));
        TextView txtName = row(list, "b.txt").findViewById(R.id.file_name);
        // A file type the app cannot open is greyed as #DDDDDD, and clicking it keeps the picker
        // open.
        assertEquals(Color.parseColor("#DDDDDD"), txtName.getCurrentTextColor());
        click(list, "b.txt");
        assertFalse(picker.isFinishing());

        click(list, "sub");
        // Back from sub returns to docs rather than closing the picker.
        picker.onBackPressed();
        assertEquals(docs.getPath(), dir.getText().toString());

        click(list, "a.dwg");
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result is delivered against the picker's own intent, the one the main screen started
        // for a result.
        shadowOf(activity).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), result);
        File picked = new File(docs, "a.dwg");
        assertEquals(picked.getPath(), DataInfo.actionViewStr);
        // The size is sent in kilobytes from a double division: the 7-byte drawing gives 7 /
        // 1024.0 = 0.0068359375.
        assertEquals("setUploadFileName('" + Base64.encode("a.dwg".getBytes()) + "','1','" + picked.length() / 1024.0
                + "','" + MD5Utility.getFileMD5(picked) + "')", lastJs(activity));
    }

    @Test
    public void searchFindsFilesByNameAndSaysWhenNothingMatches() {
        SelectFileActivity picker = openPicker();
        ListView list = picker.findViewById(R.id.select_file_list);
        SearchView search = picker.findViewById(R.id.search_view);
        search.setIconified(false);
        // C.D matches c.dwg even though it differs in case and sits in sub; the list stays
        // disabled while the search runs.
        search.setQuery("C.D", true);
        waitFor(() -> list.isEnabled() && names(list).contains("c.dwg"));
        assertEquals("c.dwg", ((TextView) row(list, "c.dwg").findViewById(R.id.file_name)).getText().toString());
        assertFalse(names(list).contains("b.txt"));

        search.setQuery("zzz", true);
        View none = picker.findViewById(R.id.no_search_result_page);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // Back from an empty result hides the no-result page and shows the root list again.
        picker.onBackPressed();
        assertEquals(View.GONE, none.getVisibility());
        assertTrue(names(list).contains("docs"));

        search.setIconified(false);
        search.setQuery("zzz", true);
        // Back while this search is still running must not let its end show the no-result page
        // afterwards.
        picker.onBackPressed();
        // Queued behind the search, this task ends after it: by then the search's end was handled.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(View.GONE, none.getVisibility());
        assertTrue(names(list).contains("docs"));
    }

    @Test
    public void frequentTabListsTheWeChatFolderWhenWeChatIsInstalled() throws Exception {
        File wx = new File(ConfigInfo.WEIXIN_RCV_FILEPATH);
        wx.mkdirs();
        // A hundred drawings received in three batches: many share a time.
        for (int i = 0; i < 100; i++) {
            // File 0 is named x.dwg so that it can be found among r1.dwg to r99.dwg.
            File drawing = new File(wx, i == 0 ? "x.dwg" : "r" + i + ".dwg");
            Files.write(drawing.toPath(), "wx".getBytes());
            // i % 3 spreads the files over base, base + 60000 and base + 120000 ms, giving 34, 33
            // and 33 files.
            drawing.setLastModified(1_700_000_000_000L + i % 3 * 60_000L);
        }
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weixin);

        SelectFileActivity picker = openPicker();
        ListView list = picker.findViewById(R.id.select_file_list);
        assertEquals(0, ((TabLayout) picker.findViewById(R.id.my_tab)).getSelectedTabPosition());
        // The folder named Download is shown under a display label rather than its own name.
        assertEquals("微信文件", ((TextView) row(list, "Download").findViewById(R.id.file_name)).getText().toString());
        click(list, "Download");
        List<String> received = names(list);
        assertEquals(100, received.size());
        assertTrue(received.contains("x.dwg"));
        // The list runs newest first; >= lets the many files with equal times sit in any order.
        for (int i = 1; i < received.size(); i++) {
            assertTrue(new File(wx, received.get(i - 1)).lastModified() >= new File(wx, received.get(i)).lastModified());
        }
        picker.onBackPressed();
        assertTrue(names(list).contains("Download"));
    }

    /**
     * Each entry's content is its own name as bytes, and the archive is written into docs.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(docs, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
        return file;
    }

    @Test
    public void aZipOpenedFromAnotherAppListsItsAssemblies() throws Exception {
        File zip = zip("model.zip", "parts/a.prt", "top.SLDASM", "notes.txt");
        // A view intent with a file URI sets actionViewStr to that file's path.
        ViewActivity opened = startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)));
        assertEquals(zip.getPath(), DataInfo.actionViewStr);
        ViewActivityJsInterface openedBridge = bridge(opened);
        openedBridge.getModelMainFile();
        // Only the .SLDASM entry is reported, in the case in which it was stored.
        assertEquals("setModelMainFile('" + Base64.encode("top.SLDASM".getBytes()) + "')", lastJs(opened));
    }

    @Test
    public void aRarIsListedThroughJunrarAndOtherFilesAreRefused() throws Exception {
        File rar = new File(docs, "model.rar");
        Files.copy(getClass().getResourceAsStream("/model.rar"), rar.toPath());
        DataInfo.actionViewStr = rar.getPath();
        bridge.getModelMainFile();
        String names = lastJs(activity);
        assertTrue(names.startsWith("setModelMainFile('"));
        // 18 is the length of setModelMainFile(' and the last two characters are '), leaving the
        // Base64 name.
        assertTrue(new String(Base64.decode(names.substring(18, names.length() - 2))).endsWith("top.sldasm"));

        DataInfo.actionViewStr = new File(docs, "a.dwg").getPath();
        bridge.getModelMainFile();
        // A file that is not an archive gets a toast and no name.
        assertEquals("文件不是压缩包", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadChecksGiveTheirCodes() throws Exception {
        // As returned here, a zip with one assembly gives 1, an extra text entry -9, no assembly
        // -7, an exe entry -8 and a missing zip path -4.
        assertEquals(1, activity.CheckFileUpload(zip("ok.zip", "top.sldasm").getPath(), "2"));
        assertEquals(-9, activity.CheckFileUpload(zip("extra.zip", "top.sldasm", "notes.txt").getPath(), "2"));
        assertEquals(-7, activity.CheckFileUpload(zip("none.zip", "notes.txt").getPath(), "2"));
        assertEquals(-8, activity.CheckFileUpload(zip("black.zip", "top.sldasm", "setup.exe").getPath(), "2"));
        assertEquals(-4, activity.CheckFileUpload(new File(docs, "b.txt").getPath().replace("b.txt", "bad.zip"), "2"));
        // Plain files: a drawing gives 1 and a text file gives -1.
        assertEquals(1, activity.CheckFileUpload(new File(docs, "a.dwg").getPath(), "2"));
        assertEquals(-1, activity.CheckFileUpload(new File(docs, "b.txt").getPath(), "2"));
        File big = new File(docs, "big.dwg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes the file one byte over the limit without writing its contents.
            file.setLength(ConfigInfo.UPLOAD_FILE_LENGTH_LIMIT + 1);
        }
        assertEquals(-2, activity.CheckFileUpload(big.getPath(), "2"));
        // The SD card is shared by the whole run, so the large file is removed.
        big.delete();
    }

    @Test
    public void suffixesMatchIgnoringCaseWithWildcards() {
        // A trailing number after the suffix still matches, as does upper case, but a longer
        // suffix does not.
        assertTrue(CheckFileName.isSuffixMatch(DataInfo.PartExtList, "a.prt.3"));
        assertTrue(CheckFileName.isSuffixMatch(DataInfo.PartExtList, "A.PRT"));
        assertFalse(CheckFileName.isSuffixMatch(DataInfo.PartExtList, "a.prtx"));
        // An empty or null list matches nothing.
        assertFalse(CheckFileName.isSuffixMatch(new String[]{}, "a.prt"));
        assertFalse(CheckFileName.isSuffixMatch(null, "a.prt"));
    }
}
