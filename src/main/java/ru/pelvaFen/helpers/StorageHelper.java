package ru.pelvaFen.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;

/**
 * The storage downloads are kept in: free space, folder sizes, copies and deletes.
 */
public class StorageHelper {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free for the app in shared storage. */
    public static long getFreeMemoryExternal(Context context) {
        File dir = context.getExternalFilesDir(null);
        // A null external dir (storage unavailable) counts as 0 free bytes.
        return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes();
    }

    /** Bytes free for the app in its internal storage. */
    public static long getFreeMemoryInternal(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    /** The bytes of the files in dir and its folders. */
    public static long dirSize(File dir) {
        long size = 0;
        // listFiles gives null for a plain file or an unreadable folder, which then adds 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files add bytes; folders are walked into.
                size += file.isDirectory() ? dirSize(file) : file.length();
            }
        }
        return size;
    }

    /** Copies from, a file or a folder with all it holds, to to. */
    public static void copyFolder(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // to is made first so the children can be written into it. Files already at the target
            // are overwritten.
            to.mkdirs();
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copyFolder(new File(from, name), new File(to, name));
                }
            }
        } else {
            // copy closes both streams, also when the copy fails.
            copy(new FileInputStream(from), new FileOutputStream(to));
        }
    }

    /** Deletes file, a folder with all it holds. */
    public static void delete(File file) {
        // Children go first, because File.delete fails on a non-empty folder. For a plain file
        // listFiles is null, so only that file is deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Copies the files into the folder dir under their names. */
    public static void copyFilesToDir(DocumentFile[] files, IFile dir) throws IOException {
        ContentResolver resolver = FonApplication.getInstance().getContentResolver();
        if (dir instanceof SimpleFile) {
            ((SimpleFile) dir).getCurrentDir().mkdirs();
        }
        for (DocumentFile file : files) {
            // A DocFIle folder gets a new document for each file. Any other folder supplies the
            // target through getFile.
            DocumentFile target = dir instanceof DocFIle
                    ? ((DocFIle) dir).getCurrentDir().createFile("image/*", file.getName()) : dir.getFile(file.getName());
            copy(resolver.openInputStream(file.getUri()), resolver.openOutputStream(target.getUri()));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int count;
            // Ends at the end of the stream, when read returns -1.
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
    }
}
