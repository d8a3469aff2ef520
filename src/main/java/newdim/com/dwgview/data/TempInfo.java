package newdim.com.dwgview.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时的临时数据
 */
public class TempInfo {
    /**
     * Viewer packages the server offers; readers and writers lock the list itself.
     */
    public static final List<ViewerInfo> viewerInfos = new ArrayList<>();

    //微信小程序原始ID
    public static String weixinProgramID = "YOUR_WEIXIN_PROGRAM_ID";
}
