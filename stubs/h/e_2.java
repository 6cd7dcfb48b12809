// Stand-in for okhttp's Call under the name the code uses: a(callback) = enqueue.
package h;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    public void a(final f_2 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.a(e_2.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    callback.a(e_2.this, new a0(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
