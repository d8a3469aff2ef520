/*
 * Exposes native Android features to the JavaScript page in the activity's WebView: storage,
 * downloads, sharing, payments, uploads, cached models and system settings. Each public method is
 * annotated with @JavascriptInterface, takes only strings, and hands its work to the shared
 * ViewActivity or to static helpers. Results go back by building a JavaScript call such as
 * checkWifiActive_Suc('1') and passing it to activity.doJsFunction. State is shared through the
 * DataInfo singleton, static fields such as DataInfo.actionViewStr, WeChatBean and AlipayBean, and
 * fields on the activity. ChooseFile must run before getOtherAppFileName, getModelMainFile or
 * otherAppFileUpload, because those read the path it leaves in DataInfo.actionViewStr.
 */
package newdim.com.dwgview.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veldatia.partlib.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.ConfigFileManager;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.FileDownLoadInfo;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.data.TempInfo;
import newdim.com.dwgview.module.alipay.AlipayBean;
import newdim.com.dwgview.module.alipay.Base64;
import newdim.com.dwgview.module.umen.UMenUntil;
import newdim.com.dwgview.module.wxpay.WeChatBean;
import newdim.com.dwgview.untils.LocalUploadUtil;
import newdim.com.dwgview.untils.PathUtil;
import newdim.com.dwgview.untils.PkgManager;
import newdim.com.dwgview.untils.ToastUtil;
import newdim.com.dwgview.untils.UnrarUtils;
import newdim.com.dwgview.untils.UploadUtil;
import newdim.com.dwgview.untils.Utils;
import newdim.com.dwgview.untils.ViewerDbUtil;
import newdim.com.dwgview.untils.ViewerUtil;
import newdim.com.dwgview.untils.ZipUtils;
import newdim.com.dwgview.yunsdk.SelectFileActivity;

import static com.umeng.socialize.bean.SHARE_MEDIA.QQ;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE;

/**
 * Stateless apart from the activity reference. Bridge calls arrive on a WebView background thread,
 * not the UI thread, so methods that touch views post their work through runOnUiThread or the
 * activity's handler.
 */
class ViewActivityJsInterface {
    /**
     * All activity fields and helpers that the bridge reads and writes, such as downFileList,
     * dbFileServer, imagePath and uploadLocalFile, are reached through this reference.
     */
    final ViewActivity activity;

