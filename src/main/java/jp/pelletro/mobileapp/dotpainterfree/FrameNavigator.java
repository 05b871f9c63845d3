package jp.pelletro.mobileapp.dotpainterfree;

import android.widget.EditText;

/**
 * Encapsulates the logic for traversing the current frame position among frames according
 * to the predetermined maximum frame count computed from the canvas dimensions
 * */
public class FrameNavigator implements UiStrings {

    // Maximum frames supported by current buffer size given current canvas dimensions
    private static int frameCount;

    /** Index of the current frame in the sequence */
    private static int currentFrame;

    /**
     * Retrieve the frame capacity for the canvas dimensions
     *
     * @return the maximum frame count
     */
    static int getFrameCount() {
        return frameCount;
    }

    /**
     * Parse the value in a text input field as a frame number and return the converted
     * frame index
     *
     * @param text
     *            EditText view widget reference
     * @return Frame index if the text represented a valid frame index, otherwise -1
     */
    static int parseFrameNumber(EditText text) {
        int ret = -1;
        if (NumberChecker.isInteger( text.getText().toString() ) ) {
            int f = Integer.parseInt(text.getText().toString());
            // Input is 1-based; 1..frameCount becomes an index 0..frameCount-1, e.g. "3" gives 2.
            if (f >= 1 && f <= frameCount) {
                ret = f - 1;
            }
        }
        return ret;
    }

    /**
     * Set current frame index
     */
    static void setCurrentFrame(int frame) {
        currentFrame = frame;
    }

    /**
     * Compute and store maximum number of frames supportable by the current buffer size and
     * canvas size
     */
    static void computeFrameCount() {
        // NumberSetting's value times 1,048,576 divided by the pixel count; e.g. 4 with a 64 by 64
        // canvas gives 1024, capped to 1000.
        frameCount = NumberSetting.getValue() * 1024 * 1024 / (CanvasData.getWidth() * CanvasData.getHeight());
        if (frameCount < 1) {
            frameCount = 1;
        } else if (frameCount > 1000) {
            frameCount = 1000;
        }
    }

    /**
     * This method can be invoked to move forward or back one frame, wrapping around at the end
     * of the allowed range, correspondingly
     */
    static void moveFrame(int direction) {
        // Only 11 moves forward; any other value moves back.
        if (direction == 11) { // forward
            // computeFrameCount must run first: a frameCount of 0 makes the modulo throw.
            currentFrame = (currentFrame + 1) % frameCount;
        } else {
            // Adding frameCount - 1 keeps the result non-negative, so frame 0 goes back to the
            // last frame.
            currentFrame = (currentFrame + (frameCount - 1)) % frameCount;
        }
    }

    /**
     * Retrieve the current frame index within the sequence
     */
    static int getCurrentFrame() {
        return currentFrame;
    }

}
