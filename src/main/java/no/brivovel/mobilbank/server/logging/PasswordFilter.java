/*
 * Masks the value of a JSON-style password field and a token field inside a log record's message.
 * The record is rewritten in place before it is published, and isLoggable always returns true, so
 * no record is ever rejected.
 */
package no.brivovel.mobilbank.server.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class PasswordFilter implements Filter {

	private static final String PASSWORD = "\"password\":\"";
	private static final int PASSWORD_OFFSET = PASSWORD.length();
	private static final String PASSWORD_MASK = "[Passord er filtrert ut av loggen]";

	private static final String TOKEN = "\"token\":\"";
	private static final int TOKEN_OFFSET = TOKEN.length();
	private static final String TOKEN_MASK = "[Engangskode er filtrert ut av loggen]";

	@Override
	public boolean isLoggable(LogRecord logRecord) {

		String message = logRecord.getMessage();
		if (message == null) {
			return true;
		}

		// -------------------------------------------------------------------------------------
		// Maske for password:
		// -------------------------------------------------------------------------------------
		int index = message.indexOf(PASSWORD);

		if (index != -1) {

			// start points just past the value's opening quote, and stop is the next quote. For
			// {"password":"abc"} the characters abc are replaced by the mask and the closing quote
			// is kept.
			int start = index + PASSWORD_OFFSET;
			int stop = message.indexOf('"', start);

			// With no closing quote after the key, the message is left unchanged.
			if (stop != -1) {

				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(message.substring(0, start));
				stringBuilder.append(PASSWORD_MASK);
				stringBuilder.append(message.substring(stop, message.length()));

				message = stringBuilder.toString();
				logRecord.setMessage(message);
			}
		}

		// -------------------------------------------------------------------------------------
		// Maske for token:
		// -------------------------------------------------------------------------------------
		index = message.indexOf(TOKEN);

		if (index != -1) {

			int start = index + TOKEN_OFFSET;
			int stop = message.indexOf('"', start);

			if (stop != -1) {

				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(message.substring(0, start));
				stringBuilder.append(TOKEN_MASK);
				stringBuilder.append(message.substring(stop, message.length()));

				logRecord.setMessage(stringBuilder.toString());
			}
		}

		return true;
	}
}
