/*
 * Parses a JSON string into a Jackson tree, returning null for null or empty input and rethrowing
 * any IOException from parsing as an unchecked RuntimeException.
 */
package kr.co.galnozo.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {
	public static JsonNode stringToJsonNode(String strJson) {
		if (strJson == null || strJson.equals("")) {
			return null;
		}
		
		// A new mapper is built on every call.
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jsonFactory = objectMapper.getFactory();
		JsonParser jsonParser;
		JsonNode jsonNode;
		try {
			jsonParser = jsonFactory.createParser(strJson);
			jsonNode = objectMapper.readTree(jsonParser);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return jsonNode;
	}
}
