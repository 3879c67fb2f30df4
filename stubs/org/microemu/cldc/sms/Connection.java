// Stand-in for MicroEmulator's "sms" connection, org.microemu.cldc.sms.Connection in
// microemu-jsr-120 (a no-op there). It sends nothing: each sent text message is recorded
// (number and text) in the static fields below and appended as one line "number<TAB>text"
// to the file named by the system property "sms.log", or printed to standard output.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Nothing is sent: send rejects a closed connection, a non-text message or an empty number,
 * escapes backslash, tab, CR and LF so each message stays one log line, then records it under the
 * class lock.
 */
public class Connection implements MessageConnection, ClosedConnection {

	/** The last message sent, its number and its text, and how many were sent in this JVM. */
	public static volatile TextMessage lastMessage;
	public static volatile String lastNumber, lastText;
	public static volatile int sentCount;

	private String url;
	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		url = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, url);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are supported: " + type);
		}
		Text m = new Text();
		m.setAddress(address);
		return m;
	}

	/**
	 * JSR 120 returns the number of segments a message needs, or 0 if it cannot be sent; this stub
	 * always returns 1, whatever the length.
	 */
	public int numberOfSegments(Message msg) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("not supported");
	}

	public void setMessageListener(MessageListener l) throws IOException {
		throw new IOException("not supported");
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("not a text message");
		}
		TextMessage tm = (TextMessage) msg;
		String number = number(tm.getAddress());
		if (number.length() == 0) {
			throw new IOException("no number");
		}
		String text = tm.getPayloadText() == null ? "" : tm.getPayloadText();
		String line = number + "\t" + text.replace("\\", "\\\\").replace("\t", "\\t")
				.replace("\r", "\\r").replace("\n", "\\n");
		record(tm, number, text, line);
	}

	private static synchronized void record(TextMessage tm, String number, String text, String line) throws IOException {
		String file = System.getProperty("sms.log");
		if (file == null || file.length() == 0) {
			System.out.println(line);
		} else {
			// An unwritable file throws here (FileNotFoundException is an IOException).
			OutputStream out = new FileOutputStream(file, true);
			try {
				PrintStream ps = new PrintStream(out, false, "UTF-8");
				ps.print(line + "\n");
				ps.flush();
				if (ps.checkError()) {
					throw new IOException("cannot write " + file);
				}
			} finally {
				out.close();
			}
		}
		if (tm instanceof Text) {
			((Text) tm).timestamp = new Date();
		}
		lastMessage = tm;
		lastNumber = number;
		lastText = text;
		sentCount++;
	}

	public void close() throws IOException {
		closed = true;
	}

	/** "sms://+4512345678:5000" gives "+4512345678"; null gives "". */
	static String number(String address) {
		if (address == null) {
			return "";
		}
		String s = address.startsWith("sms://") ? address.substring(6) : address;
		int colon = s.indexOf(':');
		return (colon >= 0 ? s.substring(0, colon) : s).trim();
	}

	/** A text message: address, payload text, and the time it was sent. */
	static class Text implements TextMessage {
		private String address, text;
		Date timestamp;

		public String getAddress() { return address; }
		public void setAddress(String a) { address = a; }
		public Date getTimestamp() { return timestamp; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String t) { text = t; }
	}
}
