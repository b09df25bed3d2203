package cz.dorvezo.libsoftphone.filestorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves recordings from where they were kept before scoped storage (a folder named after the app in the shared
 * external storage) into the recording directory, in the background through WorkManager. While the app can still
 * read that folder it migrates it by itself; once it can't, the user has to pick the recordings (a document tree)
 * and they are migrated from there. Each migration is done once.
 */
public class FilesMigration {
    private static final Log LOG = new Log(FilesMigration.class);
    private static final String TAG = "files-migration";
    /**
     * Each work name is also its unique work name, the name of its list file and its done flag in
     * the preferences.
     */
    private static final String LEGACY_WORK = "legacy-files-migration";
    private static final String EXTERNAL_WORK = "external-recordings-migration";
    private static final String PREFERENCES = "files_migration";
    static final String KEY_LIST = "list";
    static final String KEY_DONE = "done";
    static final String KEY_PROGRESS = "progress";

    public void migrateInternalLegacyFiles() {
        // The worker sets this flag only after every file was copied, so a migration with a failed
        // file runs again on the next call.
        if (getPreferences().getBoolean(LEGACY_WORK, false)) {
            return;
        }
        // A folder that is missing or that the app may no longer read is left to the user.
        File[] files = getLegacyRecordingDirectory().listFiles();
        if (files == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // Only the folder's own files move; subfolders are left.
            if (file.isFile()) {
                uris.add(Uri.fromFile(file));
            }
        }
        // KEEP: a call made while this migration is queued or running leaves that work as it is.
        enqueue(LEGACY_WORK, uris, ExistingWorkPolicy.KEEP);
    }

    /** Whether old recordings wait for the user to pick them, the app no longer being allowed to read them. */
    public boolean isUserPendingMigration() {
        File directory = getLegacyRecordingDirectory();
        // listFiles() gives null for a folder that exists but can't be read, which tells it apart
        // from a folder with no recordings.
        return directory.exists() && directory.listFiles() == null
                && !getPreferences().getBoolean(EXTERNAL_WORK, false);
    }

    /** Whether the named migration work (or with null any migration) is queued or running. */
    public boolean isMigrationInProgress(String workName) {
        WorkManager workManager = getWorkManager();
        try {
            // With null, every request is found by the tag that each migration carries.
            List<WorkInfo> workInfos = workName == null ? workManager.getWorkInfosByTag(TAG).get()
                    : workManager.getWorkInfosForUniqueWork(workName).get();
            for (WorkInfo workInfo : workInfos) {
                if (!workInfo.getState().isFinished()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            // A failed query is logged and counts as no migration in progress.
            LOG.error(ex.getMessage());
        }
        return false;
    }

    /** Migrates the recordings that the user picked; the listener hears the work's progress and its end. */
    public void migrateExternalRecordings(List<DocumentFile> files, FileStorageManager.MigrationListener listener) {
        List<Uri> uris = new ArrayList<>();
        for (DocumentFile file : files) {
            uris.add(file.getUri());
        }
        // REPLACE: a new pick cancels a migration of an earlier pick that is still queued or
        // running.
        OneTimeWorkRequest request = enqueue(EXTERNAL_WORK, uris, ExistingWorkPolicy.REPLACE);
        // Null when the list could not be written; the listener then hears nothing.
        if (request != null) {
            getWorkManager().getWorkInfoByIdLiveData(request.getId()).observe(listener.getLifecycleOwner(), listener);
        }
    }

    /**
     * The list of files goes to the worker in a file, as work data is limited to 10 KB; the worker marks the work
     * done in the preferences (under its name) when every file was migrated.
     */
    private OneTimeWorkRequest enqueue(String workName, List<Uri> uris, ExistingWorkPolicy policy) {
        // One list file per work name; a later enqueue of the same work overwrites it.
        File list = new File(new FilePathManager().getPrivateTempDirectory(), workName);
        FileUtil.makeParentDirs(list);
        try (Writer writer = new FileWriter(list)) {
            for (Uri uri : uris) {
                // One URI per line, as the worker reads them back.
                writer.write(uri + "\n");
            }
        } catch (IOException ex) {
            LOG.error(ex.getMessage());
            return null;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MigrationWorker.class)
                .setInputData(new Data.Builder().putString(KEY_LIST, list.getPath()).putString(KEY_DONE, workName).build())
                .addTag(TAG)
                .build();
        getWorkManager().enqueueUniqueWork(workName, policy, request);
        return request;
    }

    private static File getLegacyRecordingDirectory() {
        return new File(Environment.getExternalStorageDirectory(), new FilePathManager().getTargetFolder(1, 0));
    }

    private static SharedPreferences getPreferences() {
        return AndroidUtil.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** WorkManager, initialised here on first use: library manifests are not merged, so its own start-up is absent. */
    private static synchronized WorkManager getWorkManager() {
        // Synchronized so that two first callers can't both initialise WorkManager, which throws
        // when initialised twice.
        Context context = AndroidUtil.getApplicationContext();
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialized) {
            WorkManager.initialize(context, new Configuration.Builder().build());
            return WorkManager.getInstance(context);
        }
    }

    /** Copies the listed files into the recording directory, publishing the percentage done as "progress". */
    public static class MigrationWorker extends Worker {
        public MigrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            List<Uri> uris = new ArrayList<>();
            // A list file that can't be read fails the work.
            try (BufferedReader reader = new BufferedReader(new FileReader(getInputData().getString(KEY_LIST)))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    uris.add(Uri.parse(line));
                }
            } catch (IOException ex) {
                LOG.error(ex.getMessage());
                return Result.failure();
            }
            File directory = new File(new FilePathManager().getRecordingDirectory(false));
            boolean success = true;
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                // The legacy list holds file URIs; picked documents are read through their own
                // URIs.
                DocumentFile source = "file".equals(uri.getScheme()) ? DocumentFile.fromFile(new File(uri.getPath()))
                        : DocumentFile.fromSingleUri(getApplicationContext(), uri);
                // The copy keeps the source's name.
                File file = new File(directory, source.getName());
                FileUtil.makeParentDirs(file);
                // A failed file doesn't stop the others; it only keeps the work from being marked
                // done.
                if (!FileUtil.copy(uri, Uri.fromFile(file))) {
                    LOG.error("Recording %s not migrated", uri);
                    success = false;
                }
                // Counts every file handled, failed ones too: with 3 files it publishes 33, 66,
                // 100.
                setProgressAsync(new Data.Builder().putInt(KEY_PROGRESS, (i + 1) * 100 / uris.size()).build());
            }
            if (!success) {
                // The done flag stays unset, so the migration is offered or run again.
                return Result.failure();
            }
            getPreferences().edit().putBoolean(getInputData().getString(KEY_DONE), true).apply();
            return Result.success();
        }
    }
}
