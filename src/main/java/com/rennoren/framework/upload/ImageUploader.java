/*
 * Lets the user take a photo or pick gallery images from an action sheet, then uploads them one by
 * one to the server's image endpoint on a worker thread. showUploadImageChoose turns the count,
 * compress, crop and rotate flags into PictureSelector options and passes each picker result to
 * uploadImage. uploadImage shows a progress dialog, updates its message per image on the UI
 * thread, and gathers the "data" object of each successful response. Only when every image
 * succeeds does it hand the JSON array to the page's uploadImageCallbackAndroid function and empty
 * the picker cache; the context must be a BaseWebViewActivity for that call.
 */
package com.rennoren.framework.upload;

import android.app.Activity;
import android.app.ProgressDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.GlideEngine;
import com.rennoren.framework.util.HttpUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageUploader {
    /**
     * 弹出图片上传选项
     * 1.从相机拍摄
     * 2.从相册中选择
     * @param context
     */
    public static void showUploadImageChoose(Activity context, String module, int maxnum, boolean isCompress, boolean isCrop, boolean canRotate) {
        // The action sheet is built and shown inside runOnUiThread, so this method can be called
        // from a non-UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertView alertView = new AlertView("请上传照片", null, "取消", null,
                        new String[]{"拍摄", "从相册中选择"},
                        context, AlertView.Style.ActionSheet, new OnItemClickListener(){
                    public void onItemClick(Object o, int position) {
                        //点击事件
                        int aspectRatioX = 16;
                        int aspectRatioY = 9;
                        if(isCrop) {
                            aspectRatioX = 1;
                            aspectRatioY = 1;
                        }
                        // Position 0 is the first button (拍摄) and 1 the second (从相册中选择); any other
                        // position matches no case and does nothing.
                        switch(position) {
                            case 0://拍摄
                                // The camera path sets no maxnum or minSelectNum; its result list
                                // goes straight to uploadImage.
                                PictureSelector.create(context)
                                        .openCamera(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .compress(isCompress)
                                        .enableCrop(isCrop)// 是否裁剪
                                        .circleDimmedLayer(true)
                                        .withAspectRatio(aspectRatioX,aspectRatioY)
                                        .showCropFrame(false)
                                        .showCropGrid(false)
                                        .rotateEnabled(canRotate)
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(List<LocalMedia> result) {
                                                //上传图片
                                                ImageUploader.uploadImage(context, module, result);
                                            }

                                            // Cancelling the picker does nothing: no upload and no
                                            // toast.
                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                break;
                            case 1://从相册中选择
                                // A maxnum of 1 or less keeps single selection; for example maxnum
                                // 3 switches to MULTIPLE with up to three images.
                                int chooseMode = PictureConfig.SINGLE;
                                if(maxnum > 1) chooseMode = PictureConfig.MULTIPLE;
                                PictureSelector.create(context)
                                        .openGallery(PictureMimeType.ofImage())
                                        .imageEngine(GlideEngine.createGlideEngine())
                                        .maxSelectNum(maxnum)
                                        .minSelectNum(1)
                                        .imageSpanCount(4)
                                        .selectionMode(chooseMode)
                                        .compress(isCompress)
                                        .enableCrop(isCrop)// 是否裁剪
                                        .circleDimmedLayer(true)
                                        .withAspectRatio(aspectRatioX,aspectRatioY)
                                        .showCropFrame(false)
                                        .showCropGrid(false)
                                        .rotateEnabled(canRotate)
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(List<LocalMedia> result) {
                                                //上传图片
                                                ImageUploader.uploadImage(context, module, result);
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                break;
                        }
                    }
                });
                alertView.setCancelable(true);
                alertView.show();
            }
        });
    }

    /**
     * 上传图片
     * @param context
     * @param module
     * @param imagesList
     */
    public static void uploadImage(Activity context, String module, List<LocalMedia> imagesList) {
        // The endpoint is rebuilt from BaseApplication.serverUrl on every call, so a changed
        // server URL takes effect on the next upload.
        String url = BaseApplication.serverUrl+"/api/public/upload/image";
        // The dialog is created on the calling thread before the worker starts; the worker changes
        // its message only through runOnUiThread and dismisses it after the last image.
        ProgressDialog uploadImagePD = ProgressDialog.show(context, "请稍候", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray imagePathArray = new JSONArray();
                for(int i = 0; i < imagesList.size(); i++) {
                    // A per-iteration copy of the 1-based position for the runnable; for the
                    // second image the dialog reads 正在上传第2张图片.
                    int index = i + 1;
                    LocalMedia media = imagesList.get(i);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImagePD.setMessage("正在上传第"+index+"张图片");
                        }
                    });
                    // Path choice: the compressed file wins over the cropped one, and the real
                    // path is used only when neither applies.
                    String imagePath = media.getRealPath();
                    if(media.isCompressed()) {
                        imagePath = media.getCompressPath();
                    } else if(media.isCut()) {
                        imagePath = media.getCutPath();
                    }
                    File imageFile = new File(imagePath);
                    try {
                        JSONObject jsonObject = HttpUtil.uploadImage(url, module, imageFile);
                        // Success means a non-null response with errno 0; any other response, like
                        // an IOException below, just skips that image, so the counts no longer
                        // match.
                        if(jsonObject != null && jsonObject.getIntValue("errno") == 0) {
                            //上传成功
                            JSONObject data = jsonObject.getJSONObject("data");
                            imagePathArray.add(data);
                        }
                    } catch (IOException e) {
                    }
                }
                uploadImagePD.dismiss();
                // 有一张上传失败就算失败
                if(imagePathArray.size() > 0 && imagePathArray.size() == imagesList.size()) {
                    MessageUtil.toast(context, "图片上传完成");
                    // The array is serialized before being cleared, then spliced inside single
                    // quotes into the JavaScript call.
                    String imagePathArrayStr = imagePathArray.toJSONString();
                    imagePathArray.clear();
                    //执行上传图片回调函数
                    ((BaseWebViewActivity) context).callJS("uploadImageCallbackAndroid('"+imagePathArrayStr+"')");
                    // Empties the caller's list, but only on full success; on failure the list and
                    // the picker cache are left as they were.
                    imagesList.clear();
                    // 清空图片缓存目录
                    PictureFileUtils.deleteAllCacheDirFile(context);
                } else {
                    MessageUtil.toast(context, "图片上传失败");
                }
            }
        }).start();
    }
}
