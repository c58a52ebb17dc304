/*
 * Copies app assets to external storage and unpacks a bundled zip. copyAssetsToSD runs the
 * recursive copyAssetsToDst on a new thread, which sets isSuccess and errorStr, then posts SUCCESS
 * or FAILED to a main-looper handler that calls the registered FileOperateCallback. The instance
 * is a lazily created singleton holding the first context it was given. copyHtmlZip separately
 * copies one zip asset under a root path and unpacks it into that root's current folder.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Assets工具类
 */
public class AssetsUtil {
    private Context context;
    private String errorStr;
    private volatile boolean isSuccess;
    private static final int SUCCESS = 1;
    private static final int FAILED = 0;

    private static AssetsUtil instance;


    /**
     * Copies asset zipname to sdcardRootPath/zipname, then extracts it to sdcardRootPath/current;
     * failures are only printed, and an unzip failure leaves the copied zip in place.
     */
    private static void copyHtmlZip(Context context, String sdcardRootPath, String zipname) {
        String zipPath = sdcardRootPath+"/"+zipname;
        try {
            File zipFile = new File(zipPath);
            InputStream inputStream = context.getAssets().open(zipname);
            FileOutputStream outputStream = new FileOutputStream(zipFile);
            int length = -1;
            byte[] buff = new byte[1024];
            while((length = inputStream.read(buff))!=-1){
                outputStream.write(buff,0,length);
            }
            outputStream.flush();
            //关闭流
            inputStream.close();
            outputStream.close();
            //解压zip
            try {
                String outPath = sdcardRootPath+"/current";
                ZipUtils.unZipFolder(zipPath, outPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized; later calls return the existing instance and ignore their context
     * argument.
     */
    public static AssetsUtil getInstance(Context context){
        if(instance == null){
            instance = new AssetsUtil(context);
        }
        return instance;
    }


    private AssetsUtil(Context context){
        this.context = context;
    }
    /**
     * Runs on the main looper so callbacks reach the UI thread; the callback is read when the
     * message arrives, so setting it right after copyAssetsToSD still catches the result, and a
     * null callback drops it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(callback != null){
                if(msg.what == SUCCESS){
                    callback.onSuccess();
                }
                if(msg.what == FAILED){
                    callback.onFailed(msg.obj.toString());
                }
            }
        }
    };


    /**
     * 回调结果
     */
    public interface FileOperateCallback{
        void onSuccess();
        void onFailed(String error);
    }

    /**
     * 复制assets文件
     * @param src /assets/下的目录或文件名
     * @param dst 复制到SD卡的路径
     */
    public AssetsUtil copyAssetsToSD(final String src,final String dst){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a failed copy sets it back to false, so one failure marks the whole copy.
                isSuccess = true;
                copyAssetsToDst(context,src,dst);
                if(isSuccess){
                    handler.obtainMessage(SUCCESS).sendToTarget();
                }else{
                    handler.obtainMessage(FAILED,errorStr).sendToTarget();
                }
            }
        }).start();
        // Returns at once, before copying finishes, so setFileOperateCallback can be chained.
        return this;
    }


    private FileOperateCallback callback;
    public void setFileOperateCallback(FileOperateCallback callback){
        this.callback = callback;
    }

    /**
     * 复制assets文件
     * @param context 上下文
     * @param src /assets/下的目录名
     * @param dst 复制到SD卡上的目录
     */
    private void copyAssetsToDst(Context context,String src,String dst){
        try {
            // A non-empty listing means src is a directory to recurse into; an empty one is
            // treated as a single file to copy.
            String[] fileNames = context.getAssets().list(src); //获取assets目录下的所有文件及目录名
            if(fileNames.length>0){
                // dst is relative to the external storage root and is created, with parents,
                // before its children are copied.
                File file = new File(Environment.getExternalStorageDirectory(),dst);
                if(!file.exists()){
                    file.mkdirs();
                }
                for (String fileName : fileNames){
                    if(!src.equals("")){ //assets目录下的目录只有是多层目录时，第一次遍历时src=""
                        copyAssetsToDst(context,src+File.separator+fileName,dst+File.separator+fileName);
                    }else{
                        // At the assets root src is "", so the child path is the bare name without
                        // a leading separator.
                        copyAssetsToDst(context,fileName,dst+File.separator+fileName);
                    }
                }
            }else{
                // The parent directory must already exist; for nested files the level above
                // created it.
                File file = new File(Environment.getExternalStorageDirectory(),dst);
                try (InputStream is = context.getAssets().open(src);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer))!= -1){
                        fos.write(buffer,0,len); //读出
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // The catch is per call, so sibling entries still copy after one fails; errorStr keeps
            // the last failure's message.
            e.printStackTrace();
            isSuccess = false;
            errorStr = e.getMessage();
        }

    }
}
