package no.brivovel.mobilbank.json;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Felles superklasse for JSON-klassene. Gjør om mellom JSON-tekst og objekt med Jackson: getterne
 * gir egenskapene, og de private feltene fylles ved innlesing. Ukjente egenskaper gir unntak.
 */
public class BaseJson {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public BaseJson() {
	}

	/**
	 * @param json JSON-teksten
	 * @param jsonClass klassen teksten skal leses inn i
	 * @return et objekt av jsonClass
	 */
	public static BaseJson stringToJsonObject(String json, Class<? extends BaseJson> jsonClass) throws IOException {
		return MAPPER.readValue(json, jsonClass);
	}

	/**
	 * @return objektet som JSON-tekst
	 */
	public String jsonToString() {
		try {
			return MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
