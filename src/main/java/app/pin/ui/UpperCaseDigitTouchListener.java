package app.pin.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import app.ui.keyboard.Constants;

// Listener implementing onTouch() method
final class UpperCaseDigitTouchListener implements View.OnTouchListener {
    // Fields
    private GradientDrawable drawable; // gradient drawable
    private Button button; // current button
    private View view; // package view
    private EditText pinDisplay; // PIN edittext
    private StringBuffer pinBuffer; // PIN edittext data buffer
    private View rootView; // package view

    // Constructor
    UpperCaseDigitTouchListener(GradientDrawable adrawable, Button abutton, View aview, EditText apinDisplay, StringBuffer apinBuffer, View arootView) {
        // Set fields
        this.drawable = adrawable;
        this.button = abutton;
        this.view = aview;
        this.pinDisplay = apinDisplay;
        this.pinBuffer = apinBuffer;
        this.rootView = arootView;
    }

    // Override onTouch()
    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Act according to MotionEvent type
        switch (event.getAction()) {
            // Only DOWN and UP change anything. The same drawable is reused, and press and release
            // differ only by fill colour.
            case MotionEvent.ACTION_DOWN:
                // Create button background
                this.drawable.setShape(GradientDrawable.RECTANGLE);
                this.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                this.drawable.setColor(Constants.pressedColor);
                this.drawable.setCornerRadius(15);
                this.drawable.setStroke(1, Color.parseColor("#D2D2D2"));
                this.button.setBackground(this.drawable);
                break;

            // Shift is read at release time, so a toggle made between press and release applies to
            // this key.
            case MotionEvent.ACTION_UP:
                // Hide PIN label
                ((ImageView) this.view.findViewById(805306375)).setVisibility(View.INVISIBLE);

                // Set text size
                this.pinDisplay.setTextSize(15f);

                // Configure background
                this.drawable.setShape(GradientDrawable.RECTANGLE);
                this.drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                this.drawable.setColor(Color.WHITE);
                this.drawable.setCornerRadius(15);
                this.drawable.setStroke(1, Color.parseColor("#D2D2D2"));
                this.button.setBackground(this.drawable);

                // If shift is on
                if (Constants.shiftEnabled) {
                    // Add clicked char to PIN representation
                    if (this.pinBuffer.length() < 12) {
                        // Append char to masked string
                        this.pinDisplay.setText(this.pinDisplay.getText() + "\u25CF");

                        // Append to actual string in buffer (after mapping to PIN char)
                        char pinChar = Character.toUpperCase(Constants.letterKeyMap.get(v.getId()));
                        // With shift on the mapped letter is upper-cased; for example, a key
                        // mapped to 'a' appends 'A'. The 12-char cap applies in both branches.
                        this.pinBuffer.append(pinChar);
                    }
                }

                // If shift is off
                if (!Constants.shiftEnabled) {
                    // Add clicked char to PIN representation
                    if (this.pinBuffer.length() < 12) {
                        // Append char to masked string
                        this.pinDisplay.setText(this.pinDisplay.getText() + "\u25CF");

                        // Append to actual string in buffer (after mapping to PIN char)
                        char pinChar = Constants.letterKeyMap.get(v.getId());
                        // Shift off appends the mapped char unchanged. The two branches never both
                        // run, since nothing changes the flag between them.
                        this.pinBuffer.append(pinChar);
                    }
                }

                // If PIN length > 5 chars
                if (this.pinBuffer.length() > 5) {
                    // Highlight confirm button
                    AuthPopups.highlightConfirmButton(this.rootView);
                }
                // Confirm lights up from 6 chars, the same bound below which
                // BackspaceClickListener resets it.
                break;
        }

        // Every touch is consumed, so a click listener set on the button never runs.
        return true;
    }
}
