// Stand-in for okhttp's Callback under the name the code uses: a(call, e) = onFailure, a(call, response) = onResponse.
package h;

import java.io.IOException;

public interface f_2 {
    void a(e_2 call, IOException e);

    void a(e_2 call, a0 response) throws IOException;
}
