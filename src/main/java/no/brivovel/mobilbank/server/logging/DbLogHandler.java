/*
 * Forwards each java.util.logging record to LogRpgWrapper.logg. The user is taken from the
 * record's first parameter, and any thrown exception's message and stack frames are appended to
 * the message text.
 */
package no.brivovel.mobilbank.server.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import no.brivovel.rpg.LogRpgWrapper;

public class DbLogHandler extends Handler {

	@Override
	public void publish(LogRecord record) {

		Object[] parameters = record.getParameters();

		// A missing parameter array, an empty one or a null first parameter all give an empty user
		// string.
		String user = parameters != null && parameters.length > 0 ? (record.getParameters()[0] == null ? "" : record.getParameters()[0].toString()) : "";
		String logEntry = record.getMessage();

		// Legg stack trace bakerst
		if (record.getThrown() != null) {

			Throwable thrown = record.getThrown();

			StringBuilder stringBuilder = new StringBuilder(logEntry + " " + thrown.getMessage() + " ");

			StackTraceElement[] stackTrace = thrown.getStackTrace();
			// Frames are joined by single spaces so the whole trace stays in one log entry.
			for (StackTraceElement el : stackTrace) {
				stringBuilder.append(el.toString() + " ");
			}

			logEntry = stringBuilder.toString();
		}

		// getMessage is the raw message without parameter substitution, so the first parameter
		// serves only as the user field.
		LogRpgWrapper.logg(0, 0, 0, record.getLevel().getName(), user, logEntry, record.getSourceClassName(), record.getSourceMethodName(), record.getThreadID());
	}

	@Override
	public void close() throws SecurityException {
	}

	@Override
	public void flush() {
	}

}
