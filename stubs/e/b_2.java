// Stand-in for Icepick's Injector under the name the code uses: a_2 = Helper, b_3 = Object.
package e;

public class b_2 {
    public static class a_2 extends icepick.Injector.Helper {
        public a_2(String prefix) {
            super(prefix);
        }
    }

    public static class b_3<T> extends icepick.Injector.Object<T> {
    }
}
