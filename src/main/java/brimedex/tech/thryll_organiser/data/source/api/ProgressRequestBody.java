/*
 * OkHttp calls writeTo to stream the file into the request in 4096-byte chunks. After each chunk,
 * the share sent so far is turned into a whole percent, which is posted only when it changes. At
 * the end onFinish is posted, and onError is posted instead when reading or writing fails.
 */
package brimedex.tech.thryll_organiser.data.source.api;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * An image file as a request body that reports how much of it has been sent. The callbacks run
 * on the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    private static final int BUFFER_SIZE = 4096;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // This equals the number of bytes writeTo sends, so the request declares an exact length.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Multiplying before dividing keeps the integer result exact: 2048 of 8192 bytes
                // gives 204800 / 8192 = 25.
                int percent = (int) (100 * sent / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.post(() -> listener.onProgressUpdate(percent));
                }
            }
        } catch (IOException e) {
            handler.post(listener::onError);
            // The exception is thrown again so that the upload call fails as well.
            throw e;
        }
        handler.post(listener::onFinish);
    }
}
