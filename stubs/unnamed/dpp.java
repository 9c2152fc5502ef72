// Stand-in for the obfuscated type token that Splash uses: new dpp<T>(){}.a_4() gives T's Type.
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class dpp<T> {

	public Type a_4() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
