/*
 * Saves a download to disk. parseContent streams the okhttp response body into fileName under
 * destPath, creates the folder if it is missing, and returns that File. While copying, it hands
 * progress to downProgress through MainThreadExecutor whenever the body length is known. A read or
 * write failure deletes the partial file and rethrows, and the body and any opened stream are
 * closed in every case.
 */
package com.teldera.network.callback;

import com.teldera.network.response.NetResponse;
import com.teldera.network.utils.MainThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * description：下载文件
 */
public class FileCallback extends Callback<File> {

    private String fileName;
    private String destPath;

    public FileCallback(String fileName, String destPath) {
        this.fileName = fileName;
        this.destPath = destPath;
    }

    @Override
    public File parseContent(NetResponse response) throws IOException {
        return saveFile(response);
    }

    private File saveFile(NetResponse response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // The cast needs the wrapped original answer to be an okhttp Response; any other type
        // throws ClassCastException here, before the try block.
        Response originalResp = (Response) response.getOriginalResp();
        try {
            is = originalResp.body().byteStream();
            // contentLength is -1 when the length is unknown; progress is then not reported.
            final long total = originalResp.body().contentLength();
            File dir = new File(destPath);
            // The mkdirs result is not checked. If the folder can't be made, opening the stream
            // throws and the download fails.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // The copy is needed because the Runnable can only capture an effectively final
                // local. With total 4096, a first 2048-byte read reports 0.5 and a second reports
                // 1.0.
                final long finalSum = sum;
                if (total > 0) {
                    MainThreadExecutor.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            downProgress(finalSum * 1.0f / total, total);
                        }
                    });
                }
            }
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file is removed and the download fails.
            new File(destPath, fileName).delete();
            throw e;
        } finally {
            try {
                // Close failures are only logged, so they change neither the returned file nor the
                // rethrown error.
                originalResp.body().close();
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses, called with progress from 0 to 1 and the total byte count.
     */
    public void downProgress(float progress, long total) {
    }
}
