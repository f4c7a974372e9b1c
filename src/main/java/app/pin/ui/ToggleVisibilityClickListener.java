package app.pin.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import app.ui.keyboard.Constants;

// Class implementing click listener
final class ToggleVisibilityClickListener implements ImageButton.OnClickListener {
    // Fields
    private ImageButton toggleButton; // toggle button
    private GradientDrawable activeBackground; // active button background
    private Drawable shownImage; // image when shift is on
    private Drawable hiddenImage; // image when shift is off
    private Button[] keyButtons; // array of key buttons

    // Constructor
    ToggleVisibilityClickListener(ImageButton atoggleButton, GradientDrawable aactiveBackground, Drawable ashownImage,
                                  Drawable ahiddenImage, Button[] akeyButtons) {
        // Set fields
        this.toggleButton = atoggleButton;
        this.activeBackground = aactiveBackground;
        this.shownImage = ashownImage;
        this.hiddenImage = ahiddenImage;
        this.keyButtons = akeyButtons;
    }

    // Override onClick()
    @Override
    public final void onClick(View v) {
        // If shift is off
        if (!Constants.shiftEnabled) {
            // Set shift flag
            Constants.shiftEnabled = true;

            // Set button background and image to shift-on state
            this.toggleButton.setBackground(this.activeBackground);
            // Shift state lives in the shared Constants.shiftEnabled flag, so every letter key
            // listener reads this same value. Flipping it here changes what the next letter press
            // appends.
            this.toggleButton.setImageDrawable(this.shownImage);

        } else {
            // Clear shift flag
            Constants.shiftEnabled = false;

            // Set button background and image to shift-off state
            this.toggleButton.setBackground(this.activeBackground);
            // Both states set the same background, and only the image tells shift on from off. Key
            // labels are redrawn after the flag changes, so they match the new state.
            this.toggleButton.setImageDrawable(this.hiddenImage);
        }

        AuthPopups.setLetterCase(this.keyButtons, Constants.shiftEnabled);
    }
}
