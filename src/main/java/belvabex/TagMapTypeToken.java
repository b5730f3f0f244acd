/*
 * Gson type token capturing the generic type HashMap<String, ArrayList<CustomTagInfo>>.
 */
package belvabex;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

final class TagMapTypeToken
        extends TypeToken<HashMap<String, ArrayList<CustomTagInfo>>> {
}
