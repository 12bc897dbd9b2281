/*
 * Starts app-wide services once the application object exists. A background thread sets up chat,
 * the video cache, message sync and web apps, pauses downloads left mid-flight, and removes
 * leftover temp files. Meanwhile the calling thread starts a chat login. The ready and pending
 * flags are plain fields for callers to set and read; nothing in this class changes them.
 */
package com.elnoren.mobile.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.elnoren.mobile.chat.manager.ChatManager2;
import com.elnoren.mobile.chat.manager.ChatMessageSync;
import com.elnoren.mobile.chat.manager.ChatSetup;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.download.DownloadTaskManager;
import com.elnoren.mobile.webapp.WebAppManager;
import com.elnoren.util.AppConstants;
import com.elnoren.video.config.VideoCacheConfig;
import com.elnoren.video.database.VideoDbManager;
import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.List;

public class AppInitializer {

	private static AppInitializer instance;

	private AppInitializer() { }

	public static AppInitializer getInstance() {
		if (instance == null) {
			synchronized (AppInitializer.class) {
				if (instance == null) {
					instance = new AppInitializer();
				}
			}
		}
		return instance;
	}

	private boolean ready;
	private boolean pending;

	public boolean getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean getPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void init(final Application application) {
		startBackgroundInit(application);
		// Login runs right after the thread is started, not after it finishes, so it may overlap
		// the background setup.
		ChatManager2.getInstance(application).login((EMCallBack) null, true);
	}

	private void startBackgroundInit(final Application application) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The steps run in this fixed order on one thread. Nothing here catches
				// exceptions, so a throw in any step skips every step after it.
				ChatManager2.getInstance(application);
				VideoCacheConfig.init(application);
				ChatSetup.init(application);
				ChatMessageSync.getInstance().start();
				resumeDownloads(application);
				WebAppManager.init(application);
				deleteTempFile();
				cleanTempFiles(application);
			}
		}).start();
	}

	private void resumeDownloads(Context context) {
		DownloadTaskManager manager = DownloadTaskManager.getInstance(context);
		List<DownloadTask> tasks = manager.getTasks();
		for (DownloadTask task : tasks) {
			// A task still marked DOWNLOADING or INITIALIZE, for example one whose process ended
			// mid-download, is set to PAUSE and saved through the manager.
			if (task.getDownloadState() == DownloadState.DOWNLOADING || task.getDownloadState() == DownloadState.INITIALIZE) {
				task.setDownloadState(DownloadState.PAUSE);
				manager.updateTask(task);
			}
		}
	}

	/**
	 * 删除临时文件
	 */
	private void deleteTempFile() {
		File file = new File(Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除共享视频临时文件
	 */
	private VideoDbManager videoDatabase;
	/**
	 * Every regular file directly inside VIDEO_ROOT_DIR/temp is deleted from disk, and its
	 * VideoDbManager record is removed first. Subfolders are left in place.
	 */
	private void cleanTempFiles(Application application) {
		videoDatabase = VideoDbManager.getInstance(application);
		File tempVideoRootDir = new File(AppConstants.VIDEO_ROOT_DIR.getAbsolutePath() + "/temp");
		if (tempVideoRootDir.exists() && tempVideoRootDir.isDirectory()) {
			File[] files = tempVideoRootDir.listFiles();
			if (files != null && files.length > 0) {
				for (File filek : files) {
					if (filek.isFile() && filek.exists()) {
						// For "abc.mp4" the id is "abc"; a name without a dot is the id itself.
						int dot = filek.getName().lastIndexOf(".");
						String videoId = dot < 0 ? filek.getName() : filek.getName().substring(0, dot);
						videoDatabase.deleteVideo(videoId);
						filek.delete();
					}
				}
			}
		}
	}
}
