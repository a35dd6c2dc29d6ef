/*
 * Wraps an animated-image decoder and chooses, at creation, between a WebP decoder and a GIF-style
 * decoder by sniffing the first bytes. File, descriptor and asset factories probe a buffered
 * stream. If the data is not WebP, they close that stream and open the GIF decoder through its own
 * path, descriptor or offset entry. Every accessor is synchronized on this wrapper and forwards to
 * the decoder, so calls made through it from different threads run one at a time. recycle also
 * runs from finalize.
 */
package app.anim;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.torbedor.widget.anim.utils.AnimGif;
import com.torbedor.widget.anim.utils.AnimWebp;

import decoder.AnimDecoder;
import decoder.AnimFormatDetector;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class AnimImage {

    public AnimDecoder decoder;
    /**
     * True when the WebP decoder was chosen; reported by isWebp.
     */
    public boolean webp;

    public AnimImage(AnimDecoder decoder, boolean webp) {
        this.decoder = decoder;
        this.webp = webp;
    }

    /**
     * The asset descriptor is closed in finally whether probing or opening a decoder succeeds or
     * throws. The GIF path passes the start offset because an asset's bytes begin at that offset
     * within the shared descriptor.
     */
    public static AnimImage fromAssetFd(AssetFileDescriptor afd, boolean isVideo) throws IOException {
        InputStream is = new BufferedInputStream(afd.createInputStream());

        try {
            if (AnimFormatDetector.isWebpStream(is, false)) {
                return new AnimImage(AnimWebp.openStream(is), true);
            } else {
                // 非 WebP 时关闭流，改用 fileDescriptor 解码
                AnimImage image = new AnimImage(AnimGif.openFd(afd.getFileDescriptor(), afd.getStartOffset(), isVideo), false);
                is.close();
                return image;
            }
        } finally {
            try {
                afd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the non-WebP branch closes the probe stream, and it does so even when opening the GIF
     * decoder throws. The WebP branch hands the stream to its decoder without closing it.
     */
    public static AnimImage fromFileDescriptor(FileDescriptor fd, long offset, boolean isVideo) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(fd));

        if (AnimFormatDetector.isWebpStream(is, false)) {
            return new AnimImage(AnimWebp.openStream(is), true);
        } else {
            // 非 WebP 时改用 fileDescriptor 解码
            try {
                return new AnimImage(AnimGif.openFd(fd, offset, isVideo), false);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static AnimImage fromFile(String path, boolean isVideo) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(path));
        if (AnimFormatDetector.isWebpStream(is, false)) {
            return new AnimImage(AnimWebp.openStream(is), true);
        } else {
            try {
                return new AnimImage(AnimGif.openFile(path, isVideo), false);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The caller's stream is probed in place and then given to the chosen decoder without being
     * closed here. Streams without mark support fail with IllegalArgumentException before anything
     * is read.
     */
    public static AnimImage fromStream(InputStream stream, boolean isVideo) throws IOException {
        if (!stream.markSupported()) {
            throw new IllegalArgumentException("InputStream does not support marking");
        }

        if (AnimFormatDetector.isWebpStream(stream, false)) {
            return new AnimImage(AnimWebp.openStream(stream), true);
        } else {
            return new AnimImage(AnimGif.openStream(stream, isVideo), false);
        }
    }

    public static AnimImage fromByteArray(byte[] data, boolean isVideo) throws IOException {

        // Only the first 12 bytes are tested. copyOfRange pads a shorter array with zeros, so
        // input under 12 bytes is probed without an exception.
        if (AnimFormatDetector.isWebpHeader(Arrays.copyOfRange(data, 0, 12))) {
            return new AnimImage(AnimWebp.openByteArray(data), true);
        } else {
            return new AnimImage(AnimGif.openByteArray(data, isVideo), false);
        }
    }

    public static AnimImage fromDirectBuffer(ByteBuffer buffer, boolean isVideo) throws IOException {
        byte[] data = new byte[12];
        // Reading the header advances the buffer's position by 12, and throws
        // BufferUnderflowException if fewer than 12 bytes remain.
        buffer.get(data);
        if (AnimFormatDetector.isWebpHeader(data)) {
            // A duplicate shares the content but has its own position, so stepping it back 12
            // copies the whole image, header included, without moving the caller's buffer.
            ByteBuffer whole = buffer.duplicate();
            whole.position(whole.position() - 12);
            byte[] bytes = new byte[whole.remaining()];
            whole.get(bytes);
            return new AnimImage(AnimWebp.openByteArray(bytes), true);
        } else {
            return new AnimImage(AnimGif.openDirectByteBuffer(buffer, isVideo), false);
        }
    }

    public synchronized long getDataSize() {
        return decoder.getDataSize();
    }

    public synchronized String getComment() {
        return decoder.getComment();
    }

    public synchronized int getCurrentPosition() {
        return decoder.getCurrentPosition();
    }

    public synchronized int getFrameCount() {
        return decoder.getFrameCount();
    }

    public synchronized int getHeight() {
        return decoder.getHeight();
    }

    public synchronized int getErrorCode() {
        return decoder.getErrorCode();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    public synchronized int getWidth() {
        return decoder.getWidth();
    }

    public synchronized int getDuration() {
        return decoder.getDuration();
    }

    public synchronized int getLoopCount() {
        return decoder.getLoopCount();
    }

    public synchronized boolean isValid() {
        return decoder.isValid();
    }

    public synchronized boolean isWebp() {
        return webp;
    }

    public synchronized void recycle() {
        decoder.recycle();
    }

    /**
     * Returns the decoder's long unchanged. AnimRenderTask reads it either as a plain delay or as
     * a delay shifted left by one, with the loop-end flag in bit 0.
     */
    public synchronized long renderFrame(Bitmap bitmap) {
        return decoder.renderFrame(bitmap);
    }

    public synchronized void reset() {
        decoder.reset();
    }

    public synchronized void start() {
        decoder.start();
    }

    public synchronized void stop() {
        decoder.stop();
    }


    public synchronized void drawFrame(int frameNumber, Bitmap bitmap) {
        decoder.drawFrame(frameNumber, bitmap);
    }

    public synchronized void getFrame(int frameNumber, Bitmap bitmap) {
        decoder.getFrame(frameNumber, bitmap);
    }

    public synchronized void setScale(float scale) {
        decoder.setScale(scale);
    }

}
