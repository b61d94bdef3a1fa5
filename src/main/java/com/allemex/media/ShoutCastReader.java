/*
 * Removes ShoutCast in-stream metadata from an audio stream. After every icyMetaInt media bytes,
 * the stream holds a length byte N followed by N*16 metadata bytes. readMediaData copies only
 * media bytes into the caller's buffer and passes metadata bytes to getMetadata. mediaPos, metaPos
 * and startMeta persist between calls, so a block split across reads is resumed. Each complete
 * block schedules a timer that, after nowPlayingTimer ms, parses the title and passes it to
 * RadioPlayer's listener.
 */
package com.allemex.media;

import com.allemex.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ShoutCastReader {

	private int icyMetaInt;
	/**
	 * -100 means the length byte of the next block has not been read yet.
	 */
	private int metaDataLength = -100;
	private int mediaPos = 0;
	private int metaPos = 0;
	private boolean startMeta = false;
	private byte[] metaBuffer;
	private int nowPlayingTimer = 0;

	/**
	 * A non-numeric header leaves icyMetaInt at 0.
	 */
	public ShoutCastReader(final String icyMetaString) {
		try {
			setIcyMetaint(Integer.parseInt(icyMetaString));
		} catch (NumberFormatException e) {
		}
	}

	protected void setNowPlayingTimer(int timer) {
		nowPlayingTimer = timer;
	}

	/**
	 * Reads up to available bytes and returns how many media bytes were written from readPos, or
	 * -1 at end of stream; an exception returns the count reached so far.
	 */
	public int readMediaData(final InputStream is, final byte[] buffer, final int readPos, final int available)
			throws IOException {

		int res = 0;
		try {
			final byte[] tmp = new byte[available];
			int size = is.read(tmp, 0, available);

			if (size == -1) {
				return -1;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(tmp, 0, size);
			int writePos = readPos;

			// A block left unfinished by the previous read is completed first, and its bytes are
			// taken out of size.
			if (startMeta) {
				int r = getMetadata(bais);
				size -= r;
			}

			while (true) {
				// Example: with icyMetaInt 16000, mediaPos 15000 and size 20480, p is 1000 media
				// bytes. The metadata block then follows, and the remaining 19480 - r2 bytes are
				// read as media only if they fit within 16000; otherwise the loop runs again.
				if ((mediaPos + size) > getIcyMetaint()) {
					int r1 = 0;
					int r2 = 0;
					int p = getIcyMetaint() - mediaPos;

					if (p > 0) {
						r1 = bais.read(buffer, writePos, p);
					}

					mediaPos += r1;
					if (r1 != -1) {
						res += r1;
					}

					// Metadata is parsed only when bytes remain past the boundary.
					if (size > p && mediaPos >= getIcyMetaint()) {

						startMeta = true;
						mediaPos = 0;
						r2 = getMetadata(bais);
					}

					int s = size - (r1 + r2);
					if (s <= getIcyMetaint()) {
						int r3 = bais.read(buffer, (writePos + r1), s);
						// -1 when the metadata took the rest of this read: no media bytes.
						if (r3 != -1) {
							mediaPos += r3;
							res += r3;
						}
						break;
					} else {
						size = s;
						// Only the media bytes went into buffer; the metadata bytes were left out.
						writePos += r1;
						continue;
					}

				} else {
					int r = bais.read(buffer, writePos, size);
					// Reached only first in the loop, so nothing was counted before; -1 when the
					// metadata took the whole read.
					if (r != -1) {
						mediaPos += r;
						res = r;
					}
					break;
				}
			}

			return res;

		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * Returns the bytes consumed, which may be part of a block; startMeta then stays true, so the
	 * next read resumes the block. A length byte of 0 consumes one byte and resets at once.
	 */
	private int getMetadata(final InputStream is) throws IOException {
		int b = 0;
		String data = null;

		if (metaDataLength == -100) {
			metaDataLength = is.read();
			if (metaDataLength != -1) {
				b++;
			}
		}

		if (metaDataLength > 0) {
			if (metaBuffer == null) {
				metaBuffer = new byte[metaDataLength * 16];
			}

			int r = is.read(metaBuffer, metaPos, (metaBuffer.length - metaPos));
			// Nothing is read when the block's length byte was the last byte of this read.
			if (r > 0) {
				b += r;
				metaPos += r;
			}
			if (metaPos == metaDataLength * 16) {
				data = new String(metaBuffer, 0, metaBuffer.length);
				Logger.log("ShoutCastProtocol---------------------getMetadata==============data=--" + data);
			}
		}

		// For example, a length byte of 2 completes after 32 bytes; the state then resets for the
		// next block.
		if (metaPos == metaDataLength * 16) {

			if (data != null && data.length() > 1 && metaBuffer != null) {
				startNowPlayingTimer(data);
			}

			metaBuffer = null;
			metaDataLength = -100;
			metaPos = 0;
			startMeta = false;
		}

		return  b;
	}

	public void setIcyMetaint(int icyMetaint) {
		icyMetaInt = icyMetaint;
	}

	public int getIcyMetaint() {
		return icyMetaInt;
	}

	/**
	 * Takes the text between "=" and ";", dropping one character after "=" and one before ";". For
	 * example, StreamTitle='Song'; yields Song.
	 */
	private String parseMetaData(final String meta) {
		String ret = null;
		try {
			final int idx = meta.indexOf("=");
			final int idx2 = meta.indexOf(";");
			if (idx > 0 && idx2 > 0) {
				ret = meta.substring(idx + 2, idx2 - 1);

			} else {
				ret = meta.substring("StreamTitle=".length() + 1, meta.length() - 3).trim();
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Each complete block starts its own Timer.
	 */
	private void startNowPlayingTimer(final String data) {
		Timer timerclient = null;
		try {

			timerclient = new Timer();
			timerclient.schedule(new NowPlayingInfoTimer(data), nowPlayingTimer);

		} catch (final IllegalStateException e) {

			if (timerclient != null) {
				timerclient.cancel();
			}
		}
	}

	private class NowPlayingInfoTimer extends TimerTask {
		private String metaData;

		protected NowPlayingInfoTimer(final String data) {
			metaData = data;
		}

		public void run() {
			if (RadioPlayer.getPlayer().getRadioPlayerListener() != null) {
				final String meta = parseMetaData(metaData);
				RadioPlayer.getPlayer().getRadioPlayerListener().updateNowPlayingMetaData(meta);
			}
		}
	}
}
