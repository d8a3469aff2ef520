/*
 * An Android file picker that lets the user browse storage in two tabs and return one chosen file
 * path to the calling activity. The first tab lists shortcut folders (WeChat and QQ receive
 * folders and a secondary SD card), and the second browses from ConfigInfo.baseDir. FileAdapter
 * holds the visible rows and sets the shared fields mCurrentFilePath, mBRootLevel and
 * mBSearchResultPage, which the title bar, row binding and back navigation all read. A search
 * fills the shared DataInfo.searchResult list on a SearchTask, swaps it into the adapter, and back
 * navigation swaps the saved folder list back in.
 */
package newdim.com.dwgview.yunsdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.APPAplication;
import newdim.com.dwgview.activity.BaseActivity;
import newdim.com.dwgview.data.ConfigFileManager;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.SearchTask;
import newdim.com.dwgview.module.umen.UMenUntil;
import newdim.com.dwgview.untils.CheckFileName;
import newdim.com.dwgview.untils.FileUtility;
import newdim.com.dwgview.untils.MyDateFormat;
import newdim.com.dwgview.untils.NSLog;
import newdim.com.dwgview.untils.PhotoBitmapUtils;
import newdim.com.dwgview.untils.StringPlus;
import newdim.com.dwgview.untils.TextDrawable;

