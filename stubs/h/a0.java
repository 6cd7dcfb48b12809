// Stand-in for okhttp's Response under the name the code uses: a() = body().
package h;

import okhttp3.Response;

public class a0 {
    private final Response response;

    a0(Response response) {
        this.response = response;
    }

    public b0 a() {
        return new b0(response.body());
    }
}
