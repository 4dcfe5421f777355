/*
 * Wraps another request body and passes its type and length through. While the delegate writes, a
 * forwarding sink counts the bytes and reports the running total and the declared length after
 * every write.
 */
package com.teldera.network.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装一个请求体，写出时回调已写字节数
 */
public class CountingRequestBody extends RequestBody {

    private RequestBody mDelegate;
    private Listener mListener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once up front so every callback gets the same total. It is -1 when the delegate
        // does not know its length.
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long mBytesWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // The count goes up only after the underlying write returns, so a write that
                // throws never advances the total.
                super.write(source, byteCount);
                mBytesWritten += byteCount;
                mListener.onRequestProgress(mBytesWritten, contentLength);
            }
        });
        mDelegate.writeTo(countingSink);
        // Without this flush, bytes left in the outer buffer would never reach the sink and would
        // never be counted.
        countingSink.flush();
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
