/*
 * Downloads and unpacks a viewer package for a model type, then the model's own archive, and
 * records each step's progress in a local database so later runs can resume or skip finished
 * steps. downloadCacheSource claims the model MD5 in a static shared list, fills in a
 * CacheResource and starts exe at attempt 0. exe chains the steps on an io thread: sync the viewer
 * record, download and unzip it, create the resource record, then download and unzip the resource.
 * A failed attempt reruns exe until MAX_TRY_TIME is reached. Success or final failure calls the
 * callback and then frees the MD5.
 */
package newdim.com.dwgview.untils;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import newdim.com.dwgview.data.CacheResource;
import newdim.com.dwgview.data.TempInfo;
import newdim.com.dwgview.data.ViewerInfo;

public class PkgManager {
    private static final String TAG = "PkgManager";
    /**
     * Attempts are numbered from 0, so a value of 3 allows attempts 0, 1 and 2; exe reports
     * failure when it is entered with tryTime 3.
     */
    private static final int MAX_TRY_TIME = 3;
    /**
     * Static, so it is shared by every instance; access is guarded by synchronizing on the list
     * itself.
     */
    private static final List<String> downloadingModelMD5s = new ArrayList<>();


    /**
     * Returns a new instance on each call rather than a singleton; this works because all shared
     * state lives in static fields.
     */
    public static PkgManager getInstance() {
        return new PkgManager();
    }

    private PkgManager() {
    }

    /**
     * 下载并解压ViewerInfo和CacheResource，失败时重试，最多MAX_TRY_TIME次
     *
     * @param viewerInfo 该文件所属的pkg类型
     * @param tryTime    当前尝试次数
     */
    @SuppressLint("CheckResult")
    private void exe(ViewerInfo viewerInfo, CacheResource resource, final int tryTime, Cb cb) {

        // Checked before any work, so the last retry scheduled by a failed attempt ends here and
        // goes straight to onFail.
        if (tryTime >= MAX_TRY_TIME) {
            Log.e("exe failed", "time = " + tryTime);

            onFail(cb, resource.toString(), resource.getModelMD5());
            return;
        }
        Log.e("exe", "time = " + tryTime);
        // Each doOnNext step changes the record it receives in place and writes it to the
        // database. The next step reads the flags the previous step set, so the order of the steps
        // matters.
        Observable.just(viewerInfo)
                //确保有对应的ViewerInfo记录
                .map(this::syncViewerInfo)
                //下载
                .doOnNext(this::downlaodViewerInfo)
                //解压
                .doOnNext(this::unzipViewerInfo)
                //确保有对应的CacheResource记录
                .map(cacheResource -> synCacheResource(resource, cacheResource))
                //下载
                .doOnNext(this::downloadCacheResource)
                //解压
                .doOnNext(this::unzipCacheResource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cacheResource -> {
                    // Success needs a database id, which shows that a record was created, and the
                    // unzipped flag set by unzipCacheResource.
                    if (cacheResource.getId() == null || !cacheResource.getUnzipped()) {
                        Log.e("exe onNext", "failed " + "time = " + tryTime);

                        //解压失败，尝试重新下载
                        exe(viewerInfo, resource, tryTime + 1, cb);
                    } else {
                        Log.e("exe onNext", "success " + "time = " + tryTime);

                        onSuccess(cb,resource.toString(), resource.getModelMD5());
                    }
                }, throwable -> {
                    Log.e("exe onError", "failed " + "time = " + tryTime);

                    // Any exception thrown inside a step arrives here and counts as one failed
                    // attempt, the same as the onNext failure path.
                    exe(viewerInfo, resource, tryTime + 1, cb);
                });

    }

