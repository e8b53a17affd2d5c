/*
 * Uploads local files to an OSS bucket with temporary STS credentials and reports each step to a
 * caller-supplied callback on the main thread. uploadFiles wraps each path in an UploadTask with a
 * random UUID as its id. upload then builds a Runnable that puts the files one by one and stores
 * it in the static pendingUpload. If there is no client, or the token expires within five minutes,
 * fetchToken first posts a request for new credentials; on success it rebuilds the client and runs
 * the pending Runnable on the application executor. Otherwise the Runnable runs at once, and a new
 * upload replaces the callback and task list of any earlier one, since the shared instance keeps
 * them between calls.
 */
package app.upload;

import android.os.Handler;
import android.os.Looper;

import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.HttpResponse;

import obj.CApplication;

import org.json.JSONObject;

import utils.DateUtil;
import utils.Logger;

/**
 * 对外接口：{@link #uploadFiles(List, String, UploadCallback)}方法
 * 可以上传多个文件，执行完毕均进入回调
 */
public class OssUploader {

    /**
     * Single shared instance, through which the client, endpoint, bucket and token expiry persist
     * across uploads.
     */
    public static final OssUploader instance = new OssUploader();
    /**
     * Upload work waiting for a usable client. upload sets it, and it is cleared once handed to
     * the executor, either directly by upload or by fetchToken's success handler.
     */
    private static Runnable pendingUpload;
    OSS ossClient;
    String endpoint;
    String bucket;
    /**
     * Expiry parsed from the token response. upload compares it with now plus five minutes to
     * decide whether to fetch new credentials first.
     */
    Date tokenExpiration;

    /**
     * Callback of the most recent upload, used both by fetchToken's failure path and by the
     * running upload loop.
     */
    UploadCallback callback;
    List<UploadTask> items;

    /**
     * Posts the token request through ExecuteMaker; the outcome arrives asynchronously in one of
     * the two listener methods below.
     */
    public void fetchToken() {
        ExecuteMaker maker = new ExecuteMaker().setExecuteType(BaseMaker.ActionType.post);
        maker.setPostKey("extra_oss_get_token");
        maker.setListener(new DefaultBindListener() {

            @Override
            public void onFail(HttpResponse response) {
                super.onFail(response);
                try {
                    // Reports a failure with no request and position 0. Any exception thrown while
                    // reporting, for example when callback has not been set yet, is swallowed.
                    callback.reportFailure(null, new ClientException("获取ossToken失败"), 0);
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Credentials come from the first item of the response, and optString gives an
                // empty string for a missing key instead of throwing.
                try {
                    JSONObject object = response.items.get(0);
                    String accessKeyId = object.optString("accessKeyId");
                    String accessKeySecret = object.optString("accessKeySecret");
                    String stsToken = object.optString("securityToken");
                    endpoint = object.optString("endpoint");
                    bucket = object.optString("bucket");
                    tokenExpiration = DateUtil.parseDate(object.optString("expiration"));
                    OSSStsTokenCredentialProvider stsTokenModel = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, stsToken);
                    ossClient = new OSSClient(CApplication.context, endpoint, stsTokenModel);

                    // The waiting upload runs only after the client has been built. If any step
                    // above throws, the exception is swallowed and pendingUpload stays set.
                    if (pendingUpload != null) {
                        CApplication.executor.execute(pendingUpload);
                        // Cleared so that a later successful token fetch does not run the same
                        // upload again.
                        pendingUpload = null;
                    }
                } catch (Exception ignore) {
                }
            }
        });

        maker.execute();
    }

