/*
 * Builds the getdlink_data entry of a request from server paths, file categories, a choose type
 * and a link quantity. fillParams turns each value that is set into JSON, and
 * DataCreator.buildRequest then adds the common fields around it.
 */
package com.baidu.netdisk.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于构建下载指定数据功能的通信数据结构体。
 */
final class GetDlinkDataCreator extends DataCreator {
    private static String KEY_SERVER_PATHS = "serverPaths";
    private static String KEY_GETDLINK_DATA = "getdlink_data";
    private static String KEY_CHOOSE_TYPE = "choose_type";
    private static String KEY_AMOUNT_TYPE = "amount_type";

    private List<FileCategory> categories;
    private List<String> serverPaths;
    /**
     * The only constructor overwrites these defaults, so a null argument drops the key instead of
     * falling back to MULTI_CHOOSE or ONE.
     */
    private ChooseType chooseType = ChooseType.MULTI_CHOOSE;    //默认
    private LinkQuantity linkQuantity = LinkQuantity.ONE;       //默认

    GetDlinkDataCreator(List<String> serverPaths, List<FileCategory> categories, ChooseType chooseType, LinkQuantity linkQuantity) {
        super();
        this.serverPaths = serverPaths;
        this.categories = categories;
        this.chooseType = chooseType;
        this.linkQuantity = linkQuantity;
    }

    @Override
    protected final void fillParams() {
        Map<String, Object> param = new HashMap<>();
        // Null and empty lists are both left out; categories are sent as their numeric getValue
        // codes.
        if (categories != null && !categories.isEmpty()) {
            List<Integer> values = new ArrayList<>();
            for (FileCategory category : categories) {
                values.add(category.getValue());
            }
            JSONArray categoryJson = new JSONArray(values);
            param.put("file_category", categoryJson);
        }

        if (serverPaths != null && !serverPaths.isEmpty()) {
            JSONArray paths = new JSONArray(serverPaths);
            param.put(KEY_SERVER_PATHS, paths);
        }

        // Sent as its getValue result under choose_type; the link quantity likewise goes under
        // amount_type.
        if(chooseType != null) {
            param.put(KEY_CHOOSE_TYPE, chooseType.getValue());
        }

        if(linkQuantity != null) {
            param.put(KEY_AMOUNT_TYPE, linkQuantity.getValue());
        }
        JSONObject jsonObject = new JSONObject(param);
        putParam(KEY_GETDLINK_DATA, jsonObject);
    }

}
