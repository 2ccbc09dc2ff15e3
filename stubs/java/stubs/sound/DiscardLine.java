/*
 * STAND-IN (stubs/): a line of the stand-in sound card. write() takes the bytes as fast as a sound
 * card would play them, counts them and drops them.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

final class DiscardLine extends StubLine implements SourceDataLine {

    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private int bufferSize = 4096;
    private boolean running;
    private long framesPlayed;

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        if (bufferSize > 0) {
            this.bufferSize = bufferSize;
        }
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, 0);
    }

    /**
     * Waits as long as the bytes take to play, then drops them.
     */
    public int write(byte[] b, int off, int len) {
        // The length is floored to whole frames, and a part frame is accepted without error, where
        // Java Sound throws IllegalArgumentException. Every call sleeps for the full playing time,
        // while a real line returns at once when its buffer has room.
        int frames = len / format.getFrameSize();
        try {
            Thread.sleep((long) (frames * 1000L / format.getFrameRate()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        framesPlayed += frames;
        return len;
    }

    /**
     * This returns at once, where a real line blocks until its queued data has played. Here write
     * has already waited.
     */
    public void drain() {
    }

    public void flush() {
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) framesPlayed;
    }

    public long getLongFramePosition() {
        return framesPlayed;
    }

    public long getMicrosecondPosition() {
        return (long) (framesPlayed * 1000000L / format.getFrameRate());
    }

    public float getLevel() {
        return 0;
    }

    public Line.Info getLineInfo() {
        return new DataLine.Info(SourceDataLine.class, format);
    }

    public void close() {
        super.close();
        running = false;
    }
}
