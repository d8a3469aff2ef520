/*
 * Builds the upload request payload under the upload_data key. One constructor makes a
 * session-only query that carries just query_session_id. The other makes a full upload with local
 * paths, server directory and conflict strategy. fillParams adds each field only when present and
 * leaves out empty path lists and empty strings.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class UploadDataCreator extends DataCreator {

    private String serverDirectory;

    private ConflictStrategy conflictStrategy;

    private List<String> localPaths;

    private String querySessionId;

    /**
     * True for the query constructor, and it decides whether conflict_strategy is written.
     */
    private boolean sessionOnly = false;

    private static final String localPathKey = "local_path";

    private static final String serverDirectoryKey = "server_directory";

    private static final String conflictStrategyKey = "conflict_strategy";

    private static final String uploadDataType = "upload_data";

    UploadDataCreator(String querySessionId) {
        this.querySessionId = querySessionId;
        sessionOnly = true;
    }

    UploadDataCreator(String serverDirectory, ConflictStrategy strategy,
            List<String> localPaths) {
        this.localPaths = localPaths;
        this.conflictStrategy = strategy;
        this.serverDirectory = serverDirectory;
        sessionOnly = false;
    }

    @Override
    protected void fillParams() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // A null or empty path list leaves out local_path entirely rather than sending an empty
        // array.
        if (localPaths != null && !localPaths.isEmpty()) {
            JSONArray paths = new JSONArray(localPaths);
            dataMap.put(localPathKey, paths);
        }
        if (!TextUtils.isEmpty(serverDirectory)) {
            dataMap.put(serverDirectoryKey, serverDirectory);
        }
        // A full upload always reads the strategy's value here, so the strategy passed to that
        // constructor must be non-null.
        if (!sessionOnly) {
            dataMap.put(conflictStrategyKey, conflictStrategy.getValue());
        }
        if (!TextUtils.isEmpty(querySessionId)) {
            dataMap.put("query_session_id", querySessionId);
        }

        putParam(uploadDataType, new JSONObject(dataMap));
    }

}
