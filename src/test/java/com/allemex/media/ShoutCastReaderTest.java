/*
 * Checks that ShoutCastReader takes out the metadata blocks placed in a stream at a metadata
 * interval of 8 bytes, for any read size, and that the StreamTitle values reach the shared
 * RadioPlayer's listener once the reader's now-playing timer has run.
 */
package com.allemex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoutCastReaderTest {
    /** Every 8 media bytes, a length byte and that many 16-byte blocks of metadata. */
    private static byte[] stream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length bytes 1, 0 and 2 stand for blocks of 16, 0 and 32 bytes; the last title is 28
        // characters, padded with four NUL bytes, and the final "YZ" is shorter than a full
        // interval.
        out.write("ABCDEFGH".getBytes(StandardCharsets.US_ASCII));
        out.write(1);
        out.write("StreamTitle='X';".getBytes(StandardCharsets.US_ASCII));
        out.write("IJKLMNOP".getBytes(StandardCharsets.US_ASCII));
        out.write(0);
        out.write("QRSTUVWX".getBytes(StandardCharsets.US_ASCII));
        out.write(2);
        out.write("StreamTitle='Artist - Song';\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
        out.write("YZ".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /**
     * Reads until -1 and joins each chunk; readSize caps each read, and the buffer holds up to 64
     * bytes.
     */
    private static String media(ShoutCastReader reader, int readSize) throws IOException {
        InputStream in = new ByteArrayInputStream(stream());
        StringBuilder media = new StringBuilder();
        byte[] buffer = new byte[64];
        int n;
        while ((n = reader.readMediaData(in, buffer, 0, readSize)) != -1) {
            media.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
        }
        return media.toString();
    }

    @After
    public void forgetTheListener() {
        // The player is shared across tests, so its listener is cleared to stop titles from
        // reaching a finished test.
        RadioPlayer.getPlayer().setRadioPlayerListener(null);
    }

    @Test
    public void mediaComesOutWithoutTheMetadataBlocks() throws Exception {
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", media(new ShoutCastReader("8"), 64));
        // Sizes from 1 to 19 make reads end before, inside and across the length bytes and the
        // metadata blocks.
        for (int readSize = 1; readSize < 20; readSize++) {
            assertEquals("read size " + readSize, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", media(new ShoutCastReader("8"), readSize));
        }
    }

    @Test
    public void theStreamTitleReachesThePlayersListenerAfterItsTimer() throws Exception {
        final BlockingQueue<String> titles = new LinkedBlockingQueue<String>();
        RadioPlayer.getPlayer().setRadioPlayerListener(new RadioPlayerListener() {
            @Override
            public void updateNowPlayingMetaData(String metaData) {
                titles.add(metaData);
            }

            @Override
            public void handleNetworkError() {
            }
        });
        ShoutCastReader reader = new ShoutCastReader("8");
        // The assertion that follows requires the first title to arrive no sooner than 300 ms
        // after reading starts.
        reader.setNowPlayingTimer(300);
        long start = System.currentTimeMillis();
        media(reader, 64);
        // each block's title comes on a timer of its own, so in either order
        Set<String> received = new HashSet<String>();
        received.add(titles.poll(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 300);
        received.add(titles.poll(5, TimeUnit.SECONDS));
        // Only the text between the quotes is kept, and the NUL padding is dropped.
        assertEquals(Set.of("X", "Artist - Song"), received);
    }
}
