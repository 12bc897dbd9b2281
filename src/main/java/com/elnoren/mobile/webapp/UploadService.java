/*
 * Bound service that exposes an UploadManager to clients through UploadBinder. onCreate builds the
 * manager and the binder, and onBind returns that binder, so clients reach uploads only after
 * binding. addTask goes to the manager instance made in onCreate, while every other binder method
 * calls static UploadManager methods by tag. onDestroy removes all upload listeners.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {

    private UploadBinder binder;

    private UploadManager uploader;

    public UploadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created with this service as its context.
        uploader = new UploadManager(this);
        binder = new UploadBinder();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing; the service is used through binding.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before super.onDestroy, so no callbacks reach clients once the
        // service is torn down.
        UploadManager.removeAllListeners();
        super.onDestroy();
    }

    /**
     * Returned to bound clients, which call its methods to add, pause, restart and query upload
     * tasks by tag.
     */
    public class UploadBinder extends Binder {

        /**
         * 添加上传任务（调用断点续传方式）
         *
         * @param filePath    文件所在路径
         * @param tag         上传任务的标识
         * @param params      上传参数
         * @param keyNameFile 文件的 form ...file 名
         * @param header      请求的header
         * @param futureIndex 在并发队列中获取的位置
         * @param ol          上传过程中的回调监听
         */
        public void addTask(String filePath, String tag,
                      Map<String, String> params, Map<String, File> keyNameFile, Map<String, String> header,
                      int futureIndex, UploadListener... ol) {
            // The varargs listeners are passed on as an array, together with the queue position
            // futureIndex.
            uploader.addTask(filePath, tag, params, keyNameFile, header, futureIndex, ol);
        }


        /**
         * @param tag 暂停指定tag的 上传任务
         */
        public void pause(String tag) {
            UploadManager.pause(tag);
        }

        /**
         * @param tag 重新指定tag的 上传任务
         */
        public void restart(String tag) {
            UploadManager.restart(tag);
        }

        /**
         * @param tag 根据tag判断 是否处于该任务
         */
        public boolean isUploading(String tag) {
            return UploadManager.isUploading(tag);
        }

        /**
         * @param tag 添加再次上传的回调监听
         */
        public void addListener(String tag, UploadListener fu) {
            UploadManager.addListener(tag, fu);
        }

        /**
         * @param tag 移除再次上传的回调监听
         */
        public void removeListener(String tag, UploadListener fu) {
            UploadManager.removeListener(tag, fu);
        }

        /**
         * 移除所有的上传回调监听
         */
        public void removeAllListeners() {
            UploadManager.removeAllListeners();
        }

    }
}
