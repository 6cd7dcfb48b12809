// Stand-in for the support library's AppCompatActivity under the name the code uses.
package android.support.v7.app;

public class d_2 extends AppCompatActivity {
}