    /**
     * 异步开始下载并解压对应的pkg文件和模型文件
     *
     * @param modelMD5       模型MD5，标识
     * @param type           模型类型
     * @param url            网络文件地址
     * @param detailTypeName 详细类型名称
     * @param imgURL         模型的缩略图地址
     * @param operTime       操作时间
     * @param filename       文件名
     */
    @SuppressLint("CheckResult")
    public void downloadCacheSource(final String modelMD5, final String from, final String modelID, final String modelName, final String type, final String pageName, final String url, final String detailTypeName, final String imgURL, final String operTime, final String param, final String filename, final String mutiConfig, Cb cb) {
        // Returns without calling cb when this MD5 is already being processed. The MD5 is taken
        // under the same lock as the check, so later calls for it are turned away; it is cleared
        // only in onSuccess or onFail.
        synchronized (downloadingModelMD5s) {
            if (downloadingModelMD5s.contains(modelMD5)) {
                //modelMD5的模型正在下载或解压,也拒绝并发
                return;
            }
            onPreStart(modelMD5);
        }

        TempInfo.viewerInfos.size();
        // Takes the highest version of this type from the cached list. If there is none, a stub
        // holding only the type is created, and syncViewerInfo fetches the version.
        ViewerInfo viewerInfo = ViewerUtil.getMaxVersionViewerInfo(TempInfo.viewerInfos, type);
        if (viewerInfo == null) {
            //如果没有Info信息，则根据type创建新的ViewerInfo,version为空，Info成员变量不足，但后面会补充
            viewerInfo = new ViewerInfo();
            viewerInfo.setType(type);
        }
        CacheResource cacheResource = new CacheResource();
        cacheResource.setModelMD5(modelMD5);
        cacheResource.setFrom(from);
        cacheResource.setModelID(modelID);
        cacheResource.setModelName(modelName);
        cacheResource.setType(type);
        cacheResource.setPageName(pageName);
        cacheResource.setUrl(url);
        cacheResource.setDetailTypeName(detailTypeName);
        cacheResource.setImgURL(imgURL);
        cacheResource.setOperTime(operTime);
        cacheResource.setParam(param);
        cacheResource.setFilename(filename);
        cacheResource.setMutiConfig(mutiConfig);
        // The paths are derived from the resource, so they are computed only after all of its
        // fields are set.
        String downloadPath = PathUtil.getDownloadPath(cacheResource);
        String saveDir = PathUtil.getSaveDir(cacheResource);
        cacheResource.setDownloadPath(downloadPath);
        cacheResource.setSaveDir(saveDir);
        // Returns as soon as the chain is subscribed; cb is called later.
        exe(viewerInfo, cacheResource, 0, cb);

    }

    private void onSuccess(Cb cb,String tag, String modelMD5) {
        // cb runs before onPostEnd, so during the callback a new request for the same MD5 is still
        // turned away.
        cb.onSuccess();
        Log.e(tag,  "下载与解压成功");
        onPostEnd(modelMD5);

    }

    private void onFail(Cb cb ,String tag, String modelMD5) {
        cb.onFail("下载或者解压失败");
        Log.e(tag, "下载或者解压失败");
        onPostEnd(modelMD5);
    }

    /**
     * Skips the work when there is no database record, when the download is not complete or when
     * the resource is already unzipped. exe then judges success from the flags that are left.
     */
    private void unzipCacheResource(CacheResource cacheResource) {
        if (cacheResource.getId() == null) {
            return;
        }

        if (!cacheResource.getDownloaded()) {
            return;
        }

        if (cacheResource.getUnzipped()) {
            return;
        }
        unzip(cacheResource.getDownloadPath(), cacheResource.getSaveDir(), cacheResource.toString(), (result) -> {
            cacheResource.setUnzipped(result);
            ViewerDbUtil.update(cacheResource);
        });
    }

    /**
     * Resumes from the stored completeLength. The size and progress counters are written to the
     * database only in complete, together with the downloaded flag.
     */
    private void downloadCacheResource(CacheResource cacheResource) {
        if (cacheResource.getId() == null) {
            return;
        }

        if (cacheResource.getDownloaded()) {
            return;
        }

        download(cacheResource.getUrl(), cacheResource.getDownloadPath(), cacheResource.getCompleteLength(), cacheResource.toString(), new DownloadCb() {
            @Override
            public void setContentLength(int contentLength) {
                cacheResource.setSize(contentLength);
            }

            @Override
            public void updateComplete(int completeLength) {
                int oldLength = cacheResource.getCompleteLength();
                // Each chunk's length is added to the running total, so after a resume
                // completeLength counts the bytes from every earlier run.
                cacheResource.setCompleteLength(oldLength + completeLength);
            }

            @Override
            public void complete(boolean downloaded) {
                cacheResource.setDownloaded(downloaded);
                ViewerDbUtil.update(cacheResource);
            }
        });
    }

