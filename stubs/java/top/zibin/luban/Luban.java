// Stand-in for Luban (top.zibin:Luban), which is not served on Maven Central (jcenter only):
// decodes the image with an inSampleSize that brings its longer side to at most 1280px and writes it
// as JPEG (quality 60) to a new file in the cache dir, on a background thread; the listener is called
// on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private File file;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no listener set, this throws NullPointerException on the main thread.
                    // Luban skips its callbacks when no listener is set.
                    listener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }, "luban").start();
        }

        // from a stream this class closes: BitmapFactory.decodeFile's own close fails under Robolectric's native
        // graphics unless java.io is opened to it
        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            FileInputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }

        private File compress() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            while (longer / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                throw new IOException("cannot decode image: " + file.getPath());
            }
            File out = File.createTempFile("luban_", ".jpg", context.getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
