// Stand-in for the data binding library's DataBindingComponent (generated per app; none has members here).
package android.databinding;

public interface DataBindingComponent {
}
