// Stand-in for gson's JsonParser under the name the code uses: a(json) = parse(json).
package c.e.b;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class q {
    public l a(String json) {
        try {
            return new l(new JsonParser().parse(json));
        } catch (JsonSyntaxException e) {
            throw new u(e);
        } catch (JsonParseException e) {
            throw new m(e);
        }
    }
}
