/*
 * AsyncTask that downloads a file to savePath and then opens it for installation as an Android
 * package. In the background it reads the content length, pre-sizes the file, starts
 * DownloadThreads over equal byte ranges and polls them once a second to update an ongoing
 * notification. onPreExecute must run first because it obtains the NotificationManager that the
 * download uses. At the end the notification is removed and the callback's onTaskFinished is
 * called, from the finally block when not cancelled and otherwise from onCancelled. If not
 * cancelled, onPostExecute then starts the installer on success or reports onError on failure.
 */
package com.eltatro.diandeows.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.eltatro.diandeows.net.DownloadThread;
import com.eltatro.diandeows.net.HttpHelper;
import com.eltatro.diandeows.util.ResourceUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk并安装的Task
 */
public final class DownloadTask extends AsyncTask {
    private Notification notification;
    private RemoteViews remoteViews;
    private DownloadCallback callback;
    /**
     * Total byte count from the server's Content-Length; it sets both the file size and the thread
     * ranges.
     */
    private int fileLength;
    /**
     * Sum of all threads' counts, recomputed from zero on each poll.
     */
    private int downloadedSoFar;
    /**
     * Each poll sets this to true, and any thread that is not yet finished sets it back to false.
     */
    private boolean allDone;
    private NotificationManager notificationManager;
    private Context context;
    private RandomAccessFile file;
    /**
     * Id used to post, update and remove the progress notification.
     */
    private int notificationId;
    private String savePath;
    private int threadCount;
    /**
     * Bytes per thread, rounded up so that the ranges together cover the whole file.
     */
    private int chunkSize;
    private HttpHelper httpHelper;

    public DownloadTask(Context context, String savePath, int notificationId, DownloadCallback callback) {
        fileLength = 0;
        downloadedSoFar = 0;
        threadCount = 3;
            this.savePath = savePath;
            this.context = context;
            // This later assignment overrides the 3 above, so a download runs on one thread that
            // covers the whole file.
            threadCount = 1;
            this.notificationId = notificationId;
            this.callback = callback;
            httpHelper = new HttpHelper();
    }

    /**
     * Returns true only when every range thread has finished. A null connection or a non-200
     * status returns false before any thread starts, and any exception cancels the task and yields
     * false.
     */
    private Boolean download(String... params) {
        Boolean success;
        HttpURLConnection connection = null;
        DownloadThread downloadThreads[] = new DownloadThread[threadCount];
        try {
            connection = httpHelper.openConnection(params[0]);
            if (connection == null) {
                return false;
            }
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            // This first connection is only used to learn the length; it is closed before the
            // range threads open their own.
            fileLength = connection.getContentLength();
            connection.disconnect();
            // Ceiling division: 10 bytes over 3 threads gives 4, so the ranges are 0-3, 4-7 and
            // 8-11. With one thread the single range is 0 to fileLength-1.
            chunkSize = (fileLength % threadCount == 0) ? (fileLength / threadCount) : ((fileLength / threadCount) + 1);
            File localFile = new File(savePath);
            file = new RandomAccessFile(localFile, "rwd");
            // Pre-sizing lets each thread seek to its own offset and write without waiting for
            // earlier ranges; the handle is closed because each thread opens the file itself.
            file.setLength(fileLength);
            file.close();
            allDone = false;
            for (int i = 0; i < threadCount; i++) {
                // Each thread gets a TaskCanceller, so a failure in any range cancels this whole
                // task.
                DownloadThread downloadThread = new DownloadThread(new URL(params[0]), localFile, (chunkSize * i), (((i + 1) * chunkSize) - 1), new TaskCanceller(this));
                downloadThread.setName(new StringBuilder("Thread").append(i).toString());
                downloadThread.start();
                downloadThreads[i] = downloadThread;
            }
            notification = new Notification();
            notification.icon = ResourceUtil.getResourceId(context, "drawable", "ows_icon");
            notification.tickerText = context.getResources().getString(ResourceUtil.getResourceId(context, "string", "ows_notification_tickertext"));
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_ONGOING_EVENT; //设置为一经点击后不清除
            notification.flags |= Notification.FLAG_NO_CLEAR; //用户不可清除
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_LIGHTS;// 使用默认的灯光
            notification.ledARGB = 0xff0000ff;//自定义灯光颜色，此处定义为蓝色
            notification.ledOnMS = 5000;//自定义灯光时间，此处定义为5秒
            remoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getResourceId(context, "layout", "ows_notification_downloadview"));
            remoteViews.setImageViewResource(ResourceUtil.getResourceId(context, "id", "ows_image_notification"), ResourceUtil.getResourceId(context, "drawable", "ows_icon"));
            remoteViews.setProgressBar(ResourceUtil.getResourceId(context, "id", "ows_pb_notification"), 100, 0, false);
            remoteViews.setTextViewText(
                    ResourceUtil.getResourceId(context, "id", "ows_tv_notification"),
                    new StringBuilder()
                            .append(context.getResources().getString(
                                    ResourceUtil.getResourceId(context, "string", "ows_notification_download_text"))).append(0)
                            .append("%").toString());

            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
            // notificationManager is set in onPreExecute, so this line depends on that step having
            // run.
            notificationManager.notify(notificationId, notification);
            // If a thread fails, it calls cancel(true), which interrupts this thread; Thread.sleep
            // then throws and control goes to the catch block instead of looping forever on an
            // unfinished thread.
            while (!allDone) {
                downloadedSoFar = 0;
                allDone = true;
                for (int i = 0; i < downloadThreads.length; i++) {
                    downloadedSoFar = (downloadedSoFar + downloadThreads[i].getDownloadedBytes());
                    if (!downloadThreads[i].isFinished())
                        allDone = false;
                }
                // Percentage of bytes received; for example, 512 of 2048 bytes gives 25.
                updateProgress(new Integer[] { Double.valueOf((downloadedSoFar * 1d / fileLength) * 100).intValue() });
                Thread.sleep(1000);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            // After cancelling, isCancelled is true, so the finally block skips the callback and
            // leaves it to onCancelled.
            cancel(true);
            success = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The notification is removed in every case, including success, before the installer
            // opens.
            cancelNotification(notificationId);
            if (!isCancelled()) {
                callback.onTaskFinished(this); // 已取消时由 onCancelled 通知
            }
        }
        return success;
    }

