package com.lormeno.twintv.data2.handlers;

import android.text.TextUtils;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.notification.NotificationManager2;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadAndExtractTask extends BackgroundTask {
    
    final GuideCompilerHandler owner;
    /**
     * Chunk name taken from the second parameter; it is the key of this task's entry in
     * loadedEvents and may be null for overwrite-only runs.
     */
    String eventName = null;

    DownloadAndExtractTask(GuideCompilerHandler handler) {
        owner = handler;
    }

    @Override
    public final BackgroundTask execute(final Object... params) {
        // Routes generic calls to the String overload so the loading state is recorded before the
        // task is queued.
        return execute((String[]) params);
    }

    @Override
    protected final Object doInBackground(final Object... strings) {
        return download((String[]) strings);
    }

    @Override
    protected final void onPostExecute(final Object resultObject) {
        final String result = (String) resultObject;
        synchronized (owner.loadedEvents) {
            
            // A non-empty result other than the overwrite marker is the chunk name returned by
            // download, so that chunk is marked loaded.
            if (result != null && result.length() > 0 && !result.equals("overwrite")) {
                owner.loadedEvents.put(eventName, "loaded");
                // Example: "epg_id42" splits into "epg" and "id42"; the second part contains "id",
                // so substring(2) yields "42" for parseNotification. Names without such a part
                // fall back to a plain EPG load request.
                if (TextUtils.split(result, "_").length > 1 && TextUtils.split(result, "_")[1].contains("id")) {
                    final String id = TextUtils.split(result, "_")[1].substring(2);
                    
                    NotificationManager2.getInstance().post(GuideCompilerHandler.parseNotification(id));
                }
                else {
                    NotificationManager2.getInstance().post(owner.epgLoadRequest);
                }
            }
            else if (result != null && result.length() > 0 && result.equals("overwrite")) {
                NotificationManager2.getInstance().post(owner.epgLoadRequest);
            }
            else if (result == null) {
                // temporary failed status set to failed_{currentTimeInMilis}
                owner.loadedEvents.put(eventName, "failed_" + System.currentTimeMillis());
            }
            NotificationManager2.getInstance().post(owner.epgLoadRequest);
        }
        new StringBuilder("GuideCompilerHandler.loadEventDataSync: ").append(eventName).append(" was ").append(owner.loadedEvents.get(eventName));
        // Persists the map after every run, whatever the result, outside the lock.
        owner.saveLoadedState();
    }

    /**
     * Expects at least three elements, with index 1 as the chunk name; the entry is set to
     * "loading" before the background work is queued, so it exists before download can finish.
     */
    public final BackgroundTask execute(final String... strings) {
        eventName = strings[1];

        new StringBuilder(">GuideCompilerHandler.DownloadAndExtractFileAsync ").append(eventName);

        synchronized (owner.loadedEvents) {
            if (eventName != null) {
                owner.loadedEvents.put(eventName, "loading");
            }
        }
        return super.execute(strings);
    }

    @Override
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        // Removes the entry so a cancelled chunk is neither loading nor loaded in the owner's map.
        synchronized (owner.loadedEvents) {
            if (eventName != null) {
                owner.loadedEvents.remove(eventName);
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Downloads and unzips the given file and imports it into the EPG database.
     *
     * @return the imported file name, the given overwrite marker or "" on success, null on failure
     */
    private String download(final String... aurl) {
        InputStream input = null;
        OutputStream output = null;

        int count;
        // Downloads land in the current activity's cache folder as <name>.zip and are unzipped
        // into a folder named <name> beside it.
        final String path = AndroidUtility.getCurrentActivity().getCacheDir().getAbsolutePath();
        // Last sync time of the profile; zero skips the shift in SHIFT mode and is passed to
        // importEpgFrom unchanged otherwise.
        final long lastsync = SessionData.getInstance().getProfile().getLastSync();

        String overwrite = aurl[2];
        boolean preparedDB = false;
        try {
            // A null URL skips the network step and runs only the database part, as the
            // overwrite-only run from EpgDataRefreshTask does.
            if (aurl[0] != null) {
                final URL url = new URL(aurl[0]);
                final HttpURLConnection connexion = (HttpURLConnection) url.openConnection();
                // Ten-second connect timeout; a failure throws and the method returns null.
                connexion.setConnectTimeout(10000);
                connexion.connect();
                connexion.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream((new StringBuilder(path)).append("/").append(aurl[1]).append(".zip").toString());
                final byte data[] = new byte[1024];

                // Copies in 1024-byte blocks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                NetworkUtils.unzip((new StringBuilder(path)).append("/").append(aurl[1]).append(".zip").toString(), (new StringBuilder(path)).append("/").append(aurl[1]).toString());

            }

            EpgDatabaseHelper db = EpgDatabaseHelper.getInstance(AndroidUtility.getAppContext().getApplicationContext(), owner.sourceName);

            // A stale database forces a full rebuild: loaded chunk state is cleared, the result
            // becomes the overwrite marker and the database is marked fresh so the next run does
            // not repeat this.
            if (db.isEpgStale()) {
                owner.clearEpgDataLoaded();
                overwrite = "overwrite";
                db.markFresh();
            }
            // import new content
            switch (GuideCompilerHandler.providerMode) {
                // Copies the extracted database wholesale and moves its start to the last sync
                // time; counts as prepared even without a chunk name.
                case GuideState.SHIFT:
                    if (aurl[1] != null) {
                        db.copyDatabaseFrom((new StringBuilder(path)).append("/").append(aurl[1]).toString());
                        if (lastsync != 0) {
                            db.shiftEpgStart(lastsync);
                        }
                    }
                    preparedDB = true;
                    break;
                case GuideState.APPEND:
                case GuideState.REPLACE:
                case GuideState.RELOAD:
                    // Overwrite drops and rebuilds the EPG table before importing; with no chunk
                    // name there is nothing to import and the step counts as done.
                    if ("overwrite".equals(overwrite)) {
                        db.dropEpgTable();
                        owner.rebuildDatabase();
                    }
                    preparedDB = aurl[1] != null ? db.importEpgFrom((new StringBuilder(path)).append("/").append(aurl[1]).toString(), lastsync) : true;
                    break;
                // Any other mode leaves preparedDB false, so the run reports failure.
                default:
                    break;
            }
            if (!preparedDB) {
                return null;
            }
            // Result priority: the chunk name, else the overwrite marker, else an empty string for
            // a null or empty marker.
            if (aurl[1] != null) {
                overwrite = aurl[1];
            }
            else if (overwrite == null || overwrite.length() <= 0) {
                overwrite = "";
            }
            return overwrite;
        }
        catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        finally {
            // Closes streams left open when an exception interrupts the copy; close errors are
            // ignored.
            try {

                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException ignored) {
            }
        }
    }

}
