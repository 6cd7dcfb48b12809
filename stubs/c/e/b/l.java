// Stand-in for gson's JsonElement under the name the code uses: c() = getAsJsonArray().
package c.e.b;

import com.google.gson.JsonElement;

public class l {
    final JsonElement element;

    l(JsonElement element) {
        this.element = element;
    }

    public i_2 c() {
        return new i_2(element.getAsJsonArray());
    }
}
