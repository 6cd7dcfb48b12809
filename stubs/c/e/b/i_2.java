// Stand-in for gson's JsonArray under the name the code uses: its elements in order.
package c.e.b;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class i_2 implements Iterable<l> {
    private final JsonArray array;

    i_2(JsonArray array) {
        this.array = array;
    }

    @Override
    public Iterator<l> iterator() {
        List<l> elements = new ArrayList<>();
        for (JsonElement element : array) {
            elements.add(new l(element));
        }
        return elements.iterator();
    }
}
