/*
 * Extracts a zip archive into a directory and packs a file or directory tree into a zip archive.
 * Extraction refuses any file entry whose canonical path falls outside the target directory.
 * Packing walks directories recursively, naming entries relative to the source's parent, so the
 * archive's top entry is the source's own name.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void unzip(String zipFile, String path) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        try {
        ZipEntry zipEntry = null;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end with a separator, so the last character is cut off
                // before the directories are created.
                fileName = fileName.substring(0, fileName.length() - 1);
                new File(path + File.separator + fileName).mkdirs();
            } else {
                Log.e("ZipUtils", path+File.separator+fileName);
                File file = new File(path+File.separator+fileName);
                // refuse entries that would be written outside the target directory
                String targetDir = new File(path).getCanonicalPath() + File.separator;
                // A name such as "../x" resolves outside the target directory and stops the whole
                // extraction with an IOException. Entries already written are kept.
                if (!file.getCanonicalPath().startsWith(targetDir)) {
                    throw new IOException("Entry is outside of the target dir: " + fileName);
                }
                if (!file.exists()) {
                    Log.e("ZipUtils", "Create the file:" + path+File.separator+fileName);
                    // Missing parent folders are created here, because an archive may list a file
                    // without a separate entry for its directory.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {

                int nLen = 0;
                byte[] b = new byte[1024];
                // read returns -1 at the end of the current entry, not the end of the archive, so
                // this loop copies exactly one entry.
                while ((nLen = zipInputStream.read(b)) != -1) {
                    fos.write(b, 0, nLen);
                    fos.flush();
                }

                } finally {
                    fos.close();
                }
            }
        }

        } finally {
            zipInputStream.close();
        }
    }

    /**
     * path must end with a separator, and fileName is the entry name relative to the archive root.
     * Each recursion step adds "name/" to path, so nested files get entry names like
     * "skin/img/a.png".
     */
    private static void addToZip(String path, String fileName, ZipOutputStream zipOutputStream) throws IOException {
        if (zipOutputStream == null) return;

        File file = new File(path + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
            zipOutputStream.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = fileInputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
            } finally {
                fileInputStream.close();
            }

            zipOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();

            // An empty directory gets its own entry ending in a separator, so it still appears in
            // the archive.
            if (fileList.length <= 0) {

                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);

                zipOutputStream.putNextEntry(zipEntry);

                zipOutputStream.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {

                addToZip(path + fileName + "/", fileList[i], zipOutputStream);

            }

        }
    }

    public static void zip(String src, String desc) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(desc));
        try {
        File srcFile = new File(src);
        // For src "/a/b/skin" the base path is "/a/b/", and entries start with "skin".
        addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zipOutputStream);
        // finish writes the archive's central directory, which the zip needs to be readable.
        zipOutputStream.finish();
        } finally {
            zipOutputStream.close();
        }
    }

}
