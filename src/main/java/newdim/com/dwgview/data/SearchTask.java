/*
 * Searches up to two folder trees in the background for files whose names contain a key, and
 * streams each match into the shared DataInfo.searchResult list. onPreExecute clears that list on
 * the UI thread. doInBackground walks the trees and passes each hit through publishProgress, so
 * onProgressUpdate appends it on the UI thread and calls onSearchRecordChanged. onPostExecute then
 * calls onSearchFinished. params must hold the key, the first folder and the optional second
 * folder.
 */
package newdim.com.dwgview.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import newdim.com.dwgview.untils.CheckFileName;
import newdim.com.dwgview.yunsdk.ListItem;

public class SearchTask extends AsyncTask<String,ListItem,Integer> {

    private final static String TAG = "SearchTask";
    private SearchRecordCallBack mSearchRecordCallBack;
    ArrayList<ListItem> caches = new ArrayList<ListItem>();

    public SearchTask(SearchRecordCallBack mSearchRecordCallBack) {
        this.mSearchRecordCallBack = mSearchRecordCallBack;
    }

    @Override
    protected void onPreExecute() {
        Log.e(TAG, "onPreExecute called");
        DataInfo.searchResult.clear();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.e(TAG, "OnPostExcute called");
        if(caches.size() > 0) {
            DataInfo.searchResult.addAll(caches);
            caches.clear();
            mSearchRecordCallBack.onSearchRecordChanged();
        }

        mSearchRecordCallBack.onSearchFinished();
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(ListItem... values) {
        // The list is never empty after the add, so each match moves straight into searchResult
        // and the caches buffer stays empty between updates.
        caches.add(values[0]);
        if(caches.size() > 0) {
            DataInfo.searchResult.addAll(caches);
            caches.clear();
            mSearchRecordCallBack.onSearchRecordChanged();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected Integer doInBackground(String... params) {
        String searchKey = params[0];
        String searchPath_dwg = params[1];
        String searchPath_thrd = params[2];
        ArrayList<ListItem> searchResult = new ArrayList<ListItem>();
        SeachFileCallBack mSeachFileCallBack = new SeachFileCallBack() {
            @Override
            public void onResult(File file) {
                publishProgress(new ListItem(file));
            }
        };

        searchFile(new File(searchPath_dwg),searchKey,mSeachFileCallBack);
        // A null or empty third parameter skips the second tree.
        if(searchPath_thrd != null && searchPath_thrd.length() > 0) {
            searchFile(new File(searchPath_thrd),searchKey,mSeachFileCallBack);
        }
        Log.e(TAG,"doInBackGround Return");
        return  0;
    }

    public static void searchFile(File dirFile,String searchKey,SeachFileCallBack mSeachFileCallBack) {
        try{
            // Each recursion level has its own catch, so a folder whose listFiles is null stops
            // only its own scan and the parent keeps going.
            File[] files = dirFile.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        searchFile(files[i],searchKey,mSeachFileCallBack);
                    } else {
                        // Case-insensitive substring test; an empty key matches every file, and
                        // the key DWG matches plan.dwg.
                        if(files[i].getName().toLowerCase().indexOf(searchKey.toLowerCase()) > -1){
                            // The extension list follows DataInfo.chooseFileType, and files of
                            // MAX_FILE_LENGTH or more are skipped.
                            if (CheckFileName.isSuffixMatch(DataInfo.chooseFileType.equalsIgnoreCase("2") ? DataInfo.DrawingExtList:DataInfo.FileTypeList, files[i].getName()) //选定类型的后缀
                                    && files[i].length() < ConfigInfo.MAX_FILE_LENGTH) {//有效大小的文件
                                mSeachFileCallBack.onResult(files[i]);
                            }
                        }
                    }
                }
            }

        }catch (Exception e){}
    }

    public interface SearchRecordCallBack{
        public void onSearchFinished();
        public void onSearchRecordChanged();
    }

    public interface SeachFileCallBack{
        public void onResult(File file);
    }

}
