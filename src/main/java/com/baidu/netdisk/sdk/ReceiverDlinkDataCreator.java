/*
 * Builds the getdlink_data request payload by taking that object from the given JSON, marking it
 * with is_from_service set to true, and storing it back under the same key through putParam.
 */
package com.baidu.netdisk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiverDlinkDataCreator extends DataCreator {
    
    private JSONObject data;
    
    private static final String fromServiceKey = "is_from_service";

    private static final String tag = "ReceiverDlinkDataCreator";

    private static final String dlinkDataKey = "getdlink_data";

    ReceiverDlinkDataCreator(JSONObject data) {
        this.data = data;
    }

    @Override
    protected void fillParams() {
        if(data != null){
            JSONObject extra =  data.optJSONObject(dlinkDataKey);
            if(extra != null){
                try {
                    extra.put(fromServiceKey, true);
                } catch (JSONException e) {
                    SdkLogger.error(tag, e.getMessage(), e);
                }
            }
            // Runs even when extra is null, so in that case putParam receives a null value.
            putParam(dlinkDataKey, extra);
        }
    }
}
