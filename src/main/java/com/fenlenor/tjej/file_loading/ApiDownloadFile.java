/*
 * Downloads one file over HTTP with Retrofit into the app's storage directory and reports the
 * outcome through onDownloadCallback. DownloadFile builds a Retrofit client for each call and
 * keeps the Call in a field. On a response it copies the body to disk on a new thread while
 * reporting percent progress. cancelDownload uses that same field to stop the transfer and then
 * deletes the partly written file. Both paths refuse file names that contain a ".." segment.
 */
package com.fenlenor.tjej.file_loading;

import com.fenlenor.tjej.api.ApiService;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 下载文件
 */
public class ApiDownloadFile {

    /**
     * Holds the most recent download, which is the one cancelDownload acts on; a second
     * DownloadFile on the same instance replaces it.
     */
    private Call<ResponseBody> call;

    public interface onDownloadCallback{
        void onSuccess(String path);
        void onProgress(int progress);
        void onFailure();
    }

    /**
     * Every result path calls this listener without a null check, so it has to be set before the
     * request finishes.
     */
    private onDownloadCallback mListener ;

    public void setOnDownloadCallback(onDownloadCallback listener){
        this.mListener = listener;
    }

    public void cancelDownload(String fileName){
        // isExecuted is true once enqueue has run, so a call that was never started is left alone.
        if (call != null && call.isExecuted()){
            call.cancel();
        }
        if (!hasNoParentSegment(fileName)){
            return;
        }
        File file = new File(Util.getInnerSDCardPath() + fileName);
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Splits on both slash kinds and rejects any name with an exact ".." part: "a/../b" fails,
     * while "a..b" and null pass.
     */
    private static boolean hasNoParentSegment(String fileName){
        if (fileName == null){
            return true;
        }
        for (String part : fileName.split("[/\\\\]")){
            if (part.equals("..")){
                return false;
            }
        }
        return true;
    }

    /**
     * Relative paths are resolved against the OSS domain, and Retrofit requires that base URL to
     * end in "/". Before the first login there is no domain, and an absolute url is fetched from
     * its own host.
     */
    public void DownloadFile(String url,String fileName){
        String baseUrl = KvDataUtil.GetOss_domain();
        /*拼接下载路径*/
        File f = new File(Util.getInnerSDCardPath());
        if(!f.exists()){ //如果文件不存在
            f.mkdirs(); //创建文件目录
        }
        // 替换掉不需要的url
        String newUrl = url.contains(baseUrl) ? url.replace(baseUrl,"") : url;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.isEmpty() ? HttpUrl.get(url).resolve("/").toString() : baseUrl)
                .build();
        ApiService api = retrofit.create(ApiService.class);
        call = api.downloadFile(newUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    mListener.onFailure();
                    return;
                }
                //拿到数据，写入本地代码
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            //获取数据要存到的路径的文件
                            if (!hasNoParentSegment(fileName)) {
                                throw new IOException("Invalid file name: " + fileName);
                            }
                            String file_path =  Util.getInnerSDCardPath() + fileName;
                            try (InputStream is = response.body().byteStream(); //输入流读取数据
                                 FileOutputStream fos = new FileOutputStream(file_path)) {//输出流写入数据
                                byte[] b = new byte[1024 * 4];//缓冲4K
                                int len = 0;
                                long total = 0;
                                long responseByteCount = response.body().contentLength();
                                while ((len = is.read(b)) != -1) {
                                    fos.write(b, 0, len);
                                    total += len;
                                    if (responseByteCount > 0) {
                                        // The percent comes from the running total; for example,
                                        // 4096 of 10240 bytes gives 40. contentLength is -1 when
                                        // the size is unknown, and then no progress is reported.
                                        long progress = (total * 100 / responseByteCount);
                                        mListener.onProgress((int) progress); //下载进度
                                    }
                                }
                            }
                            // This line is reached only after try-with-resources has closed both
                            // streams, so the reported file has been fully written.
                            mListener.onSuccess(file_path);
                        } catch (IOException e) {
                            mListener.onFailure();
                        }
                    }
                }.start();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mListener.onFailure();
            }
        });
    }




}
