/*
 * File helpers for extension matching, copying, directory creation, and reading and writing text.
 * The copy and save methods all go through copyStreamDataToFile, which creates the target's parent
 * folders, copies in 1 KB chunks and closes both streams. Input and output errors come back as
 * false or null instead of being thrown.
 */
package com.zalratec.books.utils.files;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Set;

public class FileUtils {

    private static final String logTag = FileUtils.class.getSimpleName();

    /**
     * Case-insensitive suffix match that requires the dot. With {"epub"}, book.EPUB matches, but
     * files named epub or bookepub do not. An empty set matches nothing.
     */
    public boolean checkFileExtension(@NonNull File file, @NonNull Set<String> upperCaseExtensions) {
        String fileNameUpper = file.getName().toUpperCase(Locale.US);
        boolean found = false;
        for (String extension : upperCaseExtensions) {
            String extensionUpper = extension.toUpperCase(Locale.US);
            if (fileNameUpper.endsWith("." + extensionUpper)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The stream opened on the descriptor is closed by copyStreamDataToFile once the copy ends.
     */
    @WorkerThread
    public boolean copyFile(@NonNull FileDescriptor fileDescriptor, @NonNull String toPath) {
        InputStream in = new FileInputStream(fileDescriptor);
        return copyStreamDataToFile(in, toPath);
    }

    /**
     * Copies fromPath/fileName to toPath/fileName. If the source cannot be opened, in stays null
     * and false is returned without anything being created.
     */
    @WorkerThread
    public boolean copyFile(@NonNull String fromPath, @NonNull String toPath, @NonNull String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append("copyFile '");
        sb.append(fromPath);
        sb.append(File.separator);
        sb.append(fileName);
        sb.append("' to ");
        sb.append(toPath);

        final String toFilePath = toPath + File.separator + fileName;
        final String fromFilePath = fromPath + File.separator + fileName;
        InputStream in = null;

        try {
            in = new FileInputStream(fromFilePath);
        } catch (FileNotFoundException e) {
            sb.append("Failed to copy file '");
            sb.append(fromPath);
            sb.append("' to ");
            sb.append(toPath);
        }

        return copyStreamDataToFile(in, toFilePath);
    }

    /**
     * The outcome of creating the directory is not reported.
     */
    public void createDirIfNotExists(@NonNull String path) {
        final File file = new File(path);
        createDirIfNotExists(file);
    }

    /**
     * Returns true when something already exists at the path, even a plain file, or when mkdirs
     * created it.
     */
    public boolean createDirIfNotExists(@NonNull File file) {
        boolean result = true;
        if (!file.exists()) {
            result = file.mkdirs();
        }
        return result;
    }

    public void closeClosable(@Nullable Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            //empty
        }
    }

    /**
     * A null stream returns false. An existing target file is overwritten, not appended to. If the
     * parent folders cannot be created, nothing is written and false is returned.
     */
    public boolean copyStreamDataToFile(InputStream in, @NonNull String toPath) {
        boolean success = false;
        FileOutputStream out = null;
        try {
            if (in != null) {
                File toFile = new File(toPath);
                if (createDirIfNotExists(toFile.getParentFile())) {
                    out = new FileOutputStream(toFile);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream and may fill less than the buffer, so only
                    // len bytes are written each time.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    success = true;
                }
            }
        } catch (IOException e) {
            //empty
        } finally {
            closeClosable(in);
            closeClosable(out);
        }
        return success;
    }

    /**
     * Encodes the text as UTF-8 and writes it through copyStreamDataToFile, replacing any existing
     * file.
     */
    @WorkerThread
    public boolean saveStringToFile(@NonNull String data, @NonNull String filePath) {
        boolean success = false;
        try {
            InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
            success = copyStreamDataToFile(is, filePath);
        } catch (UnsupportedEncodingException e) {
            //empty
        }
        return success;
    }

    /**
     * Returns null for an invalid descriptor. A newline follows every line, so a\r\nb gives
     * a\nb\n, and an empty file gives an empty string. The reader uses the platform default
     * charset.
     */
    @Nullable
    @WorkerThread
    public String readStringFromFile(@NonNull FileDescriptor fileDescriptor) {
        BufferedReader reader = null;
        StringBuilder result = null;
        try {
            if (fileDescriptor.valid()) {
                result = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileDescriptor)));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            // the text read so far is returned
        } finally {
            closeClosable(reader);
        }
        return result != null ? result.toString() : null;
    }

    /**
     * Joins lines the same way as the descriptor version. It returns null unless the path is an
     * existing, readable regular file.
     */
    @Nullable
    @WorkerThread
    public String readStringFromFile(@NonNull String filePath) {
        File inputFile = new File(filePath);
        StringBuilder result = null;
        BufferedReader reader = null;
        try {
            if (inputFile.isFile() && inputFile.exists() && inputFile.canRead()) {
                result = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            // the text read so far is returned
        } finally {
            closeClosable(reader);
        }
        return result != null ? result.toString() : null;
    }

}
