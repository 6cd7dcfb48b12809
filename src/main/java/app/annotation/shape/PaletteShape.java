/*
 * A SignShape whose only change is a sample count of 70.
 */
package app.annotation.shape;

public class PaletteShape extends SignShape {
    @Override
    public int getSampleCount(){
        return 70;
    }

}
