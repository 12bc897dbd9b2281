/*
 * Keeps a downloadable copy of the HTML editor under files/htmlEditor and chooses between it and
 * the bundled asset pages. checkUpdate asks the update service for the latest package and calls
 * downloadUpdate when editor.html is missing or the saved version is lower. When the download
 * completes, installUpdate unzips the package into a temporary folder, checks every file listed in
 * md5.txt, and only then replaces the editor folder and saves the new version in preferences.
 * getEditorUrl and getPreviewUrl read that saved version to decide which copy the web view loads.
 */
package com.elnoren.mobile.editor.manager;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.editor.bean.EditorUpdateResponse;
import com.elnoren.mobile.util.FileUtils;
import com.elnoren.mobile.util.PrefUtil;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.study.api.Data;
import com.elnoren.mobile.study.api.EditorUpdateApi;
import com.elnoren.network.ApiResponse;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.util.Md5Utils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

@NBSInstrumented
public class EditorUpdateManager extends BaseManager {
    private Handler mainHandler;
    private static EditorUpdateManager instance;

    /**
     * Preference key for the installed package version, which reads as 0 when nothing has been
     * installed.
     */
    private final static String VERSION_KEY = "SP_CUR_HTML_EDITOR_VERSION";

    //下载的版本需大于此值，才使用本地资源
    private final static int MIN_VERSION = 17;

    private File editorDir;

    protected EditorUpdateManager(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
        editorDir = new File(context.getFilesDir(), "htmlEditor");
    }

    public static EditorUpdateManager getInstance(Context context) {
        if(instance == null) {
            instance = new EditorUpdateManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Posts checkUpdate to the main thread after delayMs milliseconds.
     */
    public void checkUpdateDelayed(long delayMs) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, delayMs);
    }

    public void checkUpdate() {
        EditorUpdateApi api = RetrofitFactory.createInterceptedBuilder()
                .baseUrl("https://editor-update.example/")
                .create(EditorUpdateApi.class);
        // observeForever delivers the result without any lifecycle owner.
        api.getEditorUpdate().observeForever(new Observer<ApiResponse<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Data<EditorUpdateResponse>> response) {
                if(response.isSuccess()) {
                    EditorUpdateResponse data = response.data.getData();
                    if(data == null) {
                        return;
                    }

                    //资源缺失，需要下载
                    File indexFile = new File(editorDir, "/editor.html");
                    boolean hasResource = indexFile.isFile();

                    int version = getCurrentVersion();
                    // A missing editor.html forces a download even when the versions match; for
                    // example, saved version 20 and server version 20 with the folder deleted
                    // still downloads.
                    if(!hasResource || version < data.getVersion()) {
                        //下载升级包
                        downloadUpdate(data);
                    }
                }
            }
        });
    }

    public void downloadUpdate(EditorUpdateResponse updateResponse) {
        String downUrl = updateResponse.getDownloadUrl();
        // Every download goes to the same temp/tempEditor.zip path under a new random task id.
        final DownloadTask task = new DownloadTask(UUID.randomUUID().toString(), downUrl,
                new File(context.getFilesDir(), "temp").getPath(),
                "tempEditor.zip",
                null, null, 0);
        DownloadManager.getInstance(context).addTask(task, new DownloadListener() {
            @Override
            public void onStart(String id) {

            }

            @Override
            public void onPause(String id) {

            }

            @Override
            public void onProgress(long currentSize, long totalSize, int percent, String speed) {

            }

            @Override
            public void onComplete(String path, String id) {
                // Only this task's completion triggers an install. Start, pause, progress, cancel
                // and error events are not acted on, so a failed download leaves the current
                // editor in place.
                if(TextUtils.equals(id, task.getId())) {
                    installUpdate(new File(path), updateResponse);
                }
            }

            @Override
            public void onCancel(String id) {

            }

            @Override
            public void onError(String id) {

            }
        });
        DownloadManager.getInstance(context).start(task);
    }

    /**
     * 解压zip，校验md5，成功后存放到目录下
     */
    private void installUpdate(File zipFile,  EditorUpdateResponse updateResponse) {
        if(zipFile == null || !zipFile.isFile()) {
            return;
        }

        try {
            // Unpacks into files/temp_htmlEditor, which is cleared first so leftovers from an
            // earlier attempt cannot pass verification.
            File tempDir = new File(context.getFilesDir(), "temp_" + editorDir.getName());
            FileUtils.delete(tempDir);
            tempDir.mkdirs();
            String outFolder = tempDir.getPath();
            if(!outFolder.endsWith(File.separator)) {
                outFolder += File.separator;
            }
            ZipUtils.unzip(zipFile, outFolder);

            // On a failed check, the editor folder and saved version stay unchanged. The unpacked
            // files stay in the temporary folder until the next install clears it.
            if(!verifyMd5(tempDir)) {
                //校验失败
                Log.d("EditorUpdateManager", "md5验证失败！");
                return;
            }

            //校验成功
            Log.d("EditorUpdateManager", "md5验证成功！");
            // The old folder is deleted before the rename, and the version is saved only after the
            // new files are in place.
            FileUtils.delete(editorDir);
            tempDir.renameTo(editorDir);

            saveVersion(updateResponse.getVersion());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean verifyMd5(File baseDir) {
        // md5.txt must hold a JSON object mapping each relative path to its MD5. Its lines are
        // joined without separators before parsing.
        File md5Config = new File(baseDir, "md5.txt");
        if(!md5Config.isFile()) {
            return false;
        }

        try {
            FileReader fileReader = new FileReader(md5Config);
            BufferedReader reader = new BufferedReader(fileReader);
            String str;
            StringBuilder builder = new StringBuilder();
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            String config = builder.toString();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(config);

            //遍历键值对
            Iterator keyValuePairs = jsonObject.keys();
            // Every listed file must exist and match its MD5. Files not listed are not checked, an
            // empty object passes, and any read or parse exception returns false.
            while(keyValuePairs.hasNext()){
                String relativePath = (String) keyValuePairs.next();
                String md5 = jsonObject.getString(relativePath);
                File file = new File(baseDir, relativePath);
                if(!file.isFile()) {
                    //文件未找到
                    return false;
                }

                String realMd5 = Md5Utils.md5(file);
                if(!TextUtils.equals(md5, realMd5)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private int getCurrentVersion() {
        // Reads the version saved by saveVersion, or 0 when none was saved.
        int version = PrefUtil.getInt(context, VERSION_KEY, 0);
        return version;
    }

    private void saveVersion(int version) {
        PrefUtil.putInt(context, VERSION_KEY, version);
    }

    public File getEditorDir() {
        return editorDir;
    }

    public String getEditorUrl() {
        // The downloaded page is used only when the saved version is strictly above MIN_VERSION
        // and the file exists: version 17 loads the asset, 18 loads the downloaded editor.html.
        // checkUpdate still installs a package of 17 or lower, but it is never loaded.
        if(MIN_VERSION < getCurrentVersion() && editorDir != null && editorDir.exists()) {
            File indexFile = new File(editorDir, "/editor.html");
            if(indexFile.isFile()) {
                return Uri.fromFile(indexFile).toString();
            }
        }

        return "file:///android_asset/editor/editor.html";
    }

    public String getPreviewUrl() {
        // Same rule as getEditorUrl, applied to preview.html.
        if(MIN_VERSION < getCurrentVersion() && editorDir != null && editorDir.exists()) {
            File indexFile = new File(editorDir, "/preview.html");
            if(indexFile.isFile()) {
                return Uri.fromFile(indexFile).toString();
            }
        }

        return "file:///android_asset/editor/preview.html";
    }
}
