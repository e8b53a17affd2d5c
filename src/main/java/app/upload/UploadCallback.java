package app.upload;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

import utils.Logger;

/**
 * Default callback for OssUploader; every hook is a no-op except failure logging, so callers
 * override only what they need. A null callback passed to upload is replaced by one of these.
 */
public class UploadCallback {

    //进行中
    public void reportProgress(PutObjectRequest request, long currentSize, long totalSize, int position) {

    }

    /**
     * 上传成功
     *
     * @param request  请求
     * @param result   响应
     * @param url      返回的url
     * @param position 对应下标
     */
    public void reportSuccess(PutObjectRequest request, PutObjectResult result, String url, int position) {

    }

    //上传失败
    public void reportFailure(PutObjectRequest request, Exception e, int position) {
        // Also reached from fetchToken with a null request and position 0 when the token request
        // fails.
        Logger.logTagMessages("oss", "fail");
    }


    /**
     * 上传结束回调（全部完成或出现失败时）
     *
     * @param success 成功列表
     * @param fail    失败列表
     */
    public void reportAll(List<OssUploader.UploadResult> success, List<OssUploader.UploadResult> fail){

    }

}
