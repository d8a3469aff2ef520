/*
 * Builds the JSON that reports cached models to the Android client and picks which installed
 * viewer page a WebView should load. Both paths read records from ViewerDbUtil and check them
 * against the file system; the check methods delete any record whose files are missing or empty,
 * along with its directories. Viewers are ranked by a dotted "v"-prefixed version string, and the
 * exact version asked for is preferred over the newest one. initDefaultViewerInfo seeds four
 * records that point at the bundled asset directory, and the URL builder treats that path as a
 * special case.
 */
package newdim.com.dwgview.untils;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.ViewerInfo;
import newdim.com.dwgview.module.alipay.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:Viewer相关工具类
 */
public class ViewerUtil {
    /**
     * Marker compared with a viewer's FileURL in getShowViewerUrl: when they are equal, the URL is
     * built by string concatenation and the save dir is never checked on disk.
     */
    public static final String DEFAULT_VIEWER_DIR="file:///android_asset/view";
    /**
     * 对所有CacheResource列表依据操作时间从远到近进行排序
     * @param resourceList 需要排序的列表
     */
    public static void sortCacheByOperTime(List<CacheResource> resourceList){
        if(CollectionUtil.isEmpty(resourceList)||resourceList.size()==1){
            return;
        }
        // Insertion sort into a LinkedList: each element goes in front of the first already placed
        // item against which StringUtil.isFirstAfterSecond(main, item) holds, and at the end if
        // there is none; the caller's list is then refilled in place.
        List<CacheResource> ls=new LinkedList<>();
        for(CacheResource main:resourceList){
            int pos=0;
            for(CacheResource item:ls){
                if(StringUtil.isFirstAfterSecond(main.getOperTime(),item.getOperTime())){
                    break;
                }
                ++pos;
            }
            ls.add(pos,main);
        }
        // The caller's list object is reused rather than replaced, so callers holding a reference
        // see the new order.
        resourceList.clear();
        resourceList.addAll(ls);
    }

