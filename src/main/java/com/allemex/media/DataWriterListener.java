/*
 * Callbacks through which RadioStreamWriter reports write progress, finished files and connection
 * errors.
 */
package com.allemex.media;

import java.io.File;

interface DataWriterListener {
	void onDataWriting(int requestId);

	void finishWriting(int requestId, File file, int size);

	void onConnectionError();
}
