/*
 * Test helper that feeds synthetic touches to a gesture grid: a down at the first cell, a move to
 * each cell's centre in turn, then an up at the last. Cell positions come from the children whose
 * view ids equal the cell numbers, so the grid must already be laid out. It idles the main looper
 * before and after drawing, so pending layout and the grid's result callbacks run before the test
 * asserts. forgetLock clears GestureLockPreferences' static handles between tests.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.util.GestureLockPreferences;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** For the tests: draws a pattern on a gesture grid with the finger, cell by cell (cells 0-8, row by row). */
public final class Gestures {

    /** GestureLockPreferences keeps the preferences of the first app it met in static fields: each test starts afresh. */
    public static void forgetLock() {
        // Reflection sets the private static fields to null, so the next getInstance call binds to
        // the current application.
        ReflectionHelpers.setStaticField(GestureLockPreferences.class, "prefs", null);
        ReflectionHelpers.setStaticField(GestureLockPreferences.class, "editor", null);
    }

    public static void draw(ViewGroup grid, int... cells) {
        // Runs queued main-thread work first, so the cell positions are read after pending layout.
        ShadowLooper.idleMainLooper();
        // Every event shares this down time, so the grid sees them all as one gesture.
        long down = SystemClock.uptimeMillis();
        float[] first = centre(grid, cells[0]);
        touch(grid, down, MotionEvent.ACTION_DOWN, first);
        float[] last = first;
        // The loop starts again at the first cell, so that cell also gets a move right after the
        // down.
        for (int cell : cells) {
            last = centre(grid, cell);
            touch(grid, down, MotionEvent.ACTION_MOVE, last);
        }
        touch(grid, down, MotionEvent.ACTION_UP, last);
        ShadowLooper.idleMainLooper();
    }

    private static float[] centre(ViewGroup grid, int cell) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Cells are matched by view id, not child index: the child whose id is 4 is cell 4.
            if (child.getId() == cell) {
                return new float[]{child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f};
            }
        }
        // Fails the test if no child has that id, for example when the grid has no children yet.
        throw new AssertionError("no cell " + cell + " (grid not laid out?)");
    }

    private static void touch(ViewGroup grid, long down, int action, float[] at) {
        // The event is placed at the cell's centre in grid coordinates, with no meta keys pressed.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        grid.dispatchTouchEvent(event);
        // The event is recycled after dispatch so the pooled MotionEvent can be reused.
        event.recycle();
    }
}
