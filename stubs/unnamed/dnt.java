// Stand-in for the obfuscated JSON mapper that Splash uses: it hands on to Gson.
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class dnt {

	private final Gson gson = new Gson();

	/** The object as JSON. */
	public String a(Object object) {
		return gson.toJson(object);
	}

	/** The JSON read back as the given type; null for null. */
	public <T> T a(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
