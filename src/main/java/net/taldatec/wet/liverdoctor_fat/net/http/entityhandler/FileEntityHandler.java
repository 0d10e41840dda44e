/*
 * Saves an HTTP entity's body to a local file, either appending after the bytes already there to
 * resume or truncating the file first. handleEntity copies 1024-byte chunks and reports progress
 * to an EntityCallBack after each chunk and once more at the end. It also polls a stop flag that
 * another thread sets through setStop.
 */
package net.taldatec.wet.liverdoctor_fat.net.http.entityhandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public class FileEntityHandler {

    /**
     * Volatile so that a setStop call from another thread reaches the copy loop.
     */
    private volatile boolean mStop = false;

    /**
     * 是否结束线程
     */
    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean stop) {
        this.mStop = stop;
    }

    /**
     * fileDir and fileName are joined with no separator, so fileDir must end in one.
     */
    public static File getFilePath(String fileDir, String fileName) {
        File file = null;
        makeRootDirectory(fileDir);
        try {
            file = new File(fileDir + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * mkdir creates only the last level of the path, and any exception is ignored.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }

    }

    public Object handleEntity(HttpEntity entity, EntityCallBack callBack,
            String fileName, boolean resume) throws IOException {

        /**
         * 下载文件,获取目标文件对象
         */
        File file = new File(fileName);
        System.out.println("文件长度。。。2.." + file.length() + "taget" + fileName);
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        long offset = 0;
        /**
         * 通过RandomAccessFile对象移动文件指针位置,实现断点续传
         */
        randomAccessFile = new RandomAccessFile(file, "rw");
        try {
        // With resume, writing starts at the current file length; otherwise the file is truncated
        // to zero.
        if (resume) {
            offset = randomAccessFile.length();
        } else {
            randomAccessFile.setLength(0);
        }

        System.out.println("文件长度。。" + offset + "..." + randomAccessFile.length());
        /**
         * 输入流
         */
        inputStream = entity.getContent();
        /**
         * 记录文件长度
         */
        long length = entity.getContentLength() + offset;

        // The total adds offset to the content length: 300 bytes on disk plus 700 reported by the
        // entity gives 1000. A stop at this point returns the file unchanged.
        if (mStop) {
            inputStream.close();
            randomAccessFile.close();
            return file;
        }

        /**
         * 将文件指针移到已下载的字节之后
         */
        randomAccessFile.seek(offset);

        byte[] buffer = new byte[1024];

        int len = -1;

        /**
         * 最后已下载的文件大小
         */
        long downloadedSize = offset;

        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

            // Checked before writing, so the chunk just read is dropped on stop.
            if (mStop) {
                break;
            }

            randomAccessFile.write(buffer, 0, len);

            downloadedSize += len;

            callBack.callBack(length, downloadedSize, false);
        }

        callBack.callBack(length, downloadedSize, true);
        // A stop that leaves the file short of the total throws; otherwise the file is returned.
        if (mStop && downloadedSize < length) {
            inputStream.close();
            randomAccessFile.close();
            throw new java.io.IOException("user stop download thread");
        } else {
            inputStream.close();
            randomAccessFile.close();
            return file;
        }
        } finally {
            // Closes both streams on every exit, including when read or write throws.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                randomAccessFile.close();
            }
        }
    }
}
