// Stand-in for the line colour picker library's listener: told the colour a touch picked.
package unnamed;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