    /**
     * Removes any existing record, and its files, that has the same MD5 and inserts a fresh one,
     * so each call restarts the model from scratch. It re-queries by MD5 so the result carries the
     * new database id.
     */
    private CacheResource synCacheResource(CacheResource cacheResource, ViewerInfo viewerInfo) {
        if (!viewerInfo.getUnzipped()) {
            //viewerInfo文件没有解压成功
            return cacheResource;
        }
        //用反射拷贝一个缺省的CacheResource，以保证以下语句必定不会出现空指针异常
        CacheResource resourceInDB = (CacheResource) ReflectUtil.copy(cacheResource);
        if (resourceInDB == null) {
            resourceInDB = new CacheResource();
        }
        // Nulls are replaced before the values are used as database query keys below.
        if (resourceInDB.getModelMD5() == null) {
            resourceInDB.setModelMD5("");
        }
        if (resourceInDB.getModelName() == null) {
            resourceInDB.setModelName("");
        }
        String modelMD5 = resourceInDB.getModelMD5();

        //数据库中查询是否存在该modelMD5的记录
        CacheResource cacheResource1 = ViewerDbUtil.queryUniqueCacheResource(modelMD5);
        if (cacheResource1 != null && cacheResource1.getId() != null) {
            //删除原有记录及文件
            ViewerUtil.removeCacheResource(cacheResource1);
        }

        String modelName = resourceInDB.getModelName();
        //看数据库中是否已经有相同的modelName
        List<CacheResource> cacheResources = ViewerDbUtil.queryCacheResourceByModelName(modelName);
        if (cacheResources != null && cacheResources.size() > 0) {
            // A name that is already taken gets a full-width bracketed index one past the highest.
            // For example, if the highest existing index is 2, the name is stored as name（3）.
            int maxIndex = ViewerUtil.getMaxIndexOfSameModelNameCacheResource(cacheResources);
            resourceInDB.setModelName(modelName + "（" + (maxIndex + 1) + "）");
        }

        //在数据库中插入一条记录
        ViewerDbUtil.insert(resourceInDB);
        //返回在数据库中具有id等属性的CacheResource
        return ViewerDbUtil.queryUniqueCacheResource(modelMD5);
    }

    /**
     * 对已经下载完成的ViewerInfo进行解压操作
     */
    private void unzipViewerInfo(ViewerInfo viewerInfo) {
        if (!viewerInfo.getDownloaded()) {
            return;
        }

        if (viewerInfo.getUnzipped()) {
            return;
        }

        unzip(viewerInfo.getDownloadPath(), viewerInfo.getSaveDir(), viewerInfo.toString(), new UnzipCb() {
            @Override
            public void complete(boolean result) {
                //记录viewerInfo的解压结果
                viewerInfo.setUnzipped(result);
                ViewerDbUtil.update(viewerInfo);
            }
        });
    }

    /**
     * 从网上下载对应类型的viewerInfo文件
     */
    private void downlaodViewerInfo(ViewerInfo viewerInfo) {
        if (viewerInfo.getDownloaded()) {
            return;
        }
        download(viewerInfo.getFileURL(), viewerInfo.getDownloadPath(), viewerInfo.getCompleteLength(), viewerInfo.toString(), new DownloadCb() {
            @Override
            public void setContentLength(int contentLength) {
                viewerInfo.setSize(contentLength);
            }

            @Override
            public void updateComplete(int completeLength) {

                int oldLength = viewerInfo.getCompleteLength();
                viewerInfo.setCompleteLength(oldLength + completeLength);
            }

            @Override
            public void complete(boolean downloaded) {

                viewerInfo.setDownloaded(downloaded);
                ViewerDbUtil.update(viewerInfo);
            }
        });
    }

    /**
     * 确保有对应的ViewerInfo记录
     *
     * @return 返回该viewerInfo在数据库中的记录
     */
    private ViewerInfo syncViewerInfo(ViewerInfo viewerInfo) {

        String type = viewerInfo.getType();
        String version = viewerInfo.getVersion();
        // The loop body runs at most four times, because currentTime goes from 0 to 3 before the
        // test fails. A missing version or an IOException moves on to the next try, and a
        // versioned record ends the loop early.
        if (version == null || version.equals("")) {
            //如果没有指定version,则从网上获得类型为type的Viewer中的最高版本，最多连接四次
            final int maxConnectingTime = 4;
            int currentTime = 0;
            while (currentTime++ < maxConnectingTime) {
                try {
                    LdHttpUtil.getViewInfos();
                    viewerInfo = ViewerUtil.getMaxVersionViewerInfo(TempInfo.viewerInfos, type);
                    if (viewerInfo == null || viewerInfo.getVersion() == null || viewerInfo.getVersion().equals("")) {
                        continue;
                    }
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "GetViewInfos failed", e);

                }
            }
        }

        // Read again because viewerInfo may have been replaced by the record fetched above.
        version = viewerInfo.getVersion();
        //数据库中查询是否存在这种类型（type）,这个版本（version）的ViewerInfo
        ViewerInfo viewerInfo1 = ViewerDbUtil.queryUniqueViewerInfo(type, version);
        // Inserting and then re-querying by type and version gives a record that carries its
        // database id.
        if (viewerInfo1 == null || viewerInfo1.getId() == null) {
            //在数据库中未找到记录，那么根据viewerInfo创建一个新纪录，并根据type和version去数据库中读出该记录到viewerInfo1变量
            ViewerDbUtil.insert(viewerInfo);
            viewerInfo1 = ViewerDbUtil.queryUniqueViewerInfo(type, version);
        }