    public void upload(List<UploadTask> items, UploadCallback cb) {
        // A null callback becomes the no-op base class, so the upload code can report without null
        // checks.
        if (cb == null) cb = new UploadCallback();
        // Every report goes through UiThreadCallback, so the caller's methods run on the main
        // thread even though the uploads run on the executor.
        callback = new UiThreadCallback(cb);
        this.items = items;
        try {
            pendingUpload = new Runnable() {
                @Override
                public void run() {
                    // The list is read from the field when the Runnable runs, so it is whatever
                    // list upload stored last.
                    List<UploadTask> taskList = OssUploader.this.items;
                    List<UploadResult> success = new ArrayList<>();
                    List<UploadResult> fail = new ArrayList<>();
                    int position = 0;
                    for (UploadTask task : taskList) {
                        // The extension is the text after the last dot. For example,
                        // /sdcard/a.b.jpg splits into [/sdcard/a, b, jpg], giving jpg and the
                        // object key folder/fileId.jpg. A path with no dot yields the whole path
                        // as the extension.
                        String[] split = task.filePath.split("\\.");
                        String ext = split[split.length - 1];
                        String objectKey = task.folder + "/" + task.fileId + "." + ext;

                        // A final copy of the index for the progress callback, so progress reports
                        // carry this task's position.
                        final int finalPosition = position;
                        PutObjectRequest req = new PutObjectRequest(bucket, objectKey, task.filePath);

                        req.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                callback.reportProgress(request, currentSize, totalSize, finalPosition);
                            }
                        });

                        try {
                            // putObject is the synchronous SDK call, so the tasks upload strictly
                            // one after another on the executor thread.
                            PutObjectResult res = ossClient.putObject(req);
                            // The public URL puts the bucket name as a subdomain of the endpoint,
                            // followed by the object key.
                            String url = "https://" + bucket + "." + endpoint + "/" + objectKey;
                            callback.reportSuccess(req, res, url, position);

                            success.add(new UploadResult(task.filePath, url, position));
                            Logger.logMessages(getClass(), "successUpload:" + (position + 1));
                            // reportAll fires when the number of finished tasks reaches the task
                            // count, that is, after the last task succeeds.
                            if (success.size() + fail.size() == items.size()) {
                                Logger.logMessages(getClass(), "successUpload:" + (position + 1));
                                callback.reportAll(success, fail);
                            }
                            position++;
                        } catch (ClientException | ServiceException e) {
                            e.printStackTrace();
                            Logger.logMessages(getClass(), "successUpload:" + (position + 1));
                            // On the first failure, that task is reported, reportAll receives the
                            // successes so far plus this failure, and the break stops the loop, so
                            // later tasks are never attempted.
                            callback.reportFailure(req, e, position);

                            fail.add(new UploadResult(task.filePath, null, position));
                            callback.reportAll(success, fail);
                            break;
                        }
                    }
                }
            };

            // 令牌不存在或五分钟内过期时重新获取
            if (ossClient == null || tokenExpiration == null || tokenExpiration.before(DateUtil.fromUnixTime(System.currentTimeMillis() + 1000 * 60 * 5))) {
                // If the fetch succeeds, it runs the stored Runnable. If it fails, only
                // reportFailure is called, and the Runnable waits for a later successful fetch or
                // is replaced by the next upload.
                fetchToken();
            } else {
                // The token is still valid for more than five minutes, so the upload runs now and
                // the pending slot is cleared.
                CApplication.executor.execute(pendingUpload);
                pendingUpload = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each source gets a fresh UUID as its file id, so uploading the same path twice creates two
     * distinct objects under objectDir.
     */
    public void uploadFiles(List<String> sources, String objectDir, UploadCallback cb) {
        List<UploadTask> list = new ArrayList<>();
        for (String file : sources) {
            UploadTask task = new UploadTask();
            task.folder = objectDir;
            task.fileId = UUID.randomUUID().toString();
            task.filePath = file;
            list.add(task);
        }
        upload(list, cb);
    }

    /**
     * Passes each report to the caller's callback on the main thread.
     */
    private static class UiThreadCallback extends UploadCallback {
        private final UploadCallback target;
        /**
         * Bound to the main looper, so each posted Runnable runs on the UI thread, whichever
         * thread made the report.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        UiThreadCallback(UploadCallback target) {
            this.target = target;
        }

        @Override
        public void reportProgress(final PutObjectRequest request, final long currentSize, final long totalSize, final int position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.reportProgress(request, currentSize, totalSize, position);
                }
            });
        }

        @Override
        public void reportSuccess(final PutObjectRequest request, final PutObjectResult result, final String url, final int position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.reportSuccess(request, result, url, position);
                }
            });
        }

        @Override
        public void reportFailure(final PutObjectRequest request, final Exception e, final int position) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.reportFailure(request, e, position);
                }
            });
        }

        @Override
        public void reportAll(final List<UploadResult> success, final List<UploadResult> fail) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.reportAll(success, fail);
                }
            });
        }
    }

    /**
     * Outcome of one task: url is null for the failed task, and index is the task's position in
     * the list.
     */
    public static class UploadResult {
        public String path;
        public String url;
        public int index;

        public UploadResult(String path, String url, int index) {
            this.path = path;
            this.url = url;
            this.index = index;
        }
    }

}
