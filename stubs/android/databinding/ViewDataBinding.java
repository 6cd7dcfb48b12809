// Stand-in for the data binding library's ViewDataBinding: the root view of a bound layout.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
