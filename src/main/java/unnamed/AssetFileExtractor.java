/*
 * Copies the assets of one asset folder into a folder under the app's private files directory and
 * returns the paths of the copies. extractAssetFiles lists the folder, keeps names ending with the
 * given extension and passes each full asset path to extractAsset. extractAsset builds the target
 * file, reuses a readable file already at that place, and otherwise creates parent directories and
 * copies the asset stream through FileUtils. An asset whose copy fails is left out of the returned
 * list, and an IOException from listing the folder yields an empty list. Meant to run off the main
 * thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.zalratec.books.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@WorkerThread
public class AssetFileExtractor {

    private static final String TAG = "vc";

    public static List<String> extractAssetFiles(
            @NonNull final Context context,
            @NonNull final FileUtils fileUtils,
            @Nullable String assetsPath,
            @NonNull final String outputFolder,
            @NonNull final String allowedFileExtension) {
        List<String> extractedFiles = new ArrayList<>();
        try {
            AssetManager manager = context.getAssets();
            if (assetsPath == null) {
                // A null folder means the asset root, which AssetManager.list takes as the empty
                // string.
                assetsPath = "";
            }
            for (String filename: manager.list(assetsPath)) {
                if (filename.endsWith(allowedFileExtension)) {
                    // Listed names are relative to the folder, so the folder and a slash are put
                    // back in front, e.g. "books" and "a.epub" give "books/a.epub"; the root takes
                    // no prefix.
                    String path = assetsPath.length() > 0 ? assetsPath + "/" : "";
                    File extractedFile = extractAsset(context, fileUtils, outputFolder, path + filename);
                    if (extractedFile != null) {
                        extractedFiles.add(extractedFile.getPath());
                    }
                }
            }
        } catch (IOException ie) {
        }
        return extractedFiles;
    }

    @Nullable
    private static File extractAsset(
            @NonNull final Context context,
            @NonNull final FileUtils fileUtils,
            @NonNull final String outputFolder,
            @NonNull final String assetPath) {
        File extractedFile = null;

        String filePath = assetPath;
        // Drops everything up to and including the first slash, so "books/a.epub" lands at
        // outputFolder/a.epub and "x/y/a.epub" at outputFolder/y/a.epub; a path whose only slash
        // is its last character stays whole.
        int separatorIndex = filePath.indexOf("/");
        if (separatorIndex >= 0 && separatorIndex < filePath.length() - 1) {
            filePath = filePath.substring(separatorIndex + 1);
        }

        int fileNameLength = filePath.length();
        if (fileNameLength > 0) {
            File filesDirectory = context.getFilesDir();
            extractedFile = new File(filesDirectory, outputFolder + File.separator + filePath);
            boolean success = true;
            // A readable file already at the target is returned as is, without copying the asset
            // again.
            if (!extractedFile.exists() || !extractedFile.canRead()) {
                File parentDirectory = extractedFile.getParentFile();
                if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
                    new StringBuilder().append("Failed to create parent directories for file: ").append(parentDirectory.getPath());
                    return null;
                }

                InputStream stream = null;
                try {
                    stream = context.getAssets().open(assetPath);
                } catch (IOException ie) {
                }
                success = fileUtils.copyStreamDataToFile(stream, extractedFile.getPath());
                // The copy counts only if FileUtils reports success and the file then exists and
                // is readable; otherwise null leaves it out of the caller's list.
                if (!success || !extractedFile.exists() || !extractedFile.canRead()) {
                    extractedFile = null;
                }
            }
        }

        return extractedFile;
    }

}
