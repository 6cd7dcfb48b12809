// Stand-in for gson's Gson under the name the code uses: a(element, type) = fromJson(element, type).
package c.e.b;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

public class f_2 {
    private final Gson gson = new Gson();

    public <T> T a(l element, Class<T> type) {
        try {
            return gson.fromJson(element.element, type);
        } catch (JsonSyntaxException e) {
            throw new u(e);
        } catch (JsonParseException e) {
            throw new m(e);
        }
    }
}
