/*
 * Worker thread that fetches one byte range of a URL with an HTTP Range request and writes it at
 * the matching offset of a shared file. The owning task polls getDownloadedBytes and isFinished
 * from another thread, so both fields are volatile. On any exception the thread cancels its task
 * through Cancellable and leaves finished false.
 */
package com.eltatro.diandeows.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import com.eltatro.diandeows.download.Cancellable;

public final class DownloadThread extends Thread {
    private URL url;
    private File file;
    /**
     * Next file offset to write; it starts at startPosition and passes endPosition once the range
     * is full.
     */
    private int currentPosition;
    private int startPosition;
    /**
     * Inclusive last byte of the range, in the same form as the HTTP Range header.
     */
    private int endPosition;
    private volatile boolean finished = false;
    private volatile int downloadedBytes = 0;
    private HttpHelper connector;
    private Cancellable cancellable;

    public DownloadThread(URL url, File file, int startPosition, int endPosition, Cancellable cancellable) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.currentPosition = startPosition;
        this.endPosition = endPosition;
        this.cancellable = cancellable;
        connector = new HttpHelper();
    }

    /**
     * 下载是否完成
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * 已经下载的内容大小
     */
    public final int getDownloadedBytes() {
        return downloadedBytes;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        BufferedInputStream inputStream = null;
        byte[] buf = new byte[1024];
        try {
            connection = connector.openConnection(url.toString());
            // 设置获取实体数据的范围，必须设置
            connection.setRequestProperty("Range", new StringBuilder("bytes=").append(startPosition).append("-").append(endPosition).toString());

            connection.connect();
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(startPosition);

            inputStream = new BufferedInputStream(connection.getInputStream());
            // The loop ends when the range is filled or when the server closes the stream early;
            // either way finished is then set.
            while (currentPosition <= endPosition) {
                int len = inputStream.read(buf, 0, buf.length);
                if (len == -1) {
                    break;
                }
                randomAccessFile.write(buf, 0, len);
                currentPosition = currentPosition + len;
                if (currentPosition > endPosition) {
                    // Only bytes inside the range are counted. With start 0, end 1023 and a
                    // 1024-byte read, currentPosition becomes 1024, so 1024 - (1024 - 1023) + 1 =
                    // 1024 bytes are added.
                    downloadedBytes += len - (currentPosition - endPosition) + 1;
                } else {
                    downloadedBytes += len;
                }
            }
            finished = true;
        } catch (Exception e) {
            cancellable.cancel();
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }
    }


}
