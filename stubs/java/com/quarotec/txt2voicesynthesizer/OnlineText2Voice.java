// Stand-in for the online speech service (text to voice) that the app uses; there is no service
// here. It "speaks" the text as tones: one short tone per character, its pitch taken from the
// character and the speaker ("xiaoyu" is the male voice, lower), written as an 8 kHz 8-bit mono WAV
// into the file asked for.
package com.quarotec.txt2voicesynthesizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnlineText2Voice {
    private static final int RATE = 8000;
    private static final int SAMPLES_PER_CHAR = RATE / 10;

    public interface SynthesizerProgress {
        void onSynthesizerProgress(int percentage);

        void onSynthesizerComplete(boolean failed, String path);
    }

    private static final OnlineText2Voice sInstance = new OnlineText2Voice();

    public static OnlineText2Voice getInstance() {
        return sInstance;
    }

    /**
     * Writes the voice of the text to path off the calling thread, then calls back (on that worker
     * thread). False when nothing can be started (no text or no path).
     */
    public boolean SynthesizerToFile(final String text, final String speaker, final String path,
                                     final SynthesizerProgress progress) {
        if (text == null || text.trim().isEmpty() || path == null || progress == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    writeVoice(text, "xiaoyu".equals(speaker) ? 180 : 300, path, progress);
                } catch (IOException e) {
                    failed = true;
                }
                progress.onSynthesizerComplete(failed, path);
            }
        }, "OnlineText2Voice").start();
        return true;
    }

    private static void writeVoice(String text, int basePitch, String path, SynthesizerProgress progress)
            throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            double freq = Character.isWhitespace(c) ? 0 : basePitch + (c % 24) * 20;
            for (int s = 0; s < SAMPLES_PER_CHAR; s++) {
                pcm.write(128 + (int) (90 * Math.sin(2 * Math.PI * freq * s / RATE)));
            }
            progress.onSynthesizerProgress((i + 1) * 100 / n);
        }
        byte[] data = pcm.toByteArray();
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write("RIFF".getBytes());
            writeInt(out, 36 + data.length, 4);
            out.write("WAVEfmt ".getBytes());
            writeInt(out, 16, 4);
            writeInt(out, 1, 2);            // PCM
            writeInt(out, 1, 2);            // mono
            writeInt(out, RATE, 4);
            writeInt(out, RATE, 4);         // bytes per second
            writeInt(out, 1, 2);            // block align
            writeInt(out, 8, 2);            // bits per sample
            out.write("data".getBytes());
            writeInt(out, data.length, 4);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeInt(FileOutputStream out, int v, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