    /**
     * 获取可以通过接口返回给Android客户端的资源列表Json字符串
     * @return Json字符串
     */
    public static String getResourceListJsonStr(){
        // Returns "" both when nothing is cached and when every record is filtered out below.
        List<CacheResource> ls=ViewerDbUtil.queryAllCacheResources();
        if(ls==null||ls.size()==0){
            return "";
        }else{
            sortCacheByOperTime(ls);
        }
        JSONArray jsonArray=new JSONArray();
        for(CacheResource item:ls){
            // The validity check has side effects: records that are unzipped but have no usable
            // save dir are deleted with their files while this list is being built.
            if(!isCacheInfoValidate(item)){
                continue;
            }
            try {
                JSONObject itemObj=new JSONObject();
                itemObj.put("modelMD5",item.getModelMD5());
                // The model name is sent Base64-encoded from the platform-default byte encoding of
                // the string, while every other field is sent as stored.
                itemObj.put("modelName", Base64.encode(item.getModelName().getBytes()));
                itemObj.put("type",item.getType());
                itemObj.put("pageName",item.getPageName());
                itemObj.put("url",item.getUrl());
                itemObj.put("detailTypeName",item.getDetailTypeName());
                itemObj.put("imgURL",item.getImgURL());
                itemObj.put("operTime",item.getOperTime());
                // getParam must hold a JSON object string. If it fails to parse, the entry is left
                // out.
                itemObj.put("param",new JSONObject(item.getParam()));
                itemObj.put("filename",item.getFilename());
                itemObj.put("mutiConfig",item.getMutiConfig());
                itemObj.put("modelID",item.getModelID());
                itemObj.put("from",item.getFrom());
                itemObj.put("version","");
                itemObj.put("path",item.getSaveDir());
                // Added once filled, so a JSONException partway through drops the entry.
                jsonArray.put(itemObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty array gives "" rather than "[]", so callers can test a single empty-string
        // case.
        return jsonArray.length()==0?"":jsonArray.toString();
    }

    /**
     * 判断CacheInfo对象是否封装了可以通过接口返回给Android客户端的有效信息
     * @param cacheInfo 封装了缓存信息的CacheInfo对象
     * @return true表示封装了可用字段，false表示无法提取可用信息。
     */
    private static boolean isCacheInfoValidate(CacheResource cacheInfo){
        // Records that are not yet unzipped are rejected but kept, since they may still be in
        // progress; only unzipped records with a missing, non-directory or empty save dir are
        // removed.
        if(cacheInfo==null){
            return false;
        }else if(!cacheInfo.getUnzipped()){
            return false;
        }
        String saveDir=cacheInfo.getSaveDir();
        if(saveDir==null||"".equals(saveDir)){
            ViewerUtil.removeCacheResource(cacheInfo);
            return false;
        }
        File f=new File(saveDir);
        if(!f.exists()||!f.isDirectory()||f.listFiles()==null||f.listFiles().length==0){
            ViewerUtil.removeCacheResource(cacheInfo);
            return false;
        }else{
            return true;
        }
    }

    /**
     * 获取可以通过接口返回给Android客户端的模型信息Json字符串，缓存无效时返回空字符串
     * @param md5 模型的md5值
     * @return Json字符串
     */
    public static String getResourceJsonStr(String md5){
        // A null result from the query passes into isCacheInfoValidate, which returns false, so an
        // unknown md5 yields "".
        CacheResource cacheInfo= ViewerDbUtil.queryUniqueCacheResource(md5);
        if(!isCacheInfoValidate(cacheInfo)){
            return "";
        }
        JSONObject itemObj=null;
        try {
            itemObj=new JSONObject();
            itemObj.put("modelMD5",cacheInfo.getModelMD5());
            itemObj.put("modelName", Base64.encode(cacheInfo.getModelName().getBytes()));
            itemObj.put("type",cacheInfo.getType());
            itemObj.put("pageName",cacheInfo.getPageName());
            itemObj.put("url",cacheInfo.getUrl());
            itemObj.put("detailTypeName",cacheInfo.getDetailTypeName());
            itemObj.put("imgURL",cacheInfo.getImgURL());
            itemObj.put("operTime",cacheInfo.getOperTime());
            itemObj.put("param",new JSONObject(cacheInfo.getParam()));
            itemObj.put("filename",cacheInfo.getFilename());
            itemObj.put("mutiConfig",cacheInfo.getMutiConfig());
            itemObj.put("modelID",cacheInfo.getModelID());
            itemObj.put("from",cacheInfo.getFrom());
            //版本号不必传
            itemObj.put("version","");
            itemObj.put("path",cacheInfo.getSaveDir());
        } catch (JSONException e) {
            // Any failure while filling the object, for example a param that is not a JSON object
            // string, makes the whole result "".
            e.printStackTrace();
            return "";
        }
        return itemObj.toString();
    }

    /**
     * 显示或更新viewer
     * @param activity 需要进行操作的activity
     * @param webView 需要加载Url地址的WebView
     * @param viewerName 查看器名称名称，3D、2D、ImageViewer、PdfViewer
     * @param version 查看器版本信息
     * @param filename 需要显示的模型名称
     */
    public static void showViewer(Activity activity,final X5WebView webView, String viewerName, String version, final String filename){
        if(viewerName==null||filename==null){
            return;
        }
        // The URL is computed inside the runnable, so the database lookups and the deletion of
        // invalid viewers run on the UI thread.
        activity.runOnUiThread(() -> webView.loadUrl(ViewerUtil.getShowViewerUrl(viewerName,version,filename)));
    }

    /**
     * 判断当前viewer是否有效
     * @param viewerInfo Viewer对象
     * @return 当前viewer是否有效
     */
    private static boolean isViewerValidateForShow(ViewerInfo viewerInfo){
        if(viewerInfo==null){
            return false;
        }else if(!viewerInfo.getUnzipped()){
            return false;
        }
        String saveDir=viewerInfo.getSaveDir();
        String fileUrl=viewerInfo.getFileURL();
        if(saveDir==null||"".equals(saveDir)||fileUrl==null||fileUrl.equals("")){
            ViewerUtil.removeViewer(viewerInfo);
            return false;
        }
        File f=new File(saveDir);
        // Save dirs that start with "file", such as the bundled asset URL, are not real
        // file-system paths and skip the directory check; any other path must be a non-empty
        // directory.
        if(!saveDir.startsWith("file")
                &&(!f.exists()||!f.isDirectory()||f.listFiles()==null||f.listFiles().length==0)){
            ViewerUtil.removeViewer(viewerInfo);
            return false;
        }else{
            return true;
        }
    }

    /**
     * 移除viewer
     * @param viewerInfo Viewer对象
     */
    private static void removeViewer(ViewerInfo viewerInfo){
        if(viewerInfo==null){
            return;
        }
        // Both the download path and the unpacked dir are removed before the database row, so a
        // record is never dropped while its files are left unreferenced.
        FileUtility.delDir(viewerInfo.getDownloadPath(),true);
        FileUtility.delDir(viewerInfo.getSaveDir(),true);
        ViewerDbUtil.delete(viewerInfo);
    }

    /**
     * 对所有Viewer列表依据版本从高到低进行排序
     * @param viewerInfos 需要排序的列表
     */
    public static void sortViewerByVersion(List<ViewerInfo> viewerInfos){
        if(CollectionUtil.isEmpty(viewerInfos)||viewerInfos.size()==1){
            return;
        }
        // Insertion sort that gives descending version order: main goes before the first item it
        // beats. On a tie getHigherVersionViewerInfo returns its second argument, so main lands
        // after equal items and the earlier order is kept. Example: inserting v2.10 into [v2.5]
        // puts it first, because 10 > 5 in the second component.
        List<ViewerInfo> ls=new LinkedList<>();
        for(ViewerInfo main:viewerInfos){
            int pos=0;
            for(ViewerInfo item:ls){
                if(main==getHigherVersionViewerInfo(main, item)){
                    break;
                }
                ++pos;
            }
            ls.add(pos,main);
        }
        viewerInfos.clear();
        viewerInfos.addAll(ls);
    }

    /**
     * 获取可以最新版本但是有效的viewer
     * @param viewerName viewer 名称，3D、2D、ImageViewer、PdfViewer
     * @return Viewer对象
     */
    private static ViewerInfo getViewerInfoForShow(String viewerName){
        List<ViewerInfo> viewerInfos= ViewerDbUtil.queryViewerInfosByType(viewerName);
        // Sorting before the emptiness check relies on sortViewerByVersion returning early for an
        // empty list.
        sortViewerByVersion(viewerInfos);
        if(CollectionUtil.isEmpty(viewerInfos)){
            return null;
        }
        // Walks from the highest version down and returns the first viewer that passes validation;
        // invalid ones met on the way are deleted, so a later call may see fewer records.
        for(int i=0;i<viewerInfos.size();++i){
            ViewerInfo item=viewerInfos.get(i);
            //判断是否有效
            if(isViewerValidateForShow(item)){
                return item;
            }
        }
        return null;
    }

    /**
     * 获取有效且最新版本的viewer
     * @param viewerName viewer 名称，3D、2D、ImageViewer、PdfViewer
     * @param version 版本
     * @return Viewer对象
     */
    private static ViewerInfo getViewerInfoForShow(String viewerName, String version){
        // An exact name and version match wins when it is valid; otherwise the newest valid viewer
        // of that name is used.
        ViewerInfo viewerInfo= ViewerDbUtil.queryUniqueViewerInfo(viewerName,version);
        //非空且有效
        if(viewerInfo!=null&&isViewerValidateForShow(viewerInfo)){
            return viewerInfo;
        }else{
            return getViewerInfoForShow(viewerName);
        }
    }

    /**
     * 获取用于显示的Viewer的Url地址
     * @param viewerName viewer 名称，3D、2D、ImageViewer、PdfViewer
     * @param version 版本
     * @param filename 需要显示的模型名称
     * @return Url地址
     */
    public static String getShowViewerUrl(String viewerName, String version, String filename){
        ViewerInfo viewerInfo=null;
        // A null or empty version means "newest valid", so the exact-match query is skipped.
        if(version==null||version.equals("")){
            viewerInfo=getViewerInfoForShow(viewerName);
        }else {
            viewerInfo= getViewerInfoForShow(viewerName, version);
        }
        if(viewerInfo==null){
            return "";
        }
        if(viewerInfo.getFileURL()==null||viewerInfo.getFileURL().equals("")){
            return "";
        }
        if(viewerInfo.getFileURL().equals(DEFAULT_VIEWER_DIR)){
            return viewerInfo.getSaveDir()+"/"+filename;
        }else{
            String saveDir=viewerInfo.getSaveDir();
            File f=new File(saveDir);
            if(!f.exists()){
                return "";
            }
            return "file://"+f.getAbsolutePath()+"/"+filename;
        }
    }

    /**
     * 获取版本较高的那个viewerInfo
     * @param viewerInfos viewer的数组
     * @param viewerName viewer的名字
     * @return viewerInfo
     */
    public static ViewerInfo getMaxVersionViewerInfo(List<ViewerInfo> viewerInfos, String viewerName){
        // Folds every entry whose type equals viewerName through getHigherVersionViewerInfo,
        // starting from null, so the first match is taken as is and null is returned when nothing
        // matches.
        if(viewerName==null||viewerInfos==null||viewerInfos.size()==0){
            return null;
        }
        ViewerInfo viewerInfo=null;
        for(ViewerInfo each:viewerInfos){
            if(viewerName.equals(each.getType())){
                viewerInfo=getHigherVersionViewerInfo(viewerInfo,each);
            }
        }
        return viewerInfo;
    }

    /**
     * 获得版本号更高的那个
     * @param viewerInfo1 viewer1
     * @param viewerInfo2 viewer2
     * @return ViewerInfo 版本号更高的那个
     */
    private static ViewerInfo getHigherVersionViewerInfo(ViewerInfo viewerInfo1, ViewerInfo viewerInfo2){
        // A null side loses to the other, so the method can be used as a fold with a null seed.
        if(viewerInfo2==null){
            return viewerInfo1;
        }else if(viewerInfo1==null) {
            return viewerInfo2;
        }
        String version2 =viewerInfo2.getVersion();
        // A version that is null, empty or lacks the leading "v" always loses; when both are
        // malformed, viewerInfo1 is returned.
        if(version2 ==null||version2 .equals("")||!version2 .startsWith("v")){
            return viewerInfo1;
        }
        String version1= viewerInfo1.getVersion();
        if(version1 ==null||version1 .equals("")||!version1 .startsWith("v")){
            return viewerInfo2;
        }
        try {
            // Every "v" is removed before splitting on dots, so "v2.5.7" becomes the parts 2, 5
            // and 7.
            String[] str2=version2.replace("v","").split("\\.");
            if(str2==null||str2.length==0){
                return viewerInfo1;
            }
            String[] str1= version1.replace("v","").split("\\.");
            if(str1==null||str1.length==0){
                return viewerInfo2;
            }
            // Parts are compared numerically, not as text, from left to right, and the first
            // difference decides.
            int min=Math.min(str1.length,str2.length);
            for(int i=0;i<min;++i){
                int value1=Integer.parseInt(str1[i]);
                int value2=Integer.parseInt(str2[i]);
                if(value1==value2){
                    continue;
                }else if(value1>value2){
                    return viewerInfo1;
                }else{
                    return viewerInfo2;
                }
            }
            // When all shared parts are equal, the version with more parts wins: v1.0.1 beats
            // v1.0. With equal lengths, viewerInfo2 is returned.
            return (str1.length>str2.length?viewerInfo1:viewerInfo2);
        }catch (Exception e){
            e.printStackTrace();
            // A part that is not an integer, such as "v1.a", ends the comparison with viewerInfo1
            // as the winner.
            return viewerInfo1;
        }
    }

    /**
     * 获得模型名称中重复的最大下表
     * 如：模型列表中如果存在3个模型：A、A（1）、A（5），那么应该返回5
     * @param resources 模型列表
     * @return 重复的最大下表
     */
    public static int getMaxIndexOfSameModelNameCacheResource(List<CacheResource> resources){
        if(CollectionUtil.isEmpty(resources)){
            return 0;
        }else{
            int max=0;
            for(CacheResource item:resources){
                String name=item.getModelName();
                // Only full-width brackets are recognised, and the last pair in the name is used;
                // names without both brackets, with the bracket order reversed, or with nothing
                // between them are skipped.
                if(name==null||!name.contains("（")||!name.contains("）")||name.lastIndexOf("（")>=name.lastIndexOf("）")-1){
                    continue;
                }
                // Example: "A（1）（3）" yields "3"; across A, A（1） and A（5） the result is 5.
                String s=name.substring(name.lastIndexOf("（")+1,name.lastIndexOf("）"));
                int index;
                try {
                    index=Integer.parseInt(s);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    // A non-numeric suffix counts as 0. Because max starts at 0, negative or
                    // non-numeric suffixes never raise the result, and a list with no suffixed
                    // names gives 0.
                    index=0;
                }
                if(index>max){
                    max=index;
                }
            }
            return max;
        }
    }

    /**
     * 删除CacheResource
     * @param cacheResource 需要删除的缓存资源
     */
    public static void removeCacheResource(CacheResource cacheResource){
        if(cacheResource == null){
            return;
        }
        String downloadPath = cacheResource.getDownloadPath();
        String saveDir = cacheResource.getSaveDir();
        FileUtility.delDir(downloadPath,true);
        FileUtility.delDir(saveDir,true);
        // Files are removed before the database row, the same order as removeViewer.
        ViewerDbUtil.delete(cacheResource);
    }

    /**
     * 初始化默认的Viewer信息，注意：fileURL为"file:///android_asset/view"为正常使用，若改为其他将会出错
     */
    public static void initDefaultViewerInfo(){
        // Seeds only when no viewer record exists at all, so the defaults are not restored for one
        // type while any other record remains.
        if(!CollectionUtil.isEmpty(ViewerDbUtil.queryAllViewerInfos())){
            return;
        }
        // Each default points all its paths at the asset directory and is marked unzipped and
        // downloaded. That lets it pass isViewerValidateForShow through the "file" prefix rule and
        // be served through the DEFAULT_VIEWER_DIR branch of getShowViewerUrl.
        ViewerInfo zs=new ViewerInfo();
        zs.setType("1");
        zs.setVersion("v2.5.7");
        zs.setFileURL("file:///android_asset/view");
        zs.setUnzipped(true);
        zs.setDownloaded(true);
        zs.setCompleteLength(6917364);
        zs.setSize(6917364);
        zs.setSaveDir("file:///android_asset/view");
        zs.setDownloadPath("file:///android_asset/view");
        zs.setFileName("3DViewer");

        ViewerInfo ts=new ViewerInfo();
        ts.setType("2");
        ts.setVersion("v2.1.37");
        ts.setFileURL("file:///android_asset/view");
        ts.setUnzipped(true);
        ts.setDownloaded(true);
        ts.setCompleteLength(3260470);
        ts.setSize(3260470);
        ts.setSaveDir("file:///android_asset/view");
        ts.setDownloadPath("file:///android_asset/view");
        ts.setFileName("2DViewer");

        ViewerInfo image=new ViewerInfo();
        image.setType("3");
        image.setVersion("v1.0.0");
        image.setFileURL("file:///android_asset/view");
        image.setUnzipped(true);
        image.setDownloaded(true);
        image.setCompleteLength(7476);
        image.setSize(7476);
        image.setSaveDir("file:///android_asset/view");
        image.setDownloadPath("file:///android_asset/view");
        image.setFileName("imageViewer");

        ViewerInfo pdf=new ViewerInfo();
        pdf.setType("4");
        pdf.setVersion("v1.0.21");
        pdf.setFileURL("file:///android_asset/view");
        pdf.setUnzipped(true);
        pdf.setDownloaded(true);
        pdf.setCompleteLength(4812750);
        pdf.setSize(4812750);
        pdf.setSaveDir("file:///android_asset/view");
        pdf.setDownloadPath("file:///android_asset/view");
        pdf.setFileName("pdfViewer");

        List<ViewerInfo> infos=new ArrayList<>();
        infos.add(zs);
        infos.add(ts);
        infos.add(image);
        infos.add(pdf);

        // The four records with types "1" to "4" are written in a single insert.
        ViewerDbUtil.insertMult(infos);
    }


}
