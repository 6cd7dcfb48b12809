// Stand-in for okhttp's OkHttpClient under the name the code uses: b_2 = Builder, a(request) = newCall.
package h;

import okhttp3.OkHttpClient;

public class v {
    final OkHttpClient client;

    v(OkHttpClient client) {
        this.client = client;
    }

    public e_2 a(y request) {
        return new e_2(client.newCall(request.request));
    }

    public static class b_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public v a() {
            return new v(builder.build());
        }
    }
}
