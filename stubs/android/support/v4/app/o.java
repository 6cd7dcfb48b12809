// Stand-in for the support library's FragmentStatePagerAdapter under the name the code uses: d(int) is getItem(int).
package android.support.v4.app;

public abstract class o extends FragmentStatePagerAdapter {
    public o(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment d(int position);

    @Override
    public Fragment getItem(int position) {
        return d(position);
    }
}