    private void cancelNotification(int id) {
        if (notificationManager != null)
            notificationManager.cancel(id);
    }

    /**
     * Called directly from the polling loop rather than through publishProgress; at exactly 100 it
     * shows the done text instead of a percentage.
     */
    private void updateProgress(Integer... values) {
        notification.contentView = remoteViews;
        remoteViews.setProgressBar(ResourceUtil.getResourceId(context, "id", "ows_pb_notification"), 100, values[0], false);
        String content = "";
        if(values[0] == 100)
        	content = context.getResources()
                    .getString(ResourceUtil.getResourceId(context, "string", "ows_notification_download_done"));
        else
        	content = new StringBuilder()
                    .append(context.getResources().getString(
                            ResourceUtil.getResourceId(context, "string", "ows_notification_progress_text"))).append(values[0])
                    .append("%").toString();
        remoteViews.setTextViewText(ResourceUtil.getResourceId(context, "id", "ows_tv_notification"), content);
        notificationManager.notify(notificationId, notification);
        super.onProgressUpdate(values);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return download((String[]) params);
    }

    /**
     * Tasks with the same save path are equal; since hashCode is the constant 30, hash collections
     * tell tasks apart only through this path comparison.
     */
    @Override
    public final boolean equals(Object obj) {
        return ((obj instanceof DownloadTask) && ((DownloadTask) obj).savePath.equals(savePath));
    }

    @Override
    public final int hashCode() {
        return 30;
    }

    /**
     * Runs instead of onPostExecute once the task is cancelled; it removes the notification and
     * tells the callback the task ended.
     */
    @Override
    protected final void onCancelled() {
        cancelNotification(notificationId);
        callback.onTaskFinished(this);
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean flag = (Boolean) result;
        // A null result is ignored. True opens the saved file with the package-archive type in a
        // new task, and false reports the file-not-found string through onError.
        if (result != null) {
            if (flag) {
                try {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                callback.onError(context.getResources().getString(
                        ResourceUtil.getResourceId(context, "string", "ows_net_file_not_find")));
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // This is fetched on the UI thread before doInBackground; download, updateProgress and
        // cancelNotification all rely on it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }

}
