/*
 * Copies an HTTP radio stream into cache files for two players. A request starts a thread that
 * takes the instance lock and opens the connection only if none is open, so later requests keep
 * reading the same stream. It writes bytes to a new timestamped file until a size threshold is
 * reached or stop is set, then reports the file and its byte count through DataWriterListener.
 * When the server sends icy-metaint, reads go through ShoutCastReader so that only media bytes
 * reach the file. stopAll closes the stream and deletes the player files from the cache directory.
 */
package com.allemex.media;

import com.allemex.io.Connector;
import com.allemex.util.Logger;
import com.allemex.util.ResourceBundleSupport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class RadioStreamWriter implements Runnable {
	private static RadioStreamWriter streamWriter;
	private ShoutCastReader shoutCastReader;
	private HttpURLConnection cn;
	private int command;
	protected FileDescriptor fd;
	private DataWriterListener dataWriterListener;
	private InputStream mediaStream;
	private boolean isNowPlaying = false;
	/**
	 * isFirst is only read and cleared in this class; while it is false, first-player writes stop
	 * at firstBufSize and update bufferingPercentage.
	 */
	protected boolean isFirst, stop, killAll;
	/**
	 * Byte thresholds: fileMaxSize for a full segment, firstBufSize for a first-player write while
	 * isFirst is false.
	 */
	private int fileMaxSize = 384000;
	private int firstBufSize = 100000;
	private int bufferSize, bufferingPercentage = 0;
	private File temp1, temp2;
	private String sourcePath;
	private int nowPlayingTimer;
	private Thread recentWriter;

	protected static final int FIRST_PLAYER = 1001;
	protected static final int SECOND_PLAYER = 1002;

	private RadioStreamWriter() {
	}

	public static RadioStreamWriter getInstance() {
		if (streamWriter == null) {
			streamWriter = new RadioStreamWriter();
		}
		return streamWriter;
	}

	public void setShoutCastReader(ShoutCastReader reader) {
		shoutCastReader = reader;
	}

	public void setNowPlaying(boolean isNowPlaying) {
		this.isNowPlaying = isNowPlaying;
	}

	public boolean isNowPlaying() {
		return isNowPlaying;
	}

	protected void requestWriteFirstPlayerData(String sourcePath) {
		start(FIRST_PLAYER, sourcePath);
	}

	protected void requestWriteSecondPlayerData(String sourcePath) {
		start(SECOND_PLAYER, sourcePath);
	}

	/**
	 * Holds the instance lock for the whole write, so getBufferSize and getFileFD block until the
	 * current write ends.
	 */
	public synchronized void run() {
		try {

			connectToStream();
			writeDataSource();

			// After stopAll the loop still exits normally, and killAll keeps that cut-short file
			// from being reported.
			if (dataWriterListener != null && !killAll) {
				dataWriterListener.finishWriting(command, getSourceFile(), bufferSize);
			}

		} catch (IOException ioe) {
			Logger.log("RadioStreamWriter------run =====IOException==========" + ioe.getMessage());
			// A failed stream is not reused: the next request connects again.
			closeStream();

			// stopAll closes the stream on purpose; that is no connection error.
			if (dataWriterListener != null && !killAll) {
				dataWriterListener.onConnectionError();
			}

		} catch (Throwable e) {
			if (dataWriterListener != null && !killAll) {
				dataWriterListener.onConnectionError();
			}
		}
	}

	private void closeStream() {
		try {
			if (mediaStream != null) {
				mediaStream.close();
				mediaStream = null;
			}

			if (cn != null) {
				cn.disconnect();
				cn = null;
			}

		} catch (IOException ioex) {
		} catch (Exception e) {
		}
	}

	/**
	 * Only sets the flag that the write loop checks between reads; clearing recentWriter does not
	 * interrupt the thread, so a blocked read ends only when data arrives or the stream closes.
	 */
	protected void stop() {
		stop = true;
		if (recentWriter != null) {
			recentWriter = null;
		}
	}

	/**
	 * killAll is set before closeStream, so the read that fails on the closed connection reports
	 * no error.
	 */
	protected void stopAll() {
		System.err.println("-------RadioStreamWriter stopAll--------------------------");
		shoutCastReader = null;
		killAll = true;
		isFirst = false;
		closeStream();
		stop();

		if (temp1 != null) {
			temp1.delete();
			temp1 = null;
		}
		if (temp2 != null) {
			temp2.delete();
			temp2 = null;
		}

		deleteOldTempFiles();
	}

	/**
	 * stop and killAll are cleared before the thread starts, so an earlier stop does not end this
	 * write; a thread still waiting for the lock sees the same fields.
	 */
	private void start(final int command, final String sourcePath) {
		recentWriter = null;
		stop = false;
		killAll = false;
		// Every thread runs the same instance; each sets its own request's command and source
		// path once it holds the instance, so a later request does not replace them.
		recentWriter = new Thread(new Runnable() {
			public void run() {
				synchronized (RadioStreamWriter.this) {
					RadioStreamWriter.this.command = command;
					RadioStreamWriter.this.sourcePath = sourcePath;
					RadioStreamWriter.this.run();
				}
			}
		});
		recentWriter.start();
	}

	protected synchronized int getBufferSize() {
		return bufferSize;
	}

	protected synchronized FileDescriptor getFileFD() {
		return fd;
	}

	/**
	 * Picks the file of the request whose command is currently held; any other command value gives
	 * null.
	 */
	protected File getSourceFile() {

		if (command == FIRST_PLAYER) {
			return temp1;
		} else if (command == SECOND_PLAYER) {
			return temp2;
		}

		return null;
	}

	/**
	 * A new ShoutCastReader, with fresh block position, replaces the old one only when a new
	 * connection carries icy-metaint.
	 */
	private void connectToStream() throws IOException {
		if (mediaStream == null) {
			cn = Connector.openHttpConnection(sourcePath, true, true);
			String meta = cn.getHeaderField("icy-metaint");

			if (meta != null && meta.length() > 0) {
				shoutCastReader = new ShoutCastReader(meta);
			}

			mediaStream = cn.getInputStream();
		}
	}

	private void writeDataSource() throws IOException {
		bufferSize = 0;
		int totalWritten;
		int nextWriteAt = firstBufSize;
		int bufSize = 20480;
		String fileName = null;
		InputStream stream;
		File temp;
		FileOutputStream out;

		// For example, a first-player write with isFirst false stops at 100000 bytes; since each
		// read gives at most 20480 bytes, the fifth full read reaches 102400 and ends it. Other
		// writes stop at 384000.
		if (command == FIRST_PLAYER) {
			if (!isFirst) {
				nextWriteAt = firstBufSize;
				bufferingPercentage = 0;

			} else {
				nextWriteAt = fileMaxSize;
			}

			fileName = "stwplayer1" + System.currentTimeMillis();

			// The previous file of the same player is deleted before the new one is written.
			if (temp1 != null) {
				temp1.delete();
				temp1 = null;
			}

		} else if (command == SECOND_PLAYER) {
			nextWriteAt = fileMaxSize;
			fileName = "stwplayer2" + System.currentTimeMillis();

			if (temp2 != null) {
				temp2.delete();
				temp2 = null;
			}
		}

		// The timer is passed on only when it exceeds 1000 ms.
		if (shoutCastReader != null && nowPlayingTimer > 1000) {
			shoutCastReader.setNowPlayingTimer(nowPlayingTimer);
		}

		totalWritten = 0;
		stream = mediaStream;

		if (stream == null) {
			throw new RuntimeException("stream is null");
		}

		temp = new File(ResourceBundleSupport.getAppContext().getCacheDir() + "/" + fileName + ".dat");
		out = new FileOutputStream(temp);

		try {
			while (!stop) {
				int numread;
				byte[] buf;

				buf = new byte[bufSize];

				if (shoutCastReader == null) {
					numread = stream.read(buf);
				} else {
					numread = shoutCastReader.readMediaData(stream, buf, 0, bufSize);
				}

				// The server closed the stream.
				if (numread < 0) {
					throw new IOException("end of stream");
				}
				// A read that yielded no media bytes, for example one holding only metadata, is
				// simply retried.
				if (numread == 0) {
					continue;
				}

				out.write(buf, 0, numread);
				totalWritten += numread;

				// Leaving here skips onDataWriting for the final chunk.
				if (totalWritten >= nextWriteAt) {
					break;
				}

				if (stop) break;

				if (!isFirst) {
					// For example, 40960 bytes written gives 40960*100/100000 = 40 percent.
					bufferingPercentage = (totalWritten * 100) / firstBufSize;
				}

				// Throws NullPointerException when no listener is set; run catches it.
				dataWriterListener.onDataWriting(command);

			}
		} finally {
			// If a read throws, the file is still closed, but temp1 or temp2 stays null because
			// the assignments below are skipped.
			out.close();
		}

		bufferSize = totalWritten;

		if (command == FIRST_PLAYER) {
			temp1 = temp;

		} else if (command == SECOND_PLAYER) {
			temp2 = temp;
		}
	}

	/**
	 * Returns an empty string outside 1 to 99, so nothing shows before buffering starts or once it
	 * reaches 100.
	 */
	public String getBufferingPercentage() {
		if (bufferingPercentage <= 0 || bufferingPercentage >= 100) {
			return "";
		}
		return String.valueOf(String.valueOf(bufferingPercentage)) + "%";
	}

	protected void setDataWriterListener(DataWriterListener writerListener) {
		dataWriterListener = writerListener;
	}

	protected void setNowPlayingTimer(int timer) {
		nowPlayingTimer = timer;
	}

	/**
	 * Deletes each cache entry whose name contains "stwplayer", matching names from list() to
	 * files from listFiles() by index.
	 */
	private void deleteOldTempFiles() {
		File f = ResourceBundleSupport.getAppContext().getCacheDir();
		for (int i = 0; i < f.list().length; i++) {
			if (f.list()[i] != null) {
				if (f.list()[i].indexOf("stwplayer") >= 0) {
					File file = f.listFiles()[i];
					file.delete();
				}
			}
		}
	}

}