public class SelectFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Extra name under which the chosen paths are returned; it matches the literal "files" that
     * the result intents use.
     */
    public static final String KEY_FILES = "files";
    /**
     * Passed to setResult in place of a standard result code, both when a file is chosen and when
     * the picker is left with an empty list.
     */
    public static int RESULT_CODE = 123;
    private Button mButton;
    private TextView file_dir;
    private String basePath;
    private ListView mListView;
    /**
     * Set whenever a launching intent is present, and then only changes the select button's label.
     */
    private boolean isCheckSing = false;
    FileAdapter mFileAdapter;
    private static final String TAG = SelectFileActivity.class.getSimpleName();
    /**
     * Folder shown by the list; loadPath sets it and openFirstPage clears it to null, which
     * onBackPressed reads as being at the top.
     */
    private String mCurrentFilePath;
    private ImageButton btn_do_back;
    private SearchView mSearchView;
    private TextView mTitleLabel;
    private View mPlaceHolderView;
    private TabLayout mTabLayout;
    private View mNoSearchResultPage;

    /**
     * Opens the shortcut page, and if it finds no shortcut folders, switches to the second tab so
     * that tab's listener loads ConfigInfo.baseDir.
     */
    private void initListView() {
        mFileAdapter.openFirstPage(new CallBack() {
            @Override
            public void excute() {
                mTabLayout.getTabAt(1).select();
            }
        });
    }

    /**
     * Banner shown during a search: it shows the key in red, shows a loading gif, and hides the
     * tab bar and path line while it is up.
     */
    private class SearchTipViewHolder {
        View mContaner;
        GifView mGifView;
        View mTabLayoutBar;
        TextView mTextView;

        /**
         * Must run after setContentView because it looks up views in the activity layout.
         */
        public void init() {
            mContaner = findViewById(R.id.search_tip);
            mTextView = (TextView) findViewById(R.id.search_tip_text_view);
            mTextView.setTextSize(15);
            mGifView = (GifView) findViewById(R.id.search_tip_gif_view);
            mGifView.setGifImage(R.drawable.loading);
            mGifView.setShowDimension(50, 50);
            mGifView.setGifImageType(GifView.GifImageType.COVER);
            // Below API 24 the gif view is also forced to 60 by 60 pixels through its layout
            // params.
            if (Build.VERSION.SDK_INT < 24) {
                ViewGroup.LayoutParams para = mGifView.getLayoutParams();
                para.width = 60;
                para.height = 60;
                mGifView.setLayoutParams(para);
            }

            mTabLayoutBar = findViewById(R.id.second_title_bar);
        }

        public void show(String key) {
            mContaner.setVisibility(View.VISIBLE);
            // The key is wrapped in a red font tag, and the text is rendered through
            // Html.fromHtml.
            String tip = "\"<font color='#ff0000'>" + key + "</font>\"搜索结果";
            mTextView.setText(Html.fromHtml(tip));
            showGif(true);
            mTabLayoutBar.setVisibility(View.GONE);
            file_dir.setVisibility(View.GONE);
        }

        public void showGif(boolean bshow) {
            Log.e(TAG, "Show Gif " + bshow);
            mGifView.setVisibility(bshow ? View.VISIBLE : View.GONE);
        }

        /**
         * Turns the gif back on before hiding, so the next show starts with it visible.
         */
        public void hide() {
            showGif(true);
            mContaner.setVisibility(View.GONE);
            mTabLayoutBar.setVisibility(View.VISIBLE);
            file_dir.setVisibility(View.VISIBLE);
        }
    }

    private SearchTipViewHolder mSearchTipViewHolder = new SearchTipViewHolder();

    long lastUpdateSearchResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        APPAplication.instance.saveActivity(this);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                //需要设置这个才能设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(Color.parseColor("#1e87dd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before the findViewById calls below.
        setContentView(R.layout.activity_select_file);

        Intent data = getIntent();
        if (data != null) {
            // Read later by ViewHolder.bindItem, where "2" selects DataInfo.DrawingExtList and any
            // other value selects DataInfo.FileTypeList.
            DataInfo.chooseFileType = data.getStringExtra("type");
            try {
                isCheckSing = true;
            } catch (Exception e) {
            }
        }
        mPlaceHolderView = findViewById(R.id.place_holder_view);
        file_dir = (TextView) findViewById(R.id.file_dir);
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mTitleLabel = (TextView) findViewById(R.id.text_view_title);
        mTabLayout = (TabLayout) findViewById(R.id.my_tab);

        mListView = (ListView) findViewById(R.id.select_file_list);
        mButton = (Button) findViewById(R.id.do_select);
        mNoSearchResultPage = findViewById(R.id.no_search_result_page);
        mButton.setOnClickListener(this);

        btn_do_back = (ImageButton) findViewById(R.id.do_back);
        btn_do_back.setOnClickListener(this);
        // Tabs and search view are set up before mFileAdapter exists; the tab listener only
        // reaches the adapter when a tab is selected later.
        initMyTabLayout();
        initSearchView();
        mFileAdapter = new FileAdapter();

        mListView.setAdapter(mFileAdapter);
        // initListView may select the second tab at once, so the adapter must already be attached
        // to the list.
        initListView();
        mListView.setOnItemClickListener(this);
        set_file_dir_title(basePath);

        mSearchTipViewHolder.init();

        if (isCheckSing) {
            mButton.setText("上传");
        }

        // Overwrites whatever openFirstPage stored in DataInfo.SDCARD_PATH during initListView,
        // even when that folder does not exist.
        DataInfo.SDCARD_PATH = FileUtility.getSecondaryStoragePath(this);
    }

    /**
     * Both tabs are added before the listener is attached, so adding them does not call into the
     * adapter, which is still null at this point.
     */
    private void initMyTabLayout() {
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.frequent_use_dir));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.all_dir));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected tab.postion" + tab.getPosition());
                mFileAdapter.onTabSelected(tab.getPosition());
                // Right after openFirstPage, mBRootLevel is true, so on the first tab this shows
                // only the root label and ignores baseDir.
                set_file_dir_title(ConfigInfo.baseDir);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e(TAG, "onTabSelected tab.postion" + tab.getPosition());
                mFileAdapter.onTabSelected(tab.getPosition());
                set_file_dir_title(ConfigInfo.baseDir);
            }
        });
    }

    /**
     * Falls back to tab 0 (shortcut folders) before the tab layout is found.
     */
    private int getTabPageIndex() {
        if (mTabLayout == null) {
            return 0;
        }
        return mTabLayout.getSelectedTabPosition();

    }

    @Override
    protected void onDestroy() {
        APPAplication.instance.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Rows greyed by bindItem ignore taps. A folder opens in place, and any other entry is added
     * to mChoiseFile, returned to the caller as the result, and the activity finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (((ViewHolder) view.getTag()).bGrayShow) {
            return;
        }
        if (mBSearchResultPage) {
            collapseSearchview();
        }

        File file = ((ViewHolder) view.getTag()).mListItem.mFile;
        if (file != null && file.isDirectory()) {
            mBRootLevel = false;
            mFileAdapter.loadPath(file.getAbsolutePath());
            set_file_dir_title(file.getPath());
        } else {
            mChoiseFile.add(file.getPath());
            Intent outdata = new Intent();
            outdata.putStringArrayListExtra("files", mChoiseFile);
            setResult(RESULT_CODE, outdata);
            finish();
        }
    }

    /**
     * Scrolls back to the first row after each list swap or reload.
     */
    void ajustListView() {
        try {
            mListView.setSelection(0);
        } catch (Exception e) {
        }
    }

    /**
     * On the first tab, known folder prefixes are swapped for readable labels. For example,
     * QQ_RCV_FILEPATH + "/docs" becomes "/<frequent label>/<qq label>/docs", and with SDCARD_PATH
     * "/storage/sdcard1" the path "/storage/sdcard1/a" becomes "/<frequent label>/sdcard1/a". On
     * the second tab the raw path is shown.
     */
    private void set_file_dir_title(String currdir) {
        if (getTabPageIndex() == 0) {//常用目录
            String root = "/" + getString(R.string.frequent_use_dir);
            String qqfile = getString(R.string.qqfile);
            String wxfile = getString(R.string.wxfile);
            if (mBRootLevel) {
                file_dir.setText(root);
            } else {
                String dir = currdir.replace(ConfigInfo.QQ_RCV_FILEPATH, root + "/" + qqfile)
                        .replace(ConfigInfo.WEIXIN_RCV_FILEPATH, root + "/" + wxfile);
                // The SD card step runs only when a secondary storage path is known and non-empty.
                if (DataInfo.SDCARD_PATH != null
                        && DataInfo.SDCARD_PATH.length() > 0
                        && dir.startsWith(DataInfo.SDCARD_PATH)) {
                    String sdname = DataInfo.SDCARD_PATH
                            .substring(DataInfo.SDCARD_PATH.lastIndexOf("/") + 1);
                    dir = dir.replaceFirst(DataInfo.SDCARD_PATH, root + "/" + sdname);
                }
                file_dir.setText(dir);
            }
        } else {
            file_dir.setText(currdir);
        }
    }

    /**
     * True while the first tab shows its shortcut list; set by openFirstPage and cleared when a
     * folder is opened.
     */
    boolean mBRootLevel = true;

    @Override
    public void onBackPressed() {
        NSLog.e(TAG, "onBackPressed " + mCurrentFilePath);
        mListView.setEnabled(true);
        collapseSearchview();
        if (mBSearchResultPage) {
            // The search is cancelled first, so it cannot keep filling DataInfo.searchResult after
            // the folder list is restored.
            if (mLastTask != null) {
                mLastTask.cancel(true);
            }
            mSearchTipViewHolder.hide();
            hideNoSearchResult();
            mFileAdapter.restoreData();
            return;
        }
        // A null path means the shortcut list is showing, so leaving returns an empty "files"
        // list.
        if (mCurrentFilePath == null ||
                Environment.getExternalStorageDirectory().getAbsolutePath().equals(mCurrentFilePath)) {
            Intent outdata = new Intent();
            ArrayList<String> files = new ArrayList<>();
            outdata.putStringArrayListExtra("files", files);
            setResult(RESULT_CODE, outdata);
            finish();
        } else {
            if (getTabPageIndex() == 0) {
                // These three folders are roots of the shortcut tab, so going up from them returns
                // to the shortcut list instead of their real parent folder.
                if (mCurrentFilePath.equalsIgnoreCase(ConfigInfo.QQ_RCV_FILEPATH) ||
                        mCurrentFilePath.equalsIgnoreCase(ConfigInfo.WEIXIN_RCV_FILEPATH) ||
                        mCurrentFilePath.equalsIgnoreCase(DataInfo.SDCARD_PATH)) {
                    mFileAdapter.openFirstPage(null);
                    set_file_dir_title(ConfigInfo.baseDir);
                } else {
                    loadParent();
                }
            } else {
                loadParent();
            }
        }
    }

    /**
     * Lists the parent of the current folder and updates the title to match.
     */
    private void loadParent() {
        File fCur = new File(mCurrentFilePath);
        String ParentPath = fCur.getParent();
        mFileAdapter.loadPath(ParentPath);
        set_file_dir_title(ParentPath);
    }

    /**
     * Paths returned to the caller; onItemClick adds one path just before finishing.
     */
    private ArrayList<String> mChoiseFile = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.do_back:
                onBackPressed();
                break;
            case R.id.do_select:
                selecFileEnd();
                break;
        }

    }

    /**
     * Refuses to finish with an empty selection and shows a toast; otherwise returns mChoiseFile
     * the same way onItemClick does.
     */
    private void selecFileEnd() {
        if (mChoiseFile == null || mChoiseFile.isEmpty()) {
            Toast.makeText(this, "请选择文件！", Toast.LENGTH_SHORT).show();
        } else {
            if (isCheckSing && mChoiseFile.size() == 1) {
                File file = new File(mChoiseFile.get(0));
            }
            Intent outdata = new Intent();
            outdata.putStringArrayListExtra("files", mChoiseFile);
            setResult(RESULT_CODE, outdata);
            finish();
        }
    }

    /**
     * Wires the search view's open, close and submit events, then restyles its inner views, looked
     * up by the support library ids.
     */
    public void initSearchView() {
        mSearchView.setQueryHint(getString(R.string.search_tips));
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "OnSearchClickListener");
                // While the search field is open, the title is hidden and a placeholder takes its
                // place.
                mPlaceHolderView.setVisibility(View.VISIBLE);
                mTitleLabel.setVisibility(View.GONE);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.e(TAG, "OnCloseListener");
                collapseSearchview();
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String currentKey = "";

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e(TAG, "OnQueryTextListener:onQueryTextSubmit");
                mSearchView.clearFocus();//隐藏输入法
                query = query.trim();
                goSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e(TAG, "OnQueryTextListener:onQueryTextChange newText  = " + newText);
                currentKey = newText;
                return false;
            }
        });

        {
            // The plate background is cleared so the bg_search_text drawable set below shows on
            // its own.
            View plate = mSearchView.findViewById(R.id.search_plate);
            if (plate != null) {
                plate.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        {
            SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            editText.setHeight(30);
            editText.setBackground(getResources().getDrawable(R.drawable.bg_search_text));
            editText.setPadding(editText.getPaddingLeft() + 18,
                    editText.getPaddingTop(),
                    editText.getPaddingRight() + 20,
                    editText.getPaddingBottom() + 3);
        }

        AppCompatImageView searchBtn = (AppCompatImageView) mSearchView.findViewById(R.id.search_button);
        // The search icon is pushed down 20 pixels and scaled to 60% in each direction.
        searchBtn.setPadding(0, 20, 0, 0);
        searchBtn.setImageBitmap(PhotoBitmapUtils.resizeBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.search_btn), 0.6, 0.6));

        AppCompatImageView searchGoBtn = (AppCompatImageView) mSearchView.findViewById(R.id.search_go_btn);

        AppCompatImageView searchCloseBtn = (AppCompatImageView) mSearchView.findViewById(R.id.search_close_btn);

        // The close button shows a white text label ("取消", cancel) drawn by TextDrawable in place
        // of an icon.
        TextDrawable tDrawable = new TextDrawable(this);
        tDrawable.setText("取消");
        tDrawable.setTextSize(16);
        tDrawable.setTextColor(Color.WHITE);
        searchCloseBtn.setPadding(0, 5, 0, 0);
        searchCloseBtn.setImageDrawable(tDrawable);
    }

    /**
     * Kept so a new search or a back press can cancel the task still running.
     */
    SearchTask mLastTask = null;

    /**
     * Each call cancels the previous task and clears the shared DataInfo.searchResult before
     * reusing it. The adapter is then pointed at that same list, so rows the task adds appear as
     * it notifies. DataInfo.searchKey is set for bindItem's highlighting.
     */
    private void goSearch(String key) {
        if (mLastTask != null) {
            Log.i(TAG, "cancle my searchtask");
            mLastTask.cancel(true);
        }
        DataInfo.searchResult.clear();
        mFileAdapter.setData(DataInfo.searchResult);
        hideNoSearchResult();
        mSearchTipViewHolder.show(key);
        DataInfo.searchKey = key;
        // setData has just set mBSearchResultPage, so the list is disabled until onSearchFinished
        // enables it again.
        if (mBSearchResultPage) {
            //搜索时禁用列表
            mListView.setEnabled(false);
        }
        SearchTask task = new SearchTask(new SearchTask.SearchRecordCallBack() {
            @Override
            public void onSearchRecordChanged() {
                mFileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchFinished() {
                mSearchTipViewHolder.showGif(false);
                // Newest first by last-modified time: with times 200 and 100, the comparator
                // returns -1 for (200, 100), so the file at 200 comes first.
                Collections.sort(DataInfo.searchResult, (lhs, rhs) -> {
                    if (lhs.mFile.lastModified() == rhs.mFile.lastModified()) {
                        return 0;
                    }
                    return lhs.mFile.lastModified() < rhs.mFile.lastModified() ? 1 : -1;
                });
                mFileAdapter.notifyDataSetChanged();
                if (mBSearchResultPage) {
                    mListView.setEnabled(true);
                }

                // An empty result replaces the list with the no-result page, which goSearch or
                // onBackPressed hides again.
                if (DataInfo.searchResult.isEmpty()) {
                    showNoSearchResult();
                }
            }
        });
        // The task gets the key, the external storage root and the SD card path as its arguments.
        task.execute(key, basePath, FileUtility.getSDCardPath(this));
        mLastTask = task;
    }

    /**
     * Also used by openFirstPage when no shortcut folders exist.
     */
    private void showNoSearchResult() {
        mListView.setVisibility(View.GONE);
        mNoSearchResultPage.setVisibility(View.VISIBLE);
    }

    private void hideNoSearchResult() {
        mListView.setVisibility(View.VISIBLE);
        mNoSearchResultPage.setVisibility(View.GONE);
    }

    /**
     * True while the adapter shows search results; set by FileAdapter.setData and cleared by
     * restoreData.
     */
    private boolean mBSearchResultPage = false;

    /**
     * Collapses the search field and puts the activity title back in place of the placeholder.
     */
    void collapseSearchview() {
        mSearchView.clearFocus();
        mSearchView.onActionViewCollapsed();
        mTitleLabel.setVisibility(View.VISIBLE);
        mTitleLabel.setText(R.string.title_select_file);
        mPlaceHolderView.setVisibility(View.GONE);
    }

    /**
     * Row views for one list entry, kept in the row's tag so recycled rows and onItemClick can
     * reach the bound ListItem and bGrayShow.
     */
    class ViewHolder {
        ImageView mIcon;
        TextView mFileName;
        TextView mFileSize;
        CheckBox mCheckBox;
        File mCurrentFile;
        TextView mDateTime;
        TextView mFilePath;
        ListItem mListItem;

        boolean bGrayShow = false;

        /**
         * Sets icon, size, date, colour and path line for one entry, and decides whether it can be
         * tapped. A recycled row is fully reset, apart from the early return when the item has no
         * file.
         */
        void bindItem(ListItem item) {
            mListItem = item;
            File f = mListItem.mFile;
            if (f == null) {
                return;
            }
            mIcon.setImageResource(f.isDirectory() ? R.drawable.icon_folder : R.drawable.icon_file);

            if (f.isDirectory()) {
                mFileSize.setVisibility(View.GONE);
            } else {
                mFileSize.setVisibility(View.VISIBLE);
                mFileSize.setText(ConfigFileManager.FormetFileSize(f.length()));
            }
            mCheckBox.setVisibility(View.GONE);
            mDateTime.setVisibility(View.GONE);

            mFileName.setText(f.getName());
            // Only on the shortcut tab are the WeChat and QQ folders renamed and file dates shown.
            if (getTabPageIndex() == 0) {
                if (f.getAbsolutePath().equalsIgnoreCase(ConfigInfo.WEIXIN_RCV_FILEPATH)) {
                    mFileName.setText(R.string.wxfile);
                }
                if (f.getAbsolutePath().equalsIgnoreCase(ConfigInfo.QQ_RCV_FILEPATH)) {
                    mFileName.setText(R.string.qqfile);
                }
                if (!f.isDirectory()) {
                    Date lastModDate = new Date(f.lastModified());
                    mDateTime.setText(MyDateFormat.formatDateString(lastModDate));
                    mDateTime.setVisibility(View.VISIBLE);
                }
            }
            String[] typelist;
            if (DataInfo.chooseFileType.equalsIgnoreCase("2")) {
                typelist = DataInfo.DrawingExtList;
            } else {
                typelist = DataInfo.FileTypeList;
            }
            // Files whose suffix is not in the chosen type list are greyed; folders are never
            // greyed by this check.
            if ((!f.isDirectory()) && (!CheckFileName.isSuffixMatch(typelist, f.getName()))) {
                bGrayShow = true;
            } else {
                bGrayShow = false;
            }
            // 500 * 1024 * 1024 is 524,288,000 bytes, so anything above 500 MiB is greyed even
            // when its type matches.
            if (!f.isDirectory() && f.length() > 500 * 1024 * 1024l) {//文件过大时置灰
                bGrayShow = true;
            }
            // Run after the icon is set so that greyed rows can override it with the grey icon.
            setTextColor();
            if (mBSearchResultPage) {
                String abpath = f.getAbsolutePath();
                // Removes the name and its slash to get the folder: "/a/b/Plan.dwg" has length 13,
                // and "Plan.dwg" has length 8, so substring(0, 4) gives "/a/b".
                String tmpPath = abpath.substring(0, abpath.length() - f.getName().length() - 1);
                if (tmpPath.equalsIgnoreCase(ConfigInfo.WEIXIN_RCV_FILEPATH)) {
                    tmpPath = "/常用目录/微信文件";
                }
                if (tmpPath.equalsIgnoreCase(ConfigInfo.QQ_RCV_FILEPATH)) {
                    tmpPath = "/常用目录/QQ文件";
                }
                if (DataInfo.SDCARD_PATH != null
                        && DataInfo.SDCARD_PATH.length() > 0
                        && tmpPath.startsWith(DataInfo.SDCARD_PATH)) {
                    // Only the part of SDCARD_PATH before its last slash is replaced, so
                    // "/storage/sdcard1/x" becomes "/常用目录/sdcard1/x" and keeps the card's folder
                    // name.
                    tmpPath = tmpPath
                            .replaceFirst(DataInfo.SDCARD_PATH.substring(0, DataInfo.SDCARD_PATH.lastIndexOf("/")),
                                    "/常用目录");
                }

                mFilePath.setText(tmpPath);
                mFilePath.setVisibility(View.VISIBLE);
                String fileName = f.getName();
                // Finds the key case-insensitively but keeps the name's own casing. For
                // "MyPlan.dwg" with key "plan", the index is 2, the substring from there is
                // "Plan.dwg", and it is cut to 4 characters, giving "Plan", which is then wrapped
                // in red.
                String key = fileName.substring(StringPlus.toLowerCase(fileName)
                        .indexOf(DataInfo.searchKey.toLowerCase()));
                if (key.length() > DataInfo.searchKey.length()) {
                    key = key.substring(0, DataInfo.searchKey.length());
                }
                fileName = StringPlus.replaceFirst(key, "<font color='#ff0000'>" + key + "</font>", fileName);
                mFileName.setText(Html.fromHtml(fileName));
            } else {
                mFilePath.setVisibility(View.GONE);
            }
        }

        /**
         * Greyed rows get light text and the grey icon; other rows get dark text and keep the
         * folder or file icon from bindItem.
         */
        void setTextColor() {
            if (bGrayShow) {
                mDateTime.setTextColor(Color.parseColor("#DDDDDD"));
                mFileName.setTextColor(Color.parseColor("#DDDDDD"));
                mFileSize.setTextColor(Color.parseColor("#DDDDDD"));
                mIcon.setImageResource(R.drawable.icon_file_gray);
            } else {
                mDateTime.setTextColor(Color.parseColor("#333333"));
                mFileName.setTextColor(Color.parseColor("#333333"));
                mFileSize.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Callback that openFirstPage runs only when no shortcut folders were found.
     */
    private interface CallBack {
        void excute();
    }

    /**
     * Adapter over mList. mSaveList keeps the folder list while search results are shown, and
     * loadPath and openFirstPage refill mList in place.
     */
    private class FileAdapter extends BaseAdapter {
        List<ListItem> mList = new ArrayList<ListItem>();
        List<ListItem> mSaveList = new ArrayList<ListItem>();
        LayoutInflater mInflater;
        private int temp = -1;

        FileAdapter() {
            mInflater = LayoutInflater.from(SelectFileActivity.this);

        }

        @Override
        public int getCount() {
            if (mList == null) {
                return 0;
            }

            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Matches by substring, so any path inside the QQ or WeChat receive folders counts too.
         */
        boolean bWxOrQQFile(String path) {
            return (path.contains(ConfigInfo.QQ_RCV_FILEPATH) || path.contains(ConfigInfo.WEIXIN_RCV_FILEPATH));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are inflated only when there is no recycled view; otherwise the holder stored
            // in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.file_item, null);
                holder.mIcon = (ImageView) view.findViewById(R.id.icon);
                holder.mFileName = (TextView) view.findViewById(R.id.file_name);
                holder.mFileSize = (TextView) view.findViewById(R.id.file_size);
                holder.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.mDateTime = (TextView) view.findViewById(R.id.date_time);
                holder.mFilePath = (TextView) view.findViewById(R.id.list_item_file_path);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindItem(mList.get(position));
            return view;
        }

        /**
         * The current list is saved only on the switch into search mode. Browsing /a and then
         * searching twice keeps the /a list in mSaveList, not the first search's results.
         */
        void setData(List<ListItem> files) {
            if (!mBSearchResultPage) {
                mBSearchResultPage = true;
                mSaveList = mList;
            }
            mList = files;
            notifyDataSetChanged();
            ajustListView();
        }

        /**
         * Brings back the list saved by setData and leaves search mode.
         */
        void restoreData() {
            mList = mSaveList;
            mBSearchResultPage = false;
            notifyDataSetChanged();
            ajustListView();
        }

        /**
         * Lists one folder and records it as mCurrentFilePath. Hidden files and empty files are
         * skipped. On the shortcut tab inside a WeChat or QQ folder, subfolders are skipped too.
         * Folders always sort before files.
         */
        void loadPath(String path) {
            mList.clear();
            mCurrentFilePath = path;
            final int tabIndex = getTabPageIndex();
            final boolean bWxOrQQDir = bWxOrQQFile(mCurrentFilePath);
            File[] files = new File(mCurrentFilePath).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        return !(tabIndex == 0 && bWxOrQQDir);
                    } else if (file.isHidden() || file.length() == 0) {
                        return false;
                    }
                    return true;
                }
            });

            // 目录不可读时 listFiles 返回 null
            if (files != null) {
                for (File f : files) {
                    mList.add(new ListItem(f));
                }
            }

            // Inside WeChat or QQ folders on the shortcut tab, files sort newest first; elsewhere
            // they sort by name, ignoring case.
            if ((getTabPageIndex() == 0) && bWxOrQQFile(path)) {
                Collections.sort(mList, (lhs, rhs) -> {
                    File file1 = lhs.mFile;
                    File file2 = rhs.mFile;
                    if (file1.isDirectory() && file2.isFile()) {
                        return -1;
                    } else if (file1.isFile() && file2.isDirectory()) {
                        return 1;
                    } else {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
            } else {
                Collections.sort(mList, (lhs, rhs) -> {
                    File file1 = lhs.mFile;
                    File file2 = rhs.mFile;
                    if (file1.isDirectory() && file2.isFile()) {
                        return -1;
                    } else if (file1.isFile() && file2.isDirectory()) {
                        return 1;
                    } else {
                        return file1.getName().compareToIgnoreCase(file2.getName());
                    }
                });
            }
            notifyDataSetChanged();
            ajustListView();
        }

        /**
         * Builds the shortcut list from at most three entries. WeChat and QQ folders are added
         * only when that app is installed and the folder exists. A non-empty secondary storage
         * path is always added, but it is stored in DataInfo.SDCARD_PATH only when it is an
         * existing folder.
         */
        void openFirstPage(CallBack callback) {
            mCurrentFilePath = null;
            mBRootLevel = true;
            mList.clear();
            File wxDir = new File(ConfigInfo.WEIXIN_RCV_FILEPATH);
            if (UMenUntil.isWeixinAvilible(SelectFileActivity.this) &&//安装微信
                    wxDir.exists() && wxDir.isDirectory()) {
                mList.add(new ListItem(wxDir));
            }

            File qqDir = new File(ConfigInfo.QQ_RCV_FILEPATH);
            if (UMenUntil.isQQClientAvailable(SelectFileActivity.this) &&//安装手机QQ
                    qqDir.exists() && qqDir.isDirectory()) {
                mList.add(new ListItem(qqDir));
            }
            {//查找外置SD卡路径
                String sdPath = FileUtility.getSecondaryStoragePath(SelectFileActivity.this);
                if (sdPath != null && sdPath.length() > 0) {
                    File file = new File(sdPath);
                    if (file.exists() && file.isDirectory()) {
                        DataInfo.SDCARD_PATH = sdPath;
                    }
                    mList.add(new ListItem(file));
                }
            }

            // With nothing to show, the no-result page is shown and the callback runs; the method
            // returns without refreshing the list.
            if (mList.size() == 0) {
                showNoSearchResult();
                if (callback != null) {
                    callback.excute();
                }
                return;
            }

            this.notifyDataSetChanged();
            ajustListView();
        }

        /**
         * Called by the tab listener: index 0 rebuilds the shortcut list and any other index lists
         * ConfigInfo.baseDir, after clearing the no-result page.
         */
        public void onTabSelected(int index) {
            hideNoSearchResult();
            if (index == 0) {
                openFirstPage(null);
            } else {
                loadPath(ConfigInfo.baseDir);
            }
        }
    }
}
