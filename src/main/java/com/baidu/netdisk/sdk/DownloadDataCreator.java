/*
 * Builds the download_data entry of a request, asking for files either by a list of categories or
 * by an earlier query session id; each constructor sets only one of the two.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于构建下载指定类型数据功能的通信数据结构体。
 */
final class DownloadDataCreator extends DataCreator {

    private static final String KEY_DOWNLOAD_DATA = "download_data";

    private List<FileCategory> categories = null;
    private String             queryId;

    DownloadDataCreator(String queryId) {
        super();
        this.queryId = queryId;
    }

    DownloadDataCreator(List<FileCategory> categories) {
        super();
        this.categories = categories;
        queryId = null;
    }

    @Override
    protected final void fillParams() {
        Map<String, Object> downloadMap = new HashMap<String, Object>();
        // A non-null but empty list still sends an empty file_category array, whereas
        // GetDlinkDataCreator leaves it out.
        if (categories != null) {
            List<Integer> values = new ArrayList<Integer>();
            for (FileCategory category : categories) {
                values.add(category.getValue());
            }
            JSONArray categoryJson = new JSONArray(values);
            downloadMap.put("file_category", categoryJson);
        }

        // A null or empty id is left out, so download_data may be an empty object.
        if(!TextUtils.isEmpty(queryId)) {
            downloadMap.put("query_session_id", queryId);
        }

        JSONObject downloadData = new JSONObject(downloadMap);
        putParam(KEY_DOWNLOAD_DATA, downloadData);
    }

}
