// Stand-in for okhttp's Request under the name the code uses: a_2 = Builder (b = url, a = build).
package h;

import okhttp3.Request;

public class y {
    final Request request;

    y(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 b(String url) {
            builder.url(url);
            return this;
        }

        public y a() {
            return new y(builder.build());
        }
    }
}
