// Stand-in for okhttp's ResponseBody under the name the code uses: d() = string().
package h;

import java.io.IOException;

import okhttp3.ResponseBody;

public class b0 {
    private final ResponseBody body;

    b0(ResponseBody body) {
        this.body = body;
    }

    public String d() throws IOException {
        return body.string();
    }
}
