/*
 * Zips a directory's files into either a plain file or an Android content Uri, and extracts a zip
 * from a file or Uri into a directory. Extraction rejects any entry whose canonical path leaves
 * the target directory. A ZipFilter lets callers skip individual files in both directions.
 * createCsvZipFile checks and lists the directory, then hands off to createZipFile.
 */
package com.kd.util;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final int BUFSIZE = 8192;
    /**
     * Also used by ResourcePacker to validate zip file names.
     */
    public final static String ZIP_EXTENTION = ".zip";

    /**
     * source directory 전체를 zip 파일로 압축한다.
     * 
     * @param activity : uri 를 열 때 사용하는 액티비티
     * @param sourceDir : 압축 하고자 하는 소스 폴더
     * @param resultZipFile : 결과, .zip 확장자로 끝나는 파일 
     * @param uri : 결과를 쓸 uri, null 이면 resultZipFile 에 쓴다
     */
    public static boolean createCsvZipFile(Activity activity, File sourceDir, String resultZipFile , Uri uri) {
        File zipFile = new File(resultZipFile);
        
        Log.d("ZipUtil", "zipFile : " + resultZipFile + " source : " + sourceDir.getAbsolutePath());

        if (sourceDir.exists() == false || sourceDir.isDirectory() == false) {
            Log.e("Ciritcal", "압축할 대상 디렉토리가 존재하지 않음!");
            return false;
        }

        // The ".zip" name check applies even when a uri is given, because createZipFile validates
        // destZipFile in both cases.
        if (zipFile.getName().endsWith(ZIP_EXTENTION) == false) {
            Log.e("Ciritcal", "압축 결과 파일은 확장자가 .zip 이어야 한다!");
            return false;
        }

        ArrayList<String> sources = new ArrayList<String>();
        FileUtil.getWholeFileList(sourceDir, "", sources);

        try {
            // Calls createZipFile with overwrite on and no filter. An IOException is logged and
            // turned into false, but an InvalidParameterException, such as the one raised for an
            // empty directory, is not caught here.
            return createZipFile(sourceDir, (String[]) sources.toArray(new String[0]), zipFile, true, null,activity, uri);

        } catch (IOException e) {
            Log.e("Critical", e.toString());
            return false;
        }
    }

    /**
     * 지정된 폴더 정보를 이용해 zip 파일 생성
     *
     * @param sourceDir : 압축 하고자 하는 소스 폴더
     * @param sourceFileList : sourceDir 로 부터 의 모든 하위 리스트
     * @param destZipFile : 결과, .zip 확장자로 끝나는 파일
     * @param overwrite : destFile 내용이 있을 경우 overwrite 할지 여부 
     */
    public static boolean createZipFile(final File sourceDir, final String[] sourceFileList, File destZipFile, boolean overwrite, ZipFilter filter, Activity activity, Uri uri) throws IOException {
        // Checks run in order: source directory and list, destination, existing-file rule, then
        // suffix. Each failure throws InvalidParameterException before any output is opened.
        if (sourceDir == null || sourceDir.isDirectory() == false || sourceFileList == null || sourceFileList.length == 0) {
            throw new InvalidParameterException("Source Files must not be empty!!!");
        }

        if (destZipFile == null) {
            throw new InvalidParameterException("Dest File not to be empty!!");
        }

        // With a uri, the overwrite and suffix rules still look at destZipFile even though the
        // bytes go to the uri.
        if (overwrite == false && destZipFile.exists() == true) {
            throw new InvalidParameterException("Dest File Already Exist!!");
        }

        if (destZipFile.getName().endsWith(ZIP_EXTENTION) == false) {
            throw new InvalidParameterException("Dest File must be .zip file!!");
        }
        
        ParcelFileDescriptor pfd = null;
        FileOutputStream out = null;
        // The uri is opened in "w" mode through the activity's ContentResolver, so activity must
        // be non-null whenever uri is set.
        if(uri != null){
            // uri 의 파일 디스크립터를 받아 FileOutputStream 을 가져온다
            pfd = activity.getContentResolver().openFileDescriptor(uri, "w");
            out = new FileOutputStream(pfd.getFileDescriptor());
        }else{
            out = new FileOutputStream(destZipFile);
        }
        
        byte[] buffer = new byte[BUFSIZE];

        // zip 파일 아웃풋 스트림 생성
        ZipOutputStream zipOutputStream = new ZipOutputStream(out);

        String path = sourceDir.getPath() + File.separator;

        for (String filePath : sourceFileList) {
            File srcFile = new File(path + filePath);
            // A file the filter rejects gets no entry. The filter receives the source File and the
            // relative name that becomes the entry name. If every file is rejected, the archive
            // has no entries and true is still returned.
            if (filter == null || filter.onProcess(srcFile, filePath) == true) {
                FileInputStream fis = new FileInputStream(srcFile);
                int readLength;

                zipOutputStream.putNextEntry(new ZipEntry(filePath));

                while ((readLength = fis.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, readLength);
                }

                fis.close();
            }
        }

        // Closing the zip stream also closes out. The descriptor is closed only after the stream
        // that writes through it.
        zipOutputStream.close();
        out.close();
        
        // 결과파일을 쓰고 난 후 마지막으로 파일 디스크립터를 닫아준다
        if(pfd != null)
            pfd.close();
        
        return true;
    }

    /**
     * 압축을 해제한다.
     *
     * @param sourceZipFile : 소스 zip 파일
     * @param destPath : zip 파일 해제한 결과를 놓을 곳
     * @param overwrite : 만약 파일이 이미 존재할 경우 덮어 쓸지 여부 지정.
     */
    public static boolean unzipFile(final File sourceZipFile, final File destPath, boolean overwrite, ZipFilter filter, Activity activity, Uri uri) throws IOException {
        // sourceZipFile must be an existing ".zip" file and destPath an existing directory. These
        // checks hold even when the bytes are read from a uri.
        if (sourceZipFile == null) {
            throw new InvalidParameterException();
        }

        if (destPath == null) {
            throw new InvalidParameterException();
        }

        if (sourceZipFile.isFile() == false) {
            throw new InvalidParameterException("sourceZipFile : " + sourceZipFile.toString());
        }

        if (destPath.isDirectory() == false) {
            throw new InvalidParameterException();
        }

        if (sourceZipFile.getName().endsWith(ZIP_EXTENTION) == false) {
            throw new InvalidParameterException();
        }

        ZipInputStream zipInputStream;
        
        if(uri == null){
            zipInputStream = new ZipInputStream(new FileInputStream(sourceZipFile));
        } else {
            // 파일 읽기
                ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                zipInputStream = new ZipInputStream(fileInputStream);
        }
        ZipEntry zipEntry;
        int readLength;

        byte[] buf = new byte[BUFSIZE];

        zipInputStream.available();

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            File file = new File(destPath.getPath() + File.separator + zipEntry.getName());
            // Canonical paths resolve ".." and links. With destination /d, the entry "../x"
            // resolves to /x, and the check below throws SecurityException, ending extraction and
            // leaving earlier entries on disk.
            String canonicalPath = file.getCanonicalPath();
            String destCanonicalPath = destPath.getCanonicalPath();

            // 대상 폴더 밖으로 나가는 엔트리는 거부한다
            if (canonicalPath.equals(destCanonicalPath) == false
                    && canonicalPath.startsWith(destCanonicalPath + File.separator) == false) {
                throw new SecurityException();
            }

            // A directory entry only creates the folder; neither the filter nor the overwrite rule
            // applies to it.
            if (zipEntry.isDirectory()) {
                file.mkdirs();
                continue;
            }

            // The do/while(false) block lets a break skip a filtered file while staying in the
            // entry loop.
            do {
                if (filter != null && filter.onProcess(file, zipEntry.getName()) == false)
                    break;
                
                // An existing file with overwrite off closes the input and throws
                // CantOverwriteFileException. Files already extracted remain.
                if (file.exists() && overwrite == false) {
                    zipInputStream.close();
                    throw new CantOverwriteFileException(file.getAbsolutePath());
                }

                // Parent folders are created because a file entry can arrive without its directory
                // entry.
                file.getParentFile().mkdirs();

                FileOutputStream fos = new FileOutputStream(file);

                // read returns -1 at the end of the current entry, not the whole archive, so this
                // copies exactly one entry.
                while ( -1 != (readLength = zipInputStream.read(buf))) {
                    fos.write(buf, 0, readLength);
                }

                fos.flush();
                fos.close();
            } while(false);
        }
        zipInputStream.close();
        
        return true;
    }

    /**
     * Logs each entry name at debug level in the order the entries appear in the archive.
     */
    public static void testZipOrder(String zipFilePath) throws Exception {
        File zip = new File(zipFilePath);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));

        ZipEntry zipEntry;
        while((zipEntry = zis.getNextEntry()) != null) {
            Log.d("sjh", "file name = " + zipEntry.getName());
        }
    }

    /**
     * Returning false skips a file. createZipFile passes the source file, and unzipFile passes the
     * destination path.
     */
    public abstract static class ZipFilter {
        public abstract boolean onProcess(File file, String relFileName);
    }
}
