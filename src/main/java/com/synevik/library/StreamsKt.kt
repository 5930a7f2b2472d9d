/*
 * Stream helpers: copyTo moves bytes in buffer-sized chunks until the end of the stream, and
 * readBytes uses it to gather a whole stream into one array. Neither closes a stream.
 */
package com.synevik.library

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
			var bytesCopied: Long = 0
			val buffer = ByteArray(bufferSize)
			var bytes = read(buffer)
			// read returns -1 at end of stream, while a read of 0 bytes keeps the loop going.
			while (bytes >= 0) {
				out.write(buffer, 0, bytes)
				bytesCopied += bytes
				bytes = read(buffer)
			}
			return bytesCopied
		}

@Throws(IOException::class)
internal fun InputStream.readBytes(): ByteArray {
			// available() is only a starting-size hint, and the output buffer grows as needed.
			val buffer = ByteArrayOutputStream(Math.max(DEFAULT_BUFFER_SIZE, this.available()))
			copyTo(buffer)
			return buffer.toByteArray()
		}
