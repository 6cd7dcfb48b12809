// Stand-in for commons-lang3's StringUtils under the name the code uses; the members are e_2's.
package d.a.a.a.a;

public class StringUtils extends e_2 {
}
