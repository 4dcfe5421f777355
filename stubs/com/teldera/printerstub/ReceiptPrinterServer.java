/*
 * Stand-in for a network receipt printer (the raw TCP print port, 9100, that PrintActivity sends
 * its slip to). It takes each connection as one print job, read until the sender closes it,
 * decodes it as GBK (the charset PrintActivity prints with), prints it to stdout and keeps the
 * last job's text.
 */
package com.teldera.printerstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class ReceiptPrinterServer {

    private static final Charset CHARSET = Charset.forName("GBK");
    private static final long WAIT_FOR_JOB_MS = 5000;

    private final ServerSocket mServerSocket;
    private final Thread mThread;
    private String mLastJob;

    /** Listens on 127.0.0.1:port (0 = a free port) and starts taking jobs. */
    public ReceiptPrinterServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptJobs();
            }
        }, "receipt-printer-stub");
        mThread.setDaemon(true);
        mThread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /**
     * The text of the last job read to its end. Before the first job it waits up to 5 s for one
     * (the sender may finish before the job is read); null if none came.
     */
    public synchronized String lastJob() {
        long end = System.currentTimeMillis() + WAIT_FOR_JOB_MS;
        long left;
        while (mLastJob == null && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return mLastJob;
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        mThread.interrupt();
    }

    private void acceptJobs() {
        while (!mServerSocket.isClosed()) {
            try (Socket socket = mServerSocket.accept()) {
                String job = readAll(socket.getInputStream());
                System.out.println("=== 打印 ===");
                System.out.println(job);
                synchronized (this) {
                    mLastJob = job;
                    notifyAll();
                }
            } catch (IOException e) {
                if (!mServerSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), CHARSET);
    }

    /** Runs the printer on port 9100, or the port given as the first argument, until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        ReceiptPrinterServer server = new ReceiptPrinterServer(port);
        System.out.println("Receipt printer stand-in on 127.0.0.1:" + server.getPort());
        server.mThread.join();
    }
}