        //如果数据库存在该条记录，但是其解压出的文件夹可能已经被删除了，所以判断并更新数据
        File file = new File(viewerInfo1.getSaveDir());
        // Save directories that begin with "file" are not checked on disk. For the others, a
        // missing directory resets the flags and progress to zero in memory, so the download
        // starts again from the beginning; the download and unzip callbacks persist the new state.
        if (!viewerInfo1.getSaveDir().startsWith("file")) {
            if (!file.exists() || !file.isDirectory()) {
                //重置下载和解压状态，以便重新下载
                viewerInfo1.setDownloaded(false);
                viewerInfo1.setCompleteLength(0);
                viewerInfo1.setUnzipped(false);
            }
        }

        return viewerInfo1;
    }

    private interface UnzipCb {
        void complete(boolean result);
    }

    /**
     * 解压文件
     */
    private void unzip(String zipFileName, String outputDirectory, String tag, UnzipCb cb) {
        // Passes a fixed password. A return value of 0 counts as success, and any other value
        // counts as failure.
        int flag = ZipUtils.unZip(zipFileName, outputDirectory, "ZIP_PASSWORD_PLACEHOLDER");
        cb.complete(flag == 0);
        Log.e(tag, "unzip " + (flag == 0 ? "success" : "failed"));
    }

    private interface DownloadCb {
        void setContentLength(int contentLength);

        void updateComplete(int completeLength);

        void complete(boolean downloaded);
    }

    /**
     * 从urlString下载文件到filePath中，completeLength大于0时续传
     */
    private void download(String urlString, String filePath, int completeLength, String tag, DownloadCb downloadCb) {

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");

            // Only HTTP 200 counts as a response; every other code reports complete(false) without
            // touching the file.
            if (conn.getResponseCode() == 200) {
                // HttpURLConnection returns -1 when the server sends no length, and that value is
                // stored as the size.
                int contentLength = conn.getContentLength();
                downloadCb.setContentLength(contentLength);

                // Creates the parent directories so that FileOutputStream can create the file.
                File file = new File(filePath).getParentFile();
                if (!file.exists()) {
                    file.mkdirs();
                }
                byte[] buffer = new byte[1024];
                int length;
                InputStream inputStream = conn.getInputStream();
                boolean append = false;
                // On a resume, the first completeLength bytes of the body are discarded and the
                // rest is appended to the existing file.
                if (completeLength > 0) {
                    // skip may pass fewer bytes than asked; a read of -1 ends a body that is shorter.
                    long skipped = 0;
                    while (skipped < completeLength) {
                        long n = inputStream.skip(completeLength - skipped);
                        if (n <= 0 && inputStream.read() == -1) {
                            break;
                        }
                        // If skip passes nothing but a single read returned a byte, that byte
                        // counts as skipped. For example, n = 0 and a successful read adds 1.
                        skipped += Math.max(n, 1);
                    }
                    append = true;
                }
                try (FileOutputStream outputStream = new FileOutputStream(filePath, append)) {
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        downloadCb.updateComplete(length);
                        outputStream.flush();
                    }
                }
                inputStream.close();
                // Reached only after the body has been read to its end.
                downloadCb.complete(true);
                Log.e(tag, "download success");

            } else {
                downloadCb.complete(false);
                Log.e(tag, "download failed, conn.getResponseCode() != 200");
            }

        } catch (Exception e) {
            // Any exception, including a bad URL or an I/O error mid-stream, reports false. The
            // bytes already written stay in the file, and the counted length stays on the record
            // for a later resume.
            downloadCb.complete(false);
            Log.e(tag, "download failed, " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does not lock by itself. The caller must hold the lock on downloadingModelMD5s, as
     * downloadCacheSource does, so that the check and the add happen together.
     */
    private void onPreStart(String modelMD5) {

        downloadingModelMD5s.add(modelMD5);
    }

    private void onPostEnd(String modelMD5) {
        synchronized (downloadingModelMD5s) {
            downloadingModelMD5s.remove(modelMD5);
        }
    }

    /**
     * A call to downloadCacheSource that is turned away never reaches cb. Every other call ends in
     * exactly one of these methods, on the main thread.
     */
    public interface Cb {
        void onSuccess();

        void onFail(String msg);
    }


}
