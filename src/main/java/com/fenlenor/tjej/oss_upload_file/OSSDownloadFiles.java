/*
 * Downloads one OSS object asynchronously, reads all of its bytes into memory and then writes them
 * to oss/saas.apk under external storage, replacing any earlier copy. Failures at every stage are
 * only logged, so the caller gets neither a result nor an error back.
 */
package com.fenlenor.tjej.oss_upload_file;

import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OSSDownloadFiles {

    /**
     * Computed once when the class loads; the trailing slash makes it name the directory itself.
     */
    private static final String FILE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oss/";

    /**
     * Returns at once; the download finishes later in the SDK callback.
     */
    public static void DownloadFile(OSS oss, String bucketName, String objectKey){
        // 构造下载文件请求。
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName,objectKey);
        // 异步下载。
        oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.d("aaaaaaaaaaaaa","2");

                // 具体的下载逻辑，对下载后的文件进行处理。
                long fileLength = result.getContentLength();
                // A zero or unknown length skips the whole write, so no file is produced.
                if (fileLength > 0) {
                    // 创建一个byte数组来保存文件内容
                    byte[] buffer = new byte[(int) fileLength];

                    // 从输入流中读取文件内容
                    int bytesRead = 0;
                    InputStream inputStream = result.getObjectContent();
                    try {
                        // read may return fewer bytes than asked, so the loop keeps filling from
                        // the current offset; for 1000 bytes, reads of 600 and 400 end with
                        // bytesRead at 1000.
                        while (bytesRead < fileLength) {
                            int n = inputStream.read(buffer, bytesRead, (int) fileLength - bytesRead);
                            // A negative count means the stream ended before the declared length.
                            if (n < 0) {
                                break;
                            }
                            bytesRead += n;
                        }
                    } catch (Exception e) {
                        OSSLog.logInfo(e.toString());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                OSSLog.logInfo(e.toString());
                            }
                        }
                    }
                    // A short or failed read leaves a partial buffer, which is dropped instead of
                    // written.
                    if (bytesRead < fileLength) {
                        return;
                    }

                    Log.e("ssss",FILE_DIR);

                    File pathFile = new File(FILE_DIR);

                    File saasFile = new File(pathFile, "saas.apk");
                    // mkdir creates only the oss folder itself, not any missing parent folders.
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }

                    Log.d("aaaaaaaaaaaaa","5");

                    FileOutputStream fos = null;
                    try {
                        // Opening the stream truncates an existing file, so each complete download
                        // replaces the previous one.
                        fos = new FileOutputStream(saasFile);
                        fos.write(buffer);
                        Log.d("aaaaaaaaaaaaa","4");
                    } catch (Exception e) {
                        OSSLog.logInfo(e.toString());
                        Log.d("aaaaaaaaaaaaa","3");
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                OSSLog.logInfo(e.toString());
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Log.d("aaaaaaaaaaaaa","1");
                // Either exception may be null, so each is checked before logging.
                if (clientExcepion != null) {
                    OSSLog.logInfo(clientExcepion.toString());
                }
                if (serviceException != null) {
                    OSSLog.logInfo(serviceException.toString());
                }
            }
        });
    }
}
