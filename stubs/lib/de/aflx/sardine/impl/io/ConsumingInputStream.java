/*
 * Stand-in for de.aflx.sardine's ConsumingInputStream (see de.aflx.sardine.Sardine): the body of
 * a reply, read to its Content-Length, through its chunks, or to the end of the connection;
 * closing it closes the connection.
 */
package de.aflx.sardine.impl.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ConsumingInputStream extends InputStream {
	private final Socket socket;
	private final InputStream in;
	private final boolean chunked;
	/** Bytes left in the body (or in the current chunk); -1: to the end of the connection. */
	private long left;

	public ConsumingInputStream(Socket socket, InputStream in, long length, boolean chunked) {
		this.socket = socket;
		this.in = in;
		this.chunked = chunked;
		this.left = chunked ? 0 : length;
	}

	/** One header line, without its CRLF. */
	public static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c == -1) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (chunked && left == 0) {
			String size = readLine(in);
			if (size.isEmpty()) { // the CRLF that ends the previous chunk
				size = readLine(in);
			}
			left = Long.parseLong(size.split(";")[0].trim(), 16);
			if (left == 0) {
				left = -2; // the last chunk
			}
		}
		if (left == 0 || left == -2) {
			return -1;
		}
		int n = in.read(b, off, left < 0 ? len : (int) Math.min(len, left));
		if (n > 0 && left > 0) {
			left -= n;
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
