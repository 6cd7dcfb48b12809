// Stand-in for the lifecycle library's MutableLiveData under the name the code uses: a() = getValue, b() = setValue.
package android.arch.lifecycle;

public class m<T> extends MutableLiveData<T> {
    public T a() {
        return getValue();
    }

    public void b(T value) {
        setValue(value);
    }
}
