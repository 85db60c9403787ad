/*
 * Downloads audio tracks one at a time on the IntentService worker thread. Each track is written
 * to a uniquely named file in the app's download folder on external storage, while a progress
 * notification is updated and progress is broadcast. onStartCommand first handles every intent on
 * the main thread: it records cancels in stopList, adds requested tracks to inQueueDownload and
 * answers status requests. onHandleIntent then decides whether to call downloadFile, whose read
 * loop polls stopList so that a cancel can stop a running download. Finished tracks are saved
 * through TrackDal, and queue changes reach listeners as broadcasts that carry the whole queue.
 */
package com.evdarix.discodangdut.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evdarix.discodangdut.DownloadProgressActivity;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.business.Ultils;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.dals.TrackDal;
import com.evdarix.discodangdut.models.DataMp3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

public class AudioDownloaderService extends IntentService {
    /**
     * Path of the file being written by the current attempt. It is reset to null before each
     * attempt, so a failure before the file is named cannot delete an earlier download.
     */
    String filePath;
    /**
     * Track most recently taken up by onHandleIntent; onStartCommand reads it to name the track in
     * status broadcasts.
     */
    DataMp3 currentTrack;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * Tracks that were cancelled or are already downloaded. The main thread (onStartCommand) and
     * the worker both use this list, so it is changed under this object's lock.
     */
    private ArrayList<DataMp3> stopList = new ArrayList<>();
    /**
     * Tracks waiting or downloading, matched by download path; listeners receive this list under
     * constants.TRACKS_KEY.
     */
    private ArrayList<DataMp3> inQueueDownload = new ArrayList<>();

    public final static String BROADCAST_ACTION = "com.bk.lrandom.multilpodcast.audiodownloaderService";
    public static final String PERCENT_KEY = "PERCENT_KEY";
    public static final String CURRENT_ID = "COMPLETE_ID";
    public static final String DOWNLOAD_STATE = "ERROR_DOWNLOAD";
    public static final String DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String STOP_ID_KEY = "STOP_ID_KEY";
    Intent broadcastIntent;
    /**
     * Percent of the current file written so far. It is kept in a field so that onStartCommand can
     * report it to a status request.
     */
    int downloadPercent = 0;


    /**
     * Values sent under DOWNLOAD_STATE. FILE_NOT_FOUND_CODE is sent for any exception during a
     * download, not only when the folder is missing.
     */
    public static final int OK_CODE = 0, NO_NETWORK_CODE = 1, FILE_NOT_FOUND_CODE = 2; // lỗi không lưu file downloads
    public static final int CANCEL_DOWNLOAD_CODE = 3; // huỷ download
    /**
     * Every download shares this one id, so each new download replaces the previous progress
     * notification.
     */
    public static final int NOTIFICATION_ID = 150;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public AudioDownloaderService(String name) {
        super(name);
    }

    /**
     * No-argument constructor that the system uses when it creates the service; the worker thread
     * gets an empty name.
     */
    public AudioDownloaderService() {
        super("");
    }

