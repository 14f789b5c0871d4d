/*
 * Started service that gives each start a DownloadTask, which saves the url extra as
 * <filename>.apk in the app's external files directory. Tasks live in a synchronized Vector and
 * report back through DownloadCallback. When the last one finishes, the service stops itself;
 * errors appear as long toasts.
 */
package com.eltatro.diandeows.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.eltatro.diandeows.download.DownloadCallback;
import com.eltatro.diandeows.download.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * 下载服务：每次启动（extras url、filename）由一个 DownloadTask 下载，全部完成后停止
 */
public final class DownloadService extends Service implements DownloadCallback {
	private final List<DownloadTask> tasks = new Vector<DownloadTask>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File file = new File(getExternalFilesDir(null), intent.getStringExtra("filename") + ".apk");
		DownloadTask task = new DownloadTask(this, file.getPath(), startId, this);
		tasks.add(task);
		task.execute((Object[]) new String[] { intent.getStringExtra("url") });
		// Not sticky: after the process is killed, the system does not restart the service for
		// these starts.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskFinished(DownloadTask task) {
		tasks.remove(task);
		// While any other task is still in the list, the service keeps running.
		if (tasks.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public void onError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
