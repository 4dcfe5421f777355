/*
 * Streams a file to the sink in chunks of at most 2048 bytes, flushing after each chunk. After
 * every flush it reports the running byte count and the fraction done to the listener.
 */
package com.teldera.network.request;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 以 application/octet-stream 上传整个文件，每写一段回调一次进度
 */
public class CountingFileRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private ProgressListener mListener;
    private File mFile;

    public CountingFileRequestBody(ProgressListener listener, File file) {
        mListener = listener;
        mFile = file;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(mFile);
        try {
            long length = contentLength();
            long total = 0;
            long read;
            // Each read moves at most SEGMENT_SIZE bytes into the sink's buffer, and the flush
            // pushes them on before the listener runs. For example, a 5000-byte file reports 2048,
            // 4096 and then 5000 bytes, with the last fraction at 1.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                // 进度是已传比例，传完为 1
                mListener.transferred(total * 1.0f / length, total);
            }
        } finally {
            source.close();
        }
    }

    public interface ProgressListener {
        void transferred(float progress, long num);
    }
}
