package valleVel.com.modules.colorPicker;

import android.view.View;

/** onColorChanged Listener */
public interface OnColorChangedListener {

    /**
     * Color Picker change Listener.
     * @param view View
     * @param mColor Color
     */
    void onColorChanged(View view, int mColor);

    /**
     * Color Picker set Listener.
     * @param view View
     * @param mColor Color
     */
    void onColorPicked(View view, int mColor);
}
