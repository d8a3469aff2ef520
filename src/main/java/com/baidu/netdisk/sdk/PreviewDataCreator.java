/*
 * Builds the preview request payload. fillParams collects the requested file categories as their
 * integer values in a JSON array, adds the query session id when it is non-empty, and stores the
 * object under the preview_data key through putParam. The two constructors supply either the
 * category list or the query session id.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class PreviewDataCreator extends DataCreator {
    
    private List<FileCategory> categories = null;

    private String querySessionId;

    private static final String previewDataKey = "preview_data";
    
    private static final String tag = "PreviewDataCreator";

    PreviewDataCreator(List<FileCategory> categories) {
        this.categories = categories;
        this.querySessionId = null;
    }

    /**
     * The categories field stays null here, so fillParams emits only query_session_id.
     */
    PreviewDataCreator(String querySessionId) {
        this.querySessionId = querySessionId;
    }

    @Override
    protected void fillParams() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (categories != null) {
            List<Integer> categoryValues = new ArrayList<Integer>();
            for (FileCategory cat : categories) {
                categoryValues.add(cat.getValue());
            }
            JSONArray categoryArray = new JSONArray(categoryValues);
            dataMap.put("file_category", categoryArray);
        }
        if (!TextUtils.isEmpty(querySessionId)) {
            dataMap.put("query_session_id", querySessionId);
        }
        putParam(previewDataKey, new JSONObject(dataMap));

    }

}
