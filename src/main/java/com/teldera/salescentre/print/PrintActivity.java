/*
 * Sends a text slip to a network printer over a raw TCP socket and reports the outcome as the
 * activity result. onCreate builds the slip from the intent extras and hands the sending to a pool
 * thread, which reports back through runOnUiThread. The cancel button and back key close the
 * socket to stop a job already running. mDone and mSocket are shared by both threads, and
 * finishWith keeps only the first outcome.
 */
package com.teldera.salescentre.print;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.teldera.salescentre.R;
import com.teldera.salescentre.utils.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;

/**
 * Prints a slip (headers, number, items) as plain text to the network receipt printer at "host"
 * ("ip" or "ip:port", port 9100 by default). RESULT_OK when printed, RESULT_CANCELED when the
 * user backs out first, RESULT_PRINT_FAILED when the printer cannot be reached or writing fails.
 */
public class PrintActivity extends AppCompatActivity {

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a failed print
     * from a user cancel.
     */
    public static final int RESULT_PRINT_FAILED = 2;
    public static final int DEFAULT_PORT = 9100;
    /** 小票打印机按 GBK 打印中文 */
    public static final String CHARSET = "GBK";
    private static final int CONNECT_TIMEOUT = 5000;

    private String mHost;
    private String mSlip;
    /**
     * Written on one thread and read on the other: send publishes the socket for cancel to close,
     * and send checks the mDone that cancel sets.
     */
    private volatile Socket mSocket;
    private volatile boolean mDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        findViewById(R.id.print_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mHost = getIntent().getStringExtra("host");
        mSlip = buildSlip(getIntent().getStringExtra("headers"), getIntent().getStringExtra("number"),
                getIntent().getStringExtra("items"));
        // Runs the connect and write off the main thread, where Android forbids network calls; any
        // exception, including a bad host or port, counts as a failed print.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    send(mHost, mSlip);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // A final copy, since ok is assigned twice and the inner class can only capture a
                // final local.
                final boolean printed = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(printed ? RESULT_OK : RESULT_PRINT_FAILED);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        // Finishing first sets mDone, so the failure that the closed socket causes on the pool
        // thread is dropped and the result stays RESULT_CANCELED.
        finishWith(RESULT_CANCELED);
        // 关闭连接，中断还在进行的打印
        Socket socket = mSocket;
        if (socket != null) {
            try {
                // Closing the socket makes a blocked connect or write throw, which ends the print
                // job.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The first result wins; later ones (e.g. the job ending after a cancel) are dropped. */
    private void finishWith(int resultCode) {
        // Every caller runs on the main thread, so this check and set need no lock.
        if (mDone) {
            return;
        }
        mDone = true;
        setResult(resultCode);
        finish();
    }

    /** The header lines, the order number, then one line per item. */
    private String buildSlip(String headers, String number, String items) {
        StringBuilder sb = new StringBuilder();
        appendLines(sb, headers);
        if (!TextUtils.isEmpty(number)) {
            sb.append(getString(R.string.print_slip_number, number)).append('\n');
        }
        sb.append("--------------------------------\n");
        appendLines(sb, items);
        // 走纸，让最后一行露出切纸口
        sb.append("\n\n\n");
        return sb.toString();
    }

    /**
     * A JSON array gives one line per element (an object's values joined by spaces); any other
     * text is taken as it is.
     */
    private static void appendLines(StringBuilder sb, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Example: [{"name":"Tea","qty":2},"Total 5"] gives "Tea  2" (values in the order
            // keys() returns them) and then "Total 5". The whole array is parsed before anything
            // is appended, so text that starts with "[" but is not valid JSON is printed as it is.
            if (text.trim().startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    Object element = array.get(i);
                    if (element instanceof JSONObject) {
                        JSONObject object = (JSONObject) element;
                        StringBuilder line = new StringBuilder();
                        Iterator<String> keys = object.keys();
                        while (keys.hasNext()) {
                            if (line.length() > 0) {
                                line.append("  ");
                            }
                            line.append(object.opt(keys.next()));
                        }
                        sb.append(line).append('\n');
                    } else {
                        sb.append(element).append('\n');
                    }
                }
                return;
            }
        } catch (Exception e) {
            // 不是 JSON 数组，按原文打印
        }
        sb.append(text);
        // Keeps the dashed line or the feed lines from running into the last line of text.
        if (!text.endsWith("\n")) {
            sb.append('\n');
        }
    }

    private void send(String host, String slip) throws IOException {
        String ip = host == null ? "" : host.trim();
        int port = DEFAULT_PORT;
        int colon = ip.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(ip.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                throw new IOException("bad printer port: " + host);
            }
            ip = ip.substring(0, colon).trim();
        }
        // An empty host would resolve to this device itself
        if (ip.isEmpty()) {
            throw new IOException("no printer host");
        }
        Socket socket = new Socket();
        // Published before connecting so that cancel can close it mid-connect.
        mSocket = socket;
        try {
            // A cancel that ran before mSocket was set found nothing to close, so this check stops
            // the job from connecting anyway.
            if (mDone) {
                throw new IOException("cancelled");
            }
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(slip.getBytes(CHARSET));
            out.flush();
        } finally {
            // Closes the socket whether the write succeeded or threw.
            socket.close();
        }
    }
}
