/*
 * Writes silent 16-bit mono PCM WAV files at 8000 Hz and tags them with title, artist, album and
 * genre through jaudiotagger. folder builds the fixed four-song library the app tests scan, and
 * main writes that library into a given directory.
 */
package com.ixlefen.music_player01;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Test data: short silent WAV files tagged with jaudiotagger. */
public class Music {

    /** Writes dir/name: a WAV of the given length, tagged title, artist, album, genre. */
    public static File song(File dir, String name, int millis, String title, String artist, String album,
            String genre) throws Exception {
        // Also makes missing parent folders, so folder can write into a "live" subfolder.
        dir.mkdirs();
        File file = new File(dir, name);
        // Two bytes per sample: 3000 ms gives 8000 × 2 × 3000 / 1000 = 48000 bytes. The product is
        // taken before dividing, so millis must stay below about 134000 to fit an int.
        int rate = 8000, data = rate * 2 * millis / 1000;
        // 44 header bytes, then data bytes that stay zero, which is silence; WAV fields are
        // little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + data; the fmt chunk gives PCM (1), one channel, the rate, bytes per
        // second (rate × 2), block size 2 and 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        // Tagging rewrites the finished file, so it must follow the close above.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        audio.commit();
        return file;
    }

    /** Four songs in two folders: two artists, three albums, two genres. */
    public static File folder(File dir) throws Exception {
        // Silences jaudiotagger's log output during tagging.
        java.util.logging.Logger.getLogger("org.jaudiotagger").setLevel(java.util.logging.Level.OFF);
        // Lengths differ (3000, 2000, 1500, 1000 ms), so each song has its own duration in the
        // media store.
        song(dir, "alpha.wav", 3000, "Alpha", "Ann", "First", "Rock");
        song(dir, "beta.wav", 2000, "Beta", "Ann", "First", "Rock");
        song(new File(dir, "live"), "gamma.wav", 1500, "Gamma", "Bob", "Second", "Jazz");
        song(new File(dir, "live"), "delta.wav", 1000, "Delta", "Bob", "Third", "Jazz");
        return dir;
    }

    public static void main(String[] args) throws Exception {
        folder(new File(args[0]));
    }
}