    ViewActivityJsInterface(ViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores a named string in the DataInfo singleton; GetData and the user-ID checks in userLogin
     * and userRegister read it back from there.
     */
    @android.webkit.JavascriptInterface
    public void SetData(String dataName, String dataValue)
    {
        DataInfo.getInstance().setData(dataName,dataValue);
    }

    @android.webkit.JavascriptInterface
    public void GetData(String dataName)
    {
        // The "agreement" key is answered with '1' without reading DataInfo, so a stored value
        // under that name has no effect on the reply.
        if(dataName.equals("agreement"))
        {
            activity.doJsFunction("GetData_Suc('"+dataName+"','1')");
        }
        else {
            String result = DataInfo.getInstance().getData(dataName);
            // The value is placed between single quotes inside the JavaScript call, so the page
            // receives both the key and the value as string arguments of GetData_Suc.
            activity.doJsFunction("GetData_Suc('"+dataName+"','"+result+"')");
        }
    }

    @android.webkit.JavascriptInterface
    public void downloadContinue(String md5, String guid)
    {}

    @JavascriptInterface
    public void downloadFile(String url,String name,String type,String savePath,String md5,String size)
    {
        // Any exception, including a failed parse of type, is caught below and dropped, so the
        // page gets no callback when the download cannot start.
        try {
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // A true return from OpenPermissions ends the call; nothing is queued, so the page
            // must call again once storage access is granted. Every storage method in this class
            // that checks permission passes true here, while checkAppRight passes false.
            if (activity.OpenPermissions(permission, true)) {
                return;
            }
            // type must be a decimal integer string; "2" becomes 2, while "abc" throws
            // NumberFormatException, which the catch below handles.
            FileDownLoadInfo info=new FileDownLoadInfo(name,savePath,Integer.parseInt(type),md5, size,"");
            activity.DownloadFile(info,url);

        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public void hasDownloadFiles()//向前端发下载列表是否为空
    {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }
        String result="0";
        // Reads the activity's in-memory list rather than the database, so the answer follows
        // whatever that list holds at this moment.
        if(activity.downFileList.size()>0)
        {
            result="1";
        }
        activity.doJsFunction("hasDownloadFiles_Suc('"+result+"')");
    }


    @JavascriptInterface
    public void getDownloadList() {//发送下载列表数据，没有自动转Json格式,使用Gson转的Json.
        String result = "";
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }
        com.google.gson.Gson gson = new Gson();
        try {
            // Serialises the database download list with Gson; if the query or serialisation
            // throws, result stays "" and the page still receives a getDownloadList_Suc call.
            result = gson.toJson(activity.dbFileServer.getFileDownLoadList());//获取下载列表;

        } catch (Exception e) {
        }

        activity.doJsFunction("getDownloadList_Suc('" + result + "')");//向前端发送下载列表；
    }

    @JavascriptInterface
    public void checkWifiActive() {//检测wifi
        // Same '1'/'0' flag convention as the other check methods: "0" unless the helper reports
        // Wi-Fi as active.
        String result = "0";
        boolean bRet = Utils.isWifiActive(activity.mContext);
        if (bRet) {
            result = "1";
        }
        activity.doJsFunction("checkWifiActive_Suc('" + result + "')");
    }

    @JavascriptInterface
    public void checkQQWXexist() {
        String resultWeixin = "0";
        String resultQQ = "0";
        if (UMenUntil.isWeixinAvilible(activity.mContext)) {
            resultWeixin = "1";
        }
        if (UMenUntil.isQQClientAvailable(activity.mContext)) {
            resultQQ = "1";
        }

        // The QQ flag is passed first and the WeChat flag second, the reverse of the order they
        // are computed in above.
        activity.doJsFunction("checkQQWXexist_Suc('" + resultQQ + "','" + resultWeixin + "')");//获取qq和微信的安装情况
    }

    @JavascriptInterface
    public void OrderWXPay(String app_id, String partnerid, String prepayid, String nonceStr, String timeStamp, String sign) {
        try {
            // The app ID is stored statically so that the payment entry activity launched below
            // can read it along with the request.
            WeChatBean.appId = app_id;
            PayReq req = new PayReq();
            req.appId = WeChatBean.appId;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            // Fixed package value placed in every payment request; the other fields come straight
            // from the page.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity.mContext, WeChatBean.appId, false);
            // When the client is missing, a toast is shown and the method returns before payReq is
            // stored or any activity is started.
            if (!wxapi.isWXAppInstalled()) {
                Toast.makeText(activity, "未安装微信", Toast.LENGTH_LONG).show();
                return;
            }
            // The request is handed over through a static field, so it must be set before the
            // activity launch on the next line.
            WeChatBean.payReq = req;
            // The outcome returns through the activity's result handling under the WXPay request
            // code, not through this method.
            activity.startActivityForResult(new Intent(activity.mActivity, WXPayEntryActivity.class), RequestCode.WXPay.getCode());

        } catch (Exception ex) {
            activity.showToastTips("OrderWXPay-error:" + ex.toString());
        }
    }

    @JavascriptInterface
    public void OrderAliPay(String orderInfo) {
        try {
            // Same static hand-off as the WeChat path: the order string is stored first, then the
            // Alipay activity is started under its own request code.
            AlipayBean.orderInfo = orderInfo;
            activity.startActivityForResult(new Intent(activity.mActivity, AlipayDemoActivity.class), RequestCode.AliPay.getCode());
        } catch (Exception ex) {
            activity.showToastTips("OrderPay_ali-error:" + ex.toString());
        }
    }

    @JavascriptInterface
    public void UserContract(String phone) {//联系客服函数
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void UserShare(String sTitle, String sBody, String image, String pageUrl) {
        try {
            Log.d("Tztlog", "UserShare");
            // Builds a share board with its indicator hidden, offering four targets; share results
            // go to activity.shareListener.
            ShareBoardConfig config = new ShareBoardConfig();
            config.setIndicatorVisibility(false);
            UMWeb web = new UMWeb(pageUrl);
            web.setTitle(sTitle);//标题

            UMImage thumb =  new UMImage(activity, image);//缩略图，推荐使用网络地址
            web.setThumb(thumb);  //缩略图
            web.setDescription(sBody);//描述

            new ShareAction(activity.mActivity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                    .setCallback(activity.shareListener).open(config);

        } catch (Exception ex) {
            activity.showToastTips(ex.toString());
        }
    }

    @android.webkit.JavascriptInterface
    public void ClearCache()
    {
        try {
            // Deletes the whole image save folder tree. Unlike ClearDownloadCache, this does not
            // check storage permission first.
            File file = new File(ConfigInfo.saveImage);
            ConfigFileManager.getInstance().RecursionDeleteFile(file);

            activity.showToastTips("清理完成");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void ClearDownloadCache()
    {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }
        try {
            // Files, database rows and the in-memory list are cleared together, so
            // hasDownloadFiles and getDownloadList both report nothing afterwards; the page is
            // told only when all three steps succeed.
            File fileTemp = new File(ConfigInfo.downLoadPath);
            ConfigFileManager.getInstance().RecursionDeleteFile(fileTemp);
            activity.dbFileServer.deleteTableData();
            activity.downFileList.clear();
            activity.showToastTips("下载记录已清理");
            // Reached only if every step above succeeds; an exception skips this callback and only
            // prints the stack trace.
            activity.doJsFunction("ClearDownloadCacheSuc()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void GetCacheSize()
    {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }

        // Measures the PartLib folder on external storage; the helper returns a formatted size
        // string, which is shown as a toast and also sent to the page.
        String size= ConfigFileManager.getAutoFileOrFilesSize(android.os.Environment.getExternalStorageDirectory()+"/PartLib/");
        activity.showToastTips("缓存文件大小："+size);
        activity.doJsFunction("GetCacheSizeSuc('"+size+"')");
    }

    @JavascriptInterface
    public void userLogin(String userID)
    {
        // An empty ID is ignored and nothing is sent back to the page.
        if(userID.isEmpty())
        {
            return;
        }

        String oldID =  DataInfo.getInstance().getData("userID");
        // Logging in again with the same ID is a no-op, so SetUserMobileInfo runs only when the
        // stored user changes.
        if(oldID.equals(userID)) {
            return;
        }

        DataInfo.getInstance().setData("userID", userID);
        // Login reports code "3", while userRegister reports "4" for the same ID change.
        activity.SetUserMobileInfo("3");
    }

    @JavascriptInterface
    public void userLogout()//退出登录
    {
        DataInfo.getInstance().setData("userID","");

        // The stored ID is cleared before the activity's push-tag cleanup runs.
        activity.clearJpushTag();
    }

    /**
     * type selects the target: "1" is QQ, "2" a WeChat mini program, "3" WeChat moments, "4" a
     * WeChat chat; any other value shares nothing. An empty pageUrl shares only an image, and an
     * empty sTitle makes sBody the title with no description. For example, type "3" with a pageUrl
     * and an empty sTitle shares a web card titled sBody to WEIXIN_CIRCLE.
     */
    @JavascriptInterface
    public void UserShareByType(String type,String sTitle,String sBody,String image,String pageUrl,
                                String pageFile,String base64Image)//分享文字网页
    {
        try
        {
            // The thumbnail comes from, in order of preference, an image URL, then base64 data,
            // else it stays null.
            UMImage thumb =null;
            if(image.isEmpty())
            {
                if(base64Image.isEmpty())
                {
                    // With neither an image URL nor base64 data, thumb stays null and image
                    // becomes a placeholder string, which only the type "2" branch with an empty
                    // pageUrl passes on.
                    image="error";
                }
                else
                {
                    // The timestamped .jpg path is recorded in activity.imagePath, while the
                    // thumbnail itself is built from the decoded bitmap in memory.
                    String savePath= ConfigInfo.getSavePathQ(activity.mContext);
                    String imageName=System.currentTimeMillis()+".jpg";

                    // imagePath is a shared field on the activity, so each share call overwrites
                    // the path left by the previous one.
                    activity.imagePath= savePath+imageName;
                    Bitmap bitmap= activity.stringtoBitmap(base64Image);
                    thumb =  new UMImage(activity, bitmap);//缩略图，推荐使用网络地址
                }
            }
            else
            {
                String savePath= ConfigInfo.getSavePathQ(activity.mContext);
                String imageName=PathUtil.getFileNameFromUrl(image);
                activity.imagePath= savePath+imageName;
                Log.d("Tztlog","UserShareByType imagePath="+activity.imagePath);

                // A copy already saved under the URL's file name is used directly as a bitmap.
                if(new File(activity.imagePath).exists())
                {
                   Bitmap bitmap= activity.pathToBitMap(activity.imagePath);
                   thumb =  new UMImage(activity, bitmap);//缩略图，推荐使用网络地址
                }
                else
                {
                    // When no local copy exists, saving is started with code -1 and flag 0, and
                    // the share meanwhile uses the remote URL as its thumbnail.
                    activity.SaveImagePhoto(image,imageName,-1,0);
                    thumb =  new UMImage(activity, image);//缩略图，推荐使用网络地址
                }
            }

            // Each platform branch splits on pageUrl first and then on sTitle, building a UMWeb
            // card only when a page URL is given.
            if ("1".equals(type))
            {
                // With no page URL, the thumbnail alone is shared; if thumb is null here, the
                // share library receives null media.
                if (pageUrl.isEmpty()) {//图片型
                    new ShareAction(activity.mActivity).setPlatform(QQ).withMedia(thumb).setCallback(activity.shareListener).share();

                } else {//网页型
                    if (sTitle.isEmpty()) {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sBody);//标题
                        web.setThumb(thumb);  //缩略图
                        new ShareAction(activity.mActivity).setPlatform(QQ).withMedia(web).setCallback(activity.shareListener).share();
                    } else {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sTitle);//标题
                        web.setDescription(sBody);//描述
                        web.setThumb(thumb);  //缩略图
                        new ShareAction(activity.mActivity).setPlatform(QQ).withMedia(web).setCallback(activity.shareListener).share();
                    }
                }

            }
            else if ("2".equals(type))
            {
                // Without a page URL, the WeChat branch wraps image in a UMMin rather than sharing
                // a plain picture.
                if (pageUrl.isEmpty()) {//原始型
                    UMMin umMin = new UMMin(image);
                    new ShareAction(activity.mActivity).withMedia(umMin).setPlatform(WEIXIN).setCallback(activity.shareListener).share();

                } else {//小程序
                    // For a mini program the page URL serves as the web fallback, pageFile is the
                    // in-program path, and the program ID comes from TempInfo.
                    UMMin umMin = new UMMin(pageUrl);

                    // Title and body are joined with a newline, so "A" and "B" give the title
                    // "A\nB", while sBody is also set as the description.
                    umMin.setTitle(sTitle+"\n"+sBody);	//微信. qq小程序  分享标题
                    umMin.setThumb(thumb);//微信小程序 分享图片的路径
                    umMin.setDescription(sBody);//微信小程序 分享内容
                    umMin.setPath(pageFile);//微信小程序 分享路径
                    umMin.setUserName(TempInfo.weixinProgramID);
                    new ShareAction(activity.mActivity).withMedia(umMin).setPlatform(WEIXIN).setCallback(activity.shareListener).share();

                }
            }
            else if ("3".equals(type))
            {

                // The moments branch mirrors the QQ branch, except for the extra text on the
                // titled web share below.
                if (pageUrl.isEmpty()) {//原始型
                    new ShareAction(activity.mActivity).setPlatform(WEIXIN_CIRCLE).withMedia(thumb).setCallback(activity.shareListener).share();
                } else {//网页型
                    if (sTitle.isEmpty()) {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sBody);//标题
                        web.setThumb(thumb);  //缩略图
                        new ShareAction(activity.mActivity).setPlatform(WEIXIN_CIRCLE).withMedia(web).setCallback(activity.shareListener).share();

                    } else {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sTitle);//标题
                        web.setDescription(sBody);//描述
                        web.setThumb(thumb);  //缩略图
                        // Only this titled moments share adds withText(sBody) next to the web
                        // card.
                        new ShareAction(activity.mActivity).setPlatform(WEIXIN_CIRCLE).withText(sBody).withMedia(web).setCallback(activity.shareListener).share();
                    }
                }
            }
            else if ("4".equals(type))
            {
                if (pageUrl.isEmpty()) {//原始型
                    // When a thumbnail exists it is set as its own thumb before being shared to a
                    // WeChat chat.
                    if (thumb != null) {
                        thumb.setThumb(thumb);
                    }
                    new ShareAction(activity.mActivity).setPlatform(WEIXIN).withMedia(thumb).setCallback(activity.shareListener).share();

                } else {//网页型
                    if (sTitle.isEmpty()) {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sBody);//标题
                        web.setThumb(thumb);  //缩略图
                        new ShareAction(activity.mActivity).setPlatform(WEIXIN).withMedia(web).setCallback(activity.shareListener).share();

                    } else {
                        UMWeb web = new UMWeb(pageUrl);
                        web.setTitle(sTitle);//标题
                        web.setDescription(sBody);//描述
                        web.setThumb(thumb);  //缩略图
                        new ShareAction(activity.mActivity).setPlatform(WEIXIN).withMedia(web).setCallback(activity.shareListener).share();
                    }
                }
            }
        }
        catch (Exception e) {
            // Every share failure ends here and is only logged; the page receives no callback.
            Log.d("Tztlog","UserShareByType Exception"+e.toString());
            e.toString();
        }
    }

    @JavascriptInterface
    public void goToHomePage()
    {
        // Offline calls do nothing at all, not even a callback.
        if (Utils.isNetworkAvaiable(activity.mContext)) {
            // With no cached home URL, it is fetched through GetPageInfo with code "1", and the
            // first result is loaded only if the result array is non-empty.
            if (ConfigInfo.URL_Home_Page == null) {
                activity.GetPageInfo("1", "", (bOK, results) -> {
                  if (results != null && results.length > 0) {
                        // loadUrl must run on the UI thread, since this callback and the bridge
                        // call itself run off it.
                        activity.runOnUiThread(() -> activity.mWebView.loadUrl(((String)results[0])));
                  }
                });

            }
            else
            {
                // A home URL cached in ConfigInfo skips the network lookup.
                activity.runOnUiThread(() -> activity.mWebView.loadUrl(ConfigInfo.URL_Home_Page));
            }
        }
    }

    @JavascriptInterface
    public void exitApp() {
        try
        {
            ActivityManager activityManager = (ActivityManager) activity.mActivity.getSystemService(Context.ACTIVITY_SERVICE);

            // Finishes and removes each of the app's tasks before killing the process, so the app
            // is gone from the recents list as well.
            List<ActivityManager.AppTask> appTaskList= activityManager.getAppTasks();
            for(ActivityManager.AppTask task:appTaskList)
            {
                task.finishAndRemoveTask();
            }

            int pid= android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        catch (Exception ex)
        {
            // Falls back to exiting the VM if any step above throws.
            System.exit(0);
        }


    }

    @JavascriptInterface
    public void addCustomStatistics(String key, String value) {
        try {
            // Records a Umeng event named by key; failures are swallowed and nothing is sent to
            // the page.
            MobclickAgent.onEvent(activity.mContext, key);//自定义事件统计
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void SaveQRCodePic(String pic)
    {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }
        try {
            String fileName = PathUtil.getFileNameFromUrl(pic);
            // Passes code 11 and flag 1 to SaveImagePhoto, unlike the -1 and 0 used when caching
            // share thumbnails; what they select is decided inside that method.
            int doJs = 11;

            activity.SaveImagePhoto(pic, fileName, doJs, 1);
        } catch (Exception e) {
            ToastUtil.show(activity.mContext, e.toString());
        }
    }

    @JavascriptInterface
    public void SaveBase64Pic(String title)
    {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (activity.OpenPermissions(permission, true)) {
            return;
        }
        try {
            // The argument holds base64 image data despite its name; it is decoded to a bitmap and
            // saved as a timestamped .png.
            Bitmap bitmap=activity.stringtoBitmap(title);
            String fileName=System.currentTimeMillis()+".png";
            activity.saveImageToPhotos(activity.mContext,bitmap,fileName,1);
            // The page gets SaveBase64PicSuc(1) after a successful save and SaveBase64PicSuc(0)
            // from the catch block.
            activity.doJsFunction("SaveBase64PicSuc(1)");
        } catch (Exception e) {
            ToastUtil.show(activity.mContext, e.toString());
            activity.doJsFunction("SaveBase64PicSuc(0)");
        }
    }

    @JavascriptInterface
    public void Scan()
    {
        try {
            activity.scanQrcode();
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void GetAppInfo()
    {
        try {
            String result = activity.Data_GetAppInfo();
            activity.doJsFunction("GetAppInfoSuc('" + result + "')");
        } catch (Exception ex) {
            // A failure is reported through the same callback with the exception text in place of
            // the info string, so the page has to tell the two apart by content.
            activity.doJsFunction("GetAppInfoSuc('" + ex.toString() + "')");
        }
    }

        @JavascriptInterface
        public void GetAppInstallTime()//获取安装时间
        {
            try {
                // Sends the install date from DataInfo; if reading it throws, nothing is sent.
                String result=  DataInfo.getInstance().getAppInstallDate();
                activity.doJsFunction("setAppInstallTime('" + result + "')");
            } catch (Exception ex) {
            }
        }
//获取权限弹框是否点击过
    @JavascriptInterface
    public void IsAuthPopupClosed()
    {
        // Reports 1 when the activity has recorded the permission dialog as closed, otherwise 0.
        try {
            int flag=0;
            if(activity.isPermissionClosed==true)
            {
                flag=1;
            }
            activity.doJsFunction("IsAuthPopupClosed('" + flag + "')");
        } catch (Exception ex) {
        }
    }

    @JavascriptInterface
    public void GetSourceInfo()
    {
        // The first argument is always '0'; the second is the static DataInfo.packageType.
        activity.doJsFunction("SetSourceInfo('0','"+ DataInfo.packageType+"')");
    }

    @JavascriptInterface
    public void checkAppRight(String right) {
        // Codes map to permission sets: "1" is storage write plus audio recording, "2" storage,
        // "3" camera, "4" contacts; any other code gives "0". For example, right "3" with
        // OpenPermissions returning false produces checkRightSuc('3','1').
        String result = "1";
        if (right.equals("1")) {
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            // A true return from OpenPermissions means the permission is not yet granted, so the
            // result becomes "0"; false is passed here, unlike the storage methods above.
            if (activity.OpenPermissions(permission, false)) {
                result = "0";
            }
        } else if (right.equals("2")) {//存储
            String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (activity.OpenPermissions(permission, false)) {
                result = "0";
            }
        } else if (right.equals("3")) {//摄像头
            String[] permission = {Manifest.permission.CAMERA};
            if (activity.OpenPermissions(permission, false)) {
                result = "0";
            }
        } else if (right.equals("4")) {//联系人
            String[] permission = {Manifest.permission.READ_CONTACTS};
            if (activity.OpenPermissions(permission, false)) {
                result = "0";
            }
        } else {
            result = "0";
        }
        // The requested code is echoed back so the page can match each reply to its request.
        activity.doJsFunction("checkRightSuc('" + right + "','" + result + "')");
    }

    @JavascriptInterface
    public void OpenDownloadDir()
    {
        File file = new File(ConfigInfo.downLoadPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Uri uri = PathUtil.getUri(activity.mContext, ConfigInfo.downLoadPath);
        // The directory is created first so that PathUtil can build a URI for it, which is passed
        // as the picker's initial location.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.provider.extra.INITIAL_URI", uri);
        // A negative request code makes startActivityForResult deliver no result, so this only
        // opens the picker.
        activity.startActivityForResult(intent, -1);
    }

    @android.webkit.JavascriptInterface
    public void SetBatteryColor(String bgColor) {
        Message msg = new Message();
        // Posts message 103 with the colour string under the "color" key; the activity's handler
        // applies it on the handler's own thread.
        msg.what = 103;
        Bundle data = new Bundle();
        data.putString("color", bgColor);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }

    @android.webkit.JavascriptInterface
    public void HideBattery() {
        activity.BaseHideBattery();
    }

    @android.webkit.JavascriptInterface
    public void ShowBattery() {
        // Resetting the decor view flags to visible undoes the full-screen flags; it must run on
        // the UI thread.
        activity.runOnUiThread(() -> {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        });
    }

    @JavascriptInterface
    public void getTuzhitongAppVersion() {

        try {
            // The version name comes from PackageManager; if the lookup throws, no callback is
            // sent.
            String ver = activity.mContext.getPackageManager().getPackageInfo(activity.mContext.getPackageName(), 0).versionName;
            activity.doJsFunction("setTuzhitongAppVersion('" + ver + "')");
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void ChooseImage(String type) {
        activity.selectPic(type);
    }

    @JavascriptInterface
    public void ChooseFile(String type) {
        Log.e("SdkDemo", "ChooseFileType = " + type);
        // The chosen type is stored on the activity and also sent to the picker as the "type"
        // extra.
        activity.chooseFileType = type;
        Intent intent = new Intent(activity.mActivity, SelectFileActivity.class);
        intent.putExtra("type", type);
        // The activity's type list is refreshed before the picker starts.
        activity.tryGetTypeList();
        // Clearing the shared path first keeps an earlier selection from being read by
        // getOtherAppFileName or the upload methods if this pick is cancelled.
        DataInfo.actionViewStr = "";//临时存放选取的文件路径
        // The picker's static result code is set to the same value used as the request code below,
        // so the activity can recognise the reply.
        SelectFileActivity.RESULT_CODE = RequestCode.PickFile.getCode();
        activity.startActivityForResult(intent, RequestCode.PickFile.getCode());
    }

    /**
     * Recording start and stop are forwarded to the activity as handler codes 106 and 107.
     */
    @JavascriptInterface
    public void StartSoundRecord() {
        activity.setHand(106);
    }

    @JavascriptInterface
    public void StopSoundRecord() {
        activity.setHand(107);
    }

    //增加联系人访问
    @JavascriptInterface
    public void ChooseAddressList() {
        // Opens the system contacts picker; the picked contact arrives under the pickPhoneContacts
        // request code.
        Uri phoneUri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_PICK, phoneUri);
        activity.startActivityForResult(intent, RequestCode.pickPhoneContacts.getCode()); //pickPhoneContacts  调用联系人APP
    }


    @JavascriptInterface
    public void GotoWebSite(String url)
    {
        Uri webSite = Uri.parse(url);
        // 用Uri.parse解析内容网址
        Intent intent = new Intent(Intent.ACTION_VIEW, webSite);
        // The page's URL is opened in an external app; if no app can handle it, startActivity
        // throws ActivityNotFoundException, which is not caught here.
        activity.startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void userRegister(String userID)
    {
        // Same change check as userLogin, but with no guard for an empty ID, and it reports code
        // "4".
        String oldID =  DataInfo.getInstance().getData("userID");
        if(oldID.equals(userID)) {
            return;
        }
        DataInfo.getInstance().setData("userID", userID);
        activity.SetUserMobileInfo("4");
    }

    @JavascriptInterface
    public void  getOtherAppFileName() {
        String fileName = "";
        // checkCode stays -1 when no path was chosen or the file is missing, and fileSize and
        // modelMD5 keep their defaults.
        int checkCode=-1;
        double fileSize=0;
        String modelMD5="";
        if (!DataInfo.actionViewStr.isEmpty())
        {
            String Path=DataInfo.actionViewStr;
            File file = new File(DataInfo.actionViewStr);
            if(!file.exists() || !file.isFile())
            {
                fileName="";
            }
            else
            {
                // The file is checked against the upload type already set on
                // LocalUploadUtil.fileUploadBean, so that bean must exist before this call.
                checkCode=activity.CheckFileUpload(Path,LocalUploadUtil.fileUploadBean.getUploadType());
                fileName = file.getName();
                // Codes 1 and -9 keep the file and compute its size in KB and its MD5; any other
                // code clears the path. For example, code 2 clears the path and sends size 0.0
                // with an empty MD5.
                if(checkCode==1 || checkCode==-9)
                {
                    fileSize=Utils.getFileSizeInKb(file);
                    modelMD5= MD5Utility.getFileMD5(file);
                }
                else
                {
                    // With the path cleared, later calls to getModelMainFile or otherAppFileUpload
                    // report that the file does not exist.
                    DataInfo.actionViewStr="";
                }
            }
        }

        // The name is Base64 encoded from the platform's default charset bytes before it is placed
        // inside the quoted JavaScript call.
        fileName=Base64.encode(fileName.getBytes());
        activity.doJsFunction("setUploadFileName('" + fileName + "','" + checkCode + "','" + fileSize + "','" + modelMD5 + "')");
    }

    @JavascriptInterface
    public void getModelMainFile() {
        String nameStr = "";
        if (DataInfo.actionViewStr.isEmpty()) {
            activity.showToastTips("文件不存在");
            return;
        } else {
            if (new File(DataInfo.actionViewStr).exists() == false) {
                activity.showToastTips("文件不存在");
                return;
            }

            String path = DataInfo.actionViewStr;
            List<String> names = null;
            String lowerPath = path.toLowerCase();
            // The suffix test is done on the lower-cased path, so ".ZIP" and ".Rar" both pass.
            if (!lowerPath.endsWith("zip") && !lowerPath.endsWith("rar")) {
                activity.showToastTips("文件不是压缩包");
                return;
            }
            // The wait loop below sleeps 500 ms while the extension list is null or empty,
            // breaking after the sleep with i = 10, so at most 11 sleeps or 5.5 s, and then
            // continues with whatever list is present. This blocks the bridge thread.
            try {
                // 有如下组件文件才认为是模型主文件
                for (int i = 0; DataInfo.AssemblyExtList == null || DataInfo.AssemblyExtList.length < 1; i += 1) {
                    Thread.sleep(500);//等待添加的文件类型
                    if (i > 9) {
                        break;
                    }
                }
                // A zip goes to ZipUtils; anything else that passed the suffix check is treated as
                // rar.
                if (lowerPath.endsWith("zip")) {
                    names = ZipUtils.listFiles(DataInfo.actionViewStr, DataInfo.AssemblyExtList);
                } else {
                    // The rar lister that takes the activity is tried first, and the plain lister
                    // is used only if it returns null.
                    names = UnrarUtils.listFiles(DataInfo.actionViewStr,activity,DataInfo.AssemblyExtList);
                    if(names==null)
                    {
                        // Both listers take the same extension list, so they filter by the same
                        // component types.
                        names = UnrarUtils.listFiles(DataInfo.actionViewStr,DataInfo.AssemblyExtList);
                    }
                }
            } catch (Exception ex) {
                activity.doJsFunction("setModelMainFileFail()");
                Log.e("SdkDemo", "获取压缩包内容失败", ex);
                return;
            }

            // Each name is Base64 encoded and joined with commas, and the trailing comma is
            // removed; two names give "enc1,enc2". A null list sends an empty string.
            if (names != null) {
                for (String name : names) {
                    nameStr += Base64.encode(name.getBytes()) + ",";

                }
                // The regex ",$" removes only the single comma at the very end.
                nameStr = nameStr.replaceAll(",$", "");
            }
            Log.e("SdkDemo", nameStr);
            activity.doJsFunction("setModelMainFile('" + nameStr + "')");//发送选择的文件
        }
    }

    @JavascriptInterface
    public void otherAppFileUpload(final String url) {
        if (DataInfo.actionViewStr.isEmpty()) {
            activity.showToastTips("文件不存在");
            return;
        } else {
            File file = new File(DataInfo.actionViewStr);
            if(file.exists()==false)
            {
                activity.showToastTips("文件不存在");
                return;
            }
            // MD5 and the encoded name are computed before the upload is prepared, since both go
            // into the requests below.
            final String md5 = MD5Utility.getFileMD5(file);
            final String name=Base64.encode(file.getName().getBytes());
            // False marks this as the shared-file upload path, while UploadFile sets true for the
            // local upload helper.
            activity.uploadLocalFile=false;
            // prepare must run before the MD5 check, because the callback calls UploadUtil.start
            // only while isUploading reports true.
            UploadUtil.prepare(activity, url, DataInfo.actionViewStr,name , true,activity.cancelTv);

            // The size is sent in whole KB rounded up: 1536.4 KB becomes "1537".
            activity.CheckFileMD5Exist(file.getName(),((long) Math.ceil(Utils.getFileSizeInKb(file))) + "","otherAppFileUpload",md5,url,(bOK, results) -> {
                // The server answers the MD5 of the copy it already holds, if any.
                String resMD5 = bOK ? ((org.json.JSONObject) results[0]).optString("md5") : null;
                // A non-empty MD5 from the server only triggers a toast; the upload still proceeds
                // below.
                if (resMD5 != null && !resMD5.isEmpty()) {
                    activity.showToastTips("文件已存在");
                }
                // If the upload was cancelled or not prepared in the meantime, start is skipped.
                if (UploadUtil.isUploading() == false) {
                    return;
                }
                UploadUtil.start();
            });
        }
    }

    @JavascriptInterface
    public void getServerDomain() {
        // The domain is a fixed string in the code, not read from configuration.
        activity.doJsFunction("setServerDomain('http://web.viewer.example')");
    }

    @JavascriptInterface
    public void checkPushRight() {
        // Reports 1 when the helper says notifications are enabled for this app, otherwise 0.
        int result = 0;
        boolean bRet = Utils.areNotificationsEnabled(activity.mContext);
        if (bRet == true) {
            result = 1;
        }
        activity.doJsFunction("checkPushRightSuc('" + result + "')");
    }

    @JavascriptInterface
    public void setAppPushRight()
    {
        Utils.open(activity);//设置权限；
    }

    @JavascriptInterface
    public void getUDID() {
        String result = Utils.getUDID(activity);
        activity.doJsFunction("setUDID('" + result + "')");
    }

    @JavascriptInterface
    public void addOpenFileRecord() {
        Utils.collectOpenFileData(activity.mActivity);
    }

    @JavascriptInterface
    public void uploadCancel() {
        // Cancels the upload run by UploadUtil, the shared-file path, passing false.
        UploadUtil.cancelUpload(false);
    }

    @JavascriptInterface
    public void UploadFile(String url) {
        // The limit is 100 × 1024 × 1024 = 104,857,600 bytes, computed as long. Only files larger
        // than this while Wi-Fi is inactive need the user's confirmation.
        if (LocalUploadUtil.fileUploadBean.getFile().length() > 100L * 1024L * 1024L && !Utils.isWifiActive(activity.mContext)) {
            // The dialog callback starts the upload only when bOK is true; declining leaves it
            // unstarted and sends no callback.
            activity.showAlertDialog("Wifi不可用","文件超过100M,是否使用流量上传", (bOK, results) -> {
                if (bOK) {
                    activity.uploadLocalFile = true;
                    // The activity is passed as a WeakReference, so the upload does not keep it
                    // strongly reachable.
                    LocalUploadUtil.start(activity.cancelTv, new WeakReference<>(activity));
                }
            });
        } else {
            activity.uploadLocalFile = true;
            LocalUploadUtil.start(activity.cancelTv, new WeakReference<>(activity));
        }
    }

    @JavascriptInterface
    public void goToLocalPage(String pageName)
    {
        // Loads a bundled asset page from the home folder, appending the page name as given.
        activity.runOnUiThread(()-> activity.mWebView.loadUrl("file:///android_asset/home/" + pageName));
    }

    // 下载模型资源，appID 参数为 Base64 编码
    @JavascriptInterface
    public void downloadSource(String downloadUrl, String appID, String createID
            , String showUnfoldExist, String title, String titleHtml
            , String type, String md5, String createName, String month, String imgUrl, String pageKey, String pageId)
    {
        // appID is Base64 decoded with the default charset and passed on as the resource title,
        // while the title argument goes only into the JSON parameters.
        String decodeTitle = new String(Base64.decode(appID), Charset.defaultCharset());
        // Stays "{}" if the JSON build throws; otherwise showUnfoldExist "1" and title "T" give
        // {"showUnfoldExist":"1","title":"T"}.
        String param = "{}";
        try {
            param = new org.json.JSONObject().put("showUnfoldExist", showUnfoldExist).put("title", title).toString();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Results arrive through the callback; this method sends nothing to the page itself, and
        // reports only through toasts.
        PkgManager.getInstance().downloadCacheSource(md5, pageId, createID, decodeTitle, type, pageKey, downloadUrl, createName, imgUrl, month, param, titleHtml, "", new PkgManager.Cb() {
            @Override
            public void onSuccess() {
                // After a successful download, the cached record found by its URL has its oper
                // time set to month and is saved again; a missing record is skipped.
                CacheResource cacheResource = ViewerDbUtil.queryResourceByUrl(downloadUrl);
                if (cacheResource != null) {
                    cacheResource.setOperTime(month);
                    ViewerDbUtil.saveOrUpdateResource(cacheResource);
                }
                activity.showToastTips("模型已下载");
            }

            @Override
            public void onFail(String msg) {
                activity.showToastTips(msg);
            }
        });
    }

    /**
     * The JSON from ViewerUtil is placed inside a single-quoted JavaScript string.
     */
    @JavascriptInterface
    public void getCacheList() {
        String json = ViewerUtil.getResourceListJsonStr();

        activity.doJsFunction("setCacheList('" + json + "')");
    }

    @JavascriptInterface
    public void getCacheInfoByMD5(String md5) {
        String json = ViewerUtil.getResourceJsonStr(md5);

        activity.doJsFunction("setCacheInfo('" + json + "')");
    }

    /**
     * The returned Disposable is ignored, so the removal cannot be cancelled once started.
     */
    @SuppressLint("CheckResult")
    @JavascriptInterface
    public void removeCacheFileList(String md5s)//md5用逗号分隔
    {
        // Null becomes "", and the text is split on commas, so "a,b" gives ["a","b"]. split drops
        // trailing empty parts, so "a," gives ["a"].
        Observable.just(md5s == null ? "" : md5s)
                .map(s -> {
                    List<String> list = new ArrayList<>();
                    if (s.contains(",")) {
                        list.addAll(Arrays.asList(s.split(",")));
                    } else {
                        list.add(s);
                    }
                    return list;
                })
                .flatMap(list1 -> {
                    List<CacheResource> cacheResources = new ArrayList<>();
                    if (list1.size() == 0)
                        return Observable.fromIterable(cacheResources);
                    // Every cached resource is loaded, and those whose model MD5 is in the list
                    // are kept; unknown MD5s are ignored.
                    for (CacheResource cacheResource : ViewerDbUtil.queryAllCacheResources()) {
                        if (list1.contains(cacheResource.getModelMD5())) {
                            cacheResources.add(cacheResource);
                        }
                    }
                    return Observable.fromIterable(cacheResources);
                })
                .doOnNext(resource -> ViewerUtil.removeCacheResource(resource))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    Log.e("removeCacheFileList", "onNext: " + e.toString());
                }, throwable -> {
                    Log.e("removeCacheFileList", throwable.getMessage() + "");
                    // Removal runs on the IO scheduler, and the outcome callbacks run on the main
                    // thread; an error anywhere sends removeCacheFileListFail().
                    activity.doJsFunction("removeCacheFileListFail()");
                }, () -> {
                    Log.e("removeCacheFileList", "onComplete");
                    // Sent after every matched resource has been removed, including when none
                    // matched.
                    activity.doJsFunction("removeCacheFileListSuc()");
                });
    }

    @JavascriptInterface
    public void showViewer(String sourceCreateID, String zipViewUrl, String updateUrl) {
        // Passes the activity and its WebView to ViewerUtil together with the page's source ID and
        // URLs.
        ViewerUtil.showViewer(this.activity, activity.mWebView, sourceCreateID, zipViewUrl, updateUrl);
    }


    @JavascriptInterface//是否首次打开APP
    public void IsAppFirstTimeOpen() {
    }
}
