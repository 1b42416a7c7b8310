/*
 * Runs one HTTP request at a time on a background thread. start2 records the URL and a minimum
 * buffer length, then starts the thread; callers poll isRunning, since getBody and getResponseCode
 * give null and 0 while it runs. run requires status 200, reads into a buffer of at least the
 * expected length, trims it to the bytes received, and on any failure clears body and keeps the
 * throwable.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpDownloader implements Runnable
{
    private volatile boolean running;
    private volatile String url;
    private volatile byte[] body;
    private volatile int expectedLength;
    private volatile int received;
    private volatile int responseCode;
    private volatile Throwable error;

    public final synchronized void start2(String url, int length)
    {
        if (this.isRunning())
        {
            // A second start while a request is running throws; reset throws in the same case.
            throw new IllegalStateException();
        }

        this.setRunning(true);
        this.url = url;
        // body is cleared here, so a request started by start2 goes through the GET branch of run.
        this.body = null;
        this.expectedLength = length;
        this.received = 0;
        this.responseCode = 0;
        this.error = null;

        Thread t = new Thread(this);
        t.start();
    }

    public final synchronized void reset()
    {
        if (this.isRunning())
        {
            throw new IllegalStateException();
        }

        this.setRunning(false);
        this.url = null;
        this.body = null;
        this.expectedLength = 0;
        this.received = 0;
        this.responseCode = 0;
        this.error = null;
    }

    public final synchronized boolean isRunning()
    {
        return this.running;
    }

    public final byte[] getBody()
    {
        if (this.isRunning())
        {
            return null;
        }
        return this.body;
    }

    public final int getResponseCode()
    {
        if (this.isRunning())
        {
            return 0;
        }
        return this.responseCode;
    }

    public final void run()
    {
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream in = null;

        try
        {
            try
            {
                if (this.body == null)
                {
                    // GET 요청
                    int connMode =
                        Connector.READ;
                    conn =
                        (HttpConnection) Connector.open(
                            this.url, connMode, true);
                    conn.setRequestMethod("GET");
                }
                else
                {
                    // POST 요청
                    int connMode =
                        Connector.READ_WRITE;
                    conn =
                        (HttpConnection) Connector.open(
                            this.url, connMode, true);
                    conn.setRequestMethod("POST");
                    out = conn.openOutputStream();
                    out.write(this.body);
                }

                // 응답 입력 스트림 열기
                in = conn.openInputStream();

                // 응답 코드 확인
                int code = conn.getResponseCode();
                // The code is stored before the check, so a non-200 reply still reports its code.
                this.responseCode = code;
                if (code != 200) // 200 = HttpConnection.HTTP_OK
                {
                    throw new RuntimeException(
                        "responce code is not HTTP_OK : "
                        + this.responseCode);
                }

                // Content-Length 계산
                long contentLength = conn.getLength();
                // Example: expected 1024 with Content-Length 300, or an unknown length of -1,
                // keeps 1024; expected 0 with length 500 gives 500.
                this.expectedLength =
                    (this.expectedLength > contentLength)
                        ? this.expectedLength
                        : (int) contentLength;
                this.body = null;
                this.body = new byte[this.expectedLength];

                // 본문 읽기 루프
                int bytesRead;
                do
                {
                    // The loop stops when the buffer is full or read returns -1; it yields after
                    // every read.
                    bytesRead =
                        in.read(this.body, this.received,
                            this.expectedLength
                                - this.received);
                    if (bytesRead > 0)
                    {
                        this.received += bytesRead;
                    }
                    Thread.yield();
                }
                while (this.received != this.expectedLength
                    && bytesRead >= 0);

                // 실제 수신 크기로 줄이기
                if (this.received != this.expectedLength)
                {
                    // Example: a 1024-byte buffer with 300 bytes received becomes a 300-byte body.
                    byte[] shrunk = new byte[this.received];
                    System.arraycopy(
                        this.body, 0, shrunk, 0,
                        this.received);
                    this.body = shrunk;
                }
            } // inner try
            finally
            {
                // An exception from close reaches the outer catch and clears body.
                if (out != null)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
        } // outer try
        catch (Throwable t)
        {
            // responseCode is kept, so callers can tell an HTTP error from a transport failure.
            this.body = null;
            this.error = t;
        }

        // running is cleared last, so once isRunning is false, body and responseCode are final.
        this.setRunning(false);
    }

    private synchronized void setRunning(boolean flag)
    {
        this.running = flag;
    }
}