    private void downloadFile(DataMp3 data) {
        // With no connection the request is dropped silently: nothing is broadcast and the track
        // stays in inQueueDownload.
        if (!Ultils.isConnectingToInternet(AudioDownloaderService.this)) return;
        //notif for download
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        broadcastIntent = new Intent(AudioDownloaderService.this, DownloadProgressActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(AudioDownloaderService.this, 0, broadcastIntent, 0);
        notificationBuilder.setContentTitle(data.getTitle())
                .setContentText(getResources().getString(R.string.download_in_progress))
                .setSmallIcon(R.drawable.ic_download_light)
                .setContentIntent(pendingIntent);
        // The bar stays indeterminate until the first chunk arrives and a real percent is known.
        notificationBuilder.setProgress(0, 0, true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        filePath = null;
        try {
            int count;
            URL url = new URL(data.getDownloadPath());
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();
            // The folder must exist before FileOutputStream opens. A failure is turned into an
            // exception so that the catch block reports FILE_NOT_FOUND_CODE and cleans up.
            if (!Ultils.createDirOnSDCard(getResources().getString(R.string.download_folder)))
                throw new FileNotFoundException(getResources().getString(R.string.download_folder));
            // A second stream is opened from the URL; the connection above only supplies the
            // content length.
            inputStream = new BufferedInputStream(url.openStream(), 8192);
            // The random UUID prefix keeps two downloads that share a file name from overwriting
            // each other.
            filePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.download_folder) + "/" + UUID.randomUUID().toString() + Ultils.getFileName(url);
            outputStream = new FileOutputStream(filePath);

            byte buffer[] = new byte[1024];

            long total = 0;

            // stopList is checked before each chunk of up to 1024 bytes is written, so a cancel
            // takes effect within one chunk.
            while ((count = inputStream.read(buffer)) != -1) {
                // stop download audio
                if (findItemByDownloadPath(stopList, data.getDownloadPath()) >= 0) {
                    notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                    notificationManager.cancel(NOTIFICATION_ID);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // The removal happens under the lock because onStartCommand edits the same
                    // list from the main thread.
                    synchronized (this) { inQueueDownload.remove(data); }
                    sendUpdateUI();

                    broadcastIntent = new Intent(BROADCAST_ACTION);
                    broadcastIntent.putExtra(DOWNLOAD_STATE, CANCEL_DOWNLOAD_CODE);
                    broadcastIntent.putExtra(DOWNLOAD_PATH, data.getPath());
                    broadcastIntent.putExtra(PERCENT_KEY, 0);
                    sendBroadcast(broadcastIntent);

                    // remove the partially downloaded file
                    try {
                        File file = new File(filePath);
                        file.delete();
                    } catch (Exception er) {
                    }
                    return;
                }
                // The running total drives the percent. For example, 512000 of 1024000 bytes gives
                // 51200000/1024000 = 50. When the server sends no length (-1), the percent stays
                // 0.
                total += count;
                // publishing the progress....
                downloadPercent = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;
                outputStream.write(buffer, 0, count);

                notificationBuilder.setContentText(downloadPercent + " %");
                notificationBuilder.setProgress(100, downloadPercent, false);
                // A notification update and a broadcast go out for every chunk read.
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                broadcastIntent = new Intent(BROADCAST_ACTION);
                broadcastIntent.putExtra(DOWNLOAD_PATH, data.getPath());
                broadcastIntent.putExtra(PERCENT_KEY, downloadPercent);

                sendBroadcast(broadcastIntent);

            }
            // Reaching this point means read returned -1 and no cancel was seen.
            notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
            notificationManager.cancel(NOTIFICATION_ID);
            // close connection as download complete
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            synchronized (this) { inQueueDownload.remove(data); }
            broadcastIntent = new Intent(BROADCAST_ACTION);
            broadcastIntent.putExtra(DOWNLOAD_STATE, OK_CODE);
            broadcastIntent.putExtra(CURRENT_ID, data.getId());
            // The path is switched to the local file before saving, so the stored row points at
            // the downloaded copy.
            data.setPath(filePath);
            data.setDownloaded(TrackDal.FLAG_DOWNLOADED);
            updateDownloadState(data);
            sendBroadcast(broadcastIntent);

            // This is sent after the removal above, so listeners see the shortened queue.
            sendUpdateUI();

        } catch (Exception e) {
            // Any failure lands here, whether a bad URL, an I/O error or the folder check.
            // Listeners get FILE_NOT_FOUND_CODE and the track leaves the queue.
            Log.e("DOWNLOAD ERROR", "download error");
            notificationManager.cancel(NOTIFICATION_ID);
            broadcastIntent = new Intent(BROADCAST_ACTION);
            broadcastIntent.putExtra(DOWNLOAD_PATH, data.getPath());
            broadcastIntent.putExtra(DOWNLOAD_STATE, FILE_NOT_FOUND_CODE);
            synchronized (this) { inQueueDownload.remove(data); }
            sendBroadcast(broadcastIntent);
            // Closing is best effort, and any exception here is ignored.
            try {
                inputStream.close();
                outputStream.close();
            } catch (Exception er) {
            }
            try {
                File file = new File(filePath);
                file.delete();
            } catch (Exception er) {
            }
        }
    }

    // tìm kiếm path trong list
    private synchronized int findItemByDownloadPath(ArrayList<DataMp3> list, String path) {
        // Tracks match by download path, ignoring case, not by object identity. The index of the
        // first match is returned, or -1 when the list is empty or has no match.
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getDownloadPath().equalsIgnoreCase(path))
                return i;
        }
        return -1;
    }

    private synchronized void sendUpdateUI() {
        Intent broadcastIntent = new Intent(BROADCAST_ACTION);
        // The whole queue list goes out as an extra so that listeners can redraw it.
        broadcastIntent.putExtra(constants.TRACKS_KEY, inQueueDownload);
        sendBroadcast(broadcastIntent);
        Log.i("GET", "GETUPDATE");
    }

    /**
     * Inserts a row when no stored track has this download path, and otherwise updates the
     * existing row.
     */
    private void updateDownloadState(DataMp3 data) {

        TrackDal trackDal = new TrackDal(this);
        trackDal.getConnect();
        if (!trackDal.checkExistTrackByDownloadPath(data.getDownloadPath())) {
            trackDal.insertTrack(data);
        } else {
            trackDal.updateDownloadedByDownloadPath(data);
        }
        trackDal.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the worker after onStartCommand has handled the same intent; only intents
        // that carry INDEX_KEY start work.
        if (intent.hasExtra(constants.INDEX_KEY)) {
            currentTrack = (DataMp3) intent.getSerializableExtra(constants.INDEX_KEY);
            // A track that was cancelled after it was queued is skipped.
            if (findItemByDownloadPath(stopList, currentTrack.getDownloadPath()) >= 0) return;
            TrackDal trackDal = new TrackDal(this);
            trackDal.getConnect();
            // A track the store already marks downloaded, and not cancelled, is not fetched again.
            // Instead it goes onto stopList and leaves the queue.
            if (!trackDal.checkExisTrackByDownloadPathAndDownloadFlag(currentTrack.getDownloadPath(), TrackDal.FLAG_DOWNLOAD_CANCEL)
                    && trackDal.checkExisTrackByDownloadPathAndDownloadFlag(currentTrack.getDownloadPath(), TrackDal.FLAG_DOWNLOADED)) {
                synchronized (this) {
                    stopList.add(currentTrack);
                    inQueueDownload.remove(currentTrack);
                }
                trackDal.close();
                return;

            }
            trackDal.close();
            downloadFile(currentTrack);
        }
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // The cancel key is read only for the log line below.
        String keyCancel = intent.getExtras().getString(STOP_ID_KEY);

        // A cancel needs both extras. The track goes onto stopList, which the running download
        // loop polls, and leaves the queue at once.
        if (intent.hasExtra(STOP_ID_KEY) && intent.hasExtra(constants.TRACKS_KEY)) {
            Log.i("CANCEL", "" + keyCancel);
            DataMp3 cancelledTrack = (DataMp3) intent.getSerializableExtra(constants.TRACKS_KEY);
            stopList.add(cancelledTrack);
            int position = findItemByDownloadPath(inQueueDownload, cancelledTrack.getDownloadPath());
            if (position >= 0) inQueueDownload.remove(position);
            sendUpdateUI();
        }

        if (intent.hasExtra(constants.INDEX_KEY)) {

            DataMp3 currentTrack = (DataMp3) intent.getSerializableExtra(constants.INDEX_KEY);
            // Queuing a track again clears any earlier cancel so that onHandleIntent will download
            // it. A download path already in the queue is not added twice.
            int stopped = findItemByDownloadPath(stopList, currentTrack.getDownloadPath());
            if (stopped >= 0) stopList.remove(stopped);
            if (findItemByDownloadPath(inQueueDownload, currentTrack.getDownloadPath()) < 0) {
                inQueueDownload.add(currentTrack);
            }
        }


        // Any intent with TRACKS_KEY, a cancel included, is answered with the path and percent of
        // the current download. The path comes from the currentTrack field, because the local
        // variable above is out of scope here.
        if (intent.hasExtra(constants.TRACKS_KEY)) {
            // the progress broadcast replaces the intent handed on to the superclass
            intent = new Intent(BROADCAST_ACTION);
            intent.putExtra(DOWNLOAD_PATH, currentTrack == null ? null : currentTrack.getPath());
            intent.putExtra(PERCENT_KEY, downloadPercent);
            sendBroadcast(intent);
            sendUpdateUI();
        }


        // The intent passed on is queued for onHandleIntent. When it was replaced above, it
        // carries no INDEX_KEY, so no download starts from it.
        return super.onStartCommand(intent, flags, startId);
    }
}
