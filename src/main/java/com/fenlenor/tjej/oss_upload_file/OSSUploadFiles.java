/*
 * Uploads a list of FileBean entries to an OSS bucket and rewrites each entry's url into its
 * object key. Entries whose url already contains the OSS domain count as done at once after the
 * domain is stripped; the rest are put asynchronously. mFileNumber counts finished entries per
 * submitType, and when the count reaches the list size the listener's onSuccess gets the updated
 * list. onProgressNumber fires after each finished entry and onFailure after each failed upload,
 * so the listener must be set before uploadFiles.
 */
package com.fenlenor.tjej.oss_upload_file;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenlenor.tjej.imagepicker.FileBean;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OSSUploadFiles {
    private static String TAG = "zhouOSS";
    private OSSUploadFiles.onOSSCallback mListener;
    /**
     * Finished-entry counts keyed by submitType; calls with the same submitType share one counter,
     * and each uploadFiles call resets it to zero.
     */
    private Map<Integer,Integer> mFileNumber = new HashMap<>();

//    文件上传

    public void uploadFiles(OSS oss,
                            ArrayList<FileBean> mFiles,//文件数组
                            int submitType,//提交文件时的分类
                            String bucketName,//Bucket名称
                            String remoteDir//Bucket云端路径
    ){

        mFileNumber.put(submitType,0);//文件数量

        // A null or empty list succeeds at once with no requests and hands the same list back.
        if (mFiles == null || mFiles.size() == 0) {
            mListener.onSuccess(mFiles, submitType);
        }else {

            // Read once per batch and passed to every entry.
            String OSSDomain = KvDataUtil.GetOss_domain();
            for (int i = 0; i < mFiles.size(); i++) {
                InternalRequestOperation(oss, mFiles.get(i), i, mFiles, submitType, bucketName, remoteDir,OSSDomain);
            }
        }
    }

    private void InternalRequestOperation(OSS oss,
                                          FileBean mFileBean,
                                          int position,
                                          ArrayList<FileBean> mFiles,
                                          int submitType,
                                          String bucketName,
                                          String remoteDir,
                                          String OSSDomain) {


        String url = mFileBean.getUrl();

        // replace removes every occurrence of the domain, leaving the rest of the url as the
        // stored value.
        if (url.contains(OSSDomain)){ //如果包含OSS域名就说明已经上传过了
            url = url.replace(OSSDomain,"");
            mFileBean.setUrl(url);
            int length;
            synchronized (mFileNumber) { // the SDK reports finished uploads on several threads at once
                length = mFileNumber.get(submitType) + 1;
                mFileNumber.put(submitType, length);
            }
            mFiles.set(position, mFileBean);
            mListener.onProgressNumber();

            // Example: with 3 entries and one already remote, this step raises the count to 1; the
            // two uploads bring it to 2 and 3, and the last one calls onSuccess.
            if (length == mFiles.size()) {
                mListener.onSuccess(mFiles, submitType);
            }
        }else {
            // Appending the current time in milliseconds changes the hash input between uploads of
            // the same name; the file type becomes the extension.
            String fileName = mFileBean.getName() + System.currentTimeMillis();
            fileName = MD5Util.encrypt(fileName) + "." + mFileBean.getType();
            // remoteDir is joined without a separator, so it must end with one for the file to
            // land inside a folder.
            String objectKey = remoteDir + fileName;
            // The third argument is the local path taken from the entry's url, which the success
            // callback later replaces with the object key.
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, mFileBean.getUrl());
            putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    Log.d(TAG + "PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d(TAG + "PutObject", "UploadSuccess");
                    String url = request.getUploadFilePath();
                    // The url is replaced only if it still equals the local path that was
                    // uploaded.
                    if (mFileBean.getUrl().equals(url)) {
                        mFileBean.setUrl(request.getObjectKey());
                    }

                    int length;
                    synchronized (mFileNumber) {
                        length = mFileNumber.get(submitType) + 1;
                        mFileNumber.put(submitType, length);
                    }
                    mFiles.set(position, mFileBean);
                    mListener.onProgressNumber();

                    // The count is read inside the lock, so only the callback that brings it to
                    // the list size calls onSuccess.
                    if (length == mFiles.size()) {
                        mListener.onSuccess(mFiles, submitType);

                    }

                }

                // A failed entry never raises the counter, so onSuccess cannot fire for this
                // batch; onFailure runs once per failed upload.
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常。
                    mListener.onFailure();

                    if (clientExcepion != null) {
                        // 本地异常，如网络异常等。
                        clientExcepion.printStackTrace();
                        Log.e(TAG + "ErrorCode", clientExcepion.getMessage());
                        Log.e(TAG + "ErrorCode", clientExcepion.getLocalizedMessage());
                    }
                    if (serviceException != null) {
                        // 服务异常。
                        Log.e(TAG + "ErrorCode", serviceException.getErrorCode());
                        Log.e(TAG + "RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }
    /**
     * 设置回调函数接口
     */
    public void setOnOSSCallback(OSSUploadFiles.onOSSCallback listener) {
        this.mListener = listener;
    }

    /**
     * 回调接口
     */
    public interface onOSSCallback {
        /**
         * PictureType receives the submitType passed to uploadFiles.
         */
        void onSuccess(ArrayList<FileBean> mFiles, int PictureType);

        void onProgressNumber();

        void onFailure();
    }
}
