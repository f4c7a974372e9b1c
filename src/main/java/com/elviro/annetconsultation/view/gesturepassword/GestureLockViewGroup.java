/*
 * Runs a 3x3 gesture lock: it builds nine cell views and tracks which cells a drag passes over. It
 * draws the path through them and compares the path with a stored answer. Measuring comes first:
 * onMeasure fixes the grid size, creates the children and maps each cell's rectangle to its view.
 * onLayout, touch hit-testing and line drawing all use that map. Touch events fill the selected
 * list in order, and release computes correctness and notifies the listener. A delayed callback
 * then clears the selection unless a new touch has already done so. Cell ids run row by row from 0
 * to 8.
 */
package com.elviro.annetconsultation.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GestureLockViewGroup extends ViewGroup {
    /**
     * Used only to post the delayed reset after a finished gesture.
     */
    private final Handler handler = new Handler();
    private int gridSize;// 九宫格的大小
    private Paint linePaint;// 路线画笔
    private ArrayList<GestureLockView> childViews = new ArrayList<>(); // 所有的子view
    /**
     * Set on release and cleared by resetSelection. The delayed resets check it, so they do
     * nothing if a new touch began in the meantime.
     */
    private boolean finished = false;
    private PasswordListener passwordListener;
    private Path path;
    private int childSize = 0; // 子view大小
    /**
     * Null while a gesture is in progress. After release it holds the result of isCorrect, which
     * picks the line color.
     */
    private Boolean correct = null;
    /**
     * Maps each cell's layout rectangle to its view. Hit-testing, layout and centre lookup all
     * depend on it.
     */
    private final HashMap<Rect, GestureLockView> rectToView = new HashMap<>();
    private static final int COLUMNS = 3;
    private static final int ROWS = 3;
    private final List<Integer> selected = new ArrayList<>();
    private final List<Integer> answer = new ArrayList<>();
    private final Point touchPoint = new Point();

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint = new Paint();
        path = new Path();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DialogUtil.dpToPxForContext(getContext(), 3));
    }

    /**
     * Runs only while the group has no children, so the rectangles keep the sizes from the first
     * measure pass that reaches here. With gridSize 900: each square is 300, the padding is 50 and
     * childSize is 200. Column 1, row 2 gives id 7 with the rectangle (350, 650, 550, 850).
     */
    private void createChildren() {
        if (getChildCount() != 0) return;
        int squareSize = gridSize / 3;// 小正方形的大小
        int paddingH = gridSize / 18;// 4个边的的padding
        if (childViews == null) {
            childViews = new ArrayList<>();
        } else if (childViews.size() == 0) {
            for (int i = 0; i < 9; i++) {
                GestureLockView childView = new GestureLockView(getContext());
                childView.setId(i);
                childView.setMeasuredParams(childSize);
                childViews.add(childView);
                addView(childView);
            }
        }
        // Loops column by column, but the id r * 3 + c numbers cells row by row, matching the ids
        // set when the children were created.
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                Integer i = r * COLUMNS + c;
                GestureLockView childView = childViews.get(i);
                Rect childRect =
                        new Rect(paddingH + c * squareSize, paddingH + r * squareSize, paddingH + c * squareSize + childSize, paddingH + r * squareSize + childSize);
                rectToView.put(childRect, childView);
            }
        }
    }

    /**
     * Runs 200 ms after a correct gesture. The finished guard skips it if a new touch has already
     * reset the state.
     */
    private void resetOnSuccess() {
        if (!finished) return;
        resetSelection();
        invalidate();
    }

    /**
     * Runs 500 ms after a wrong gesture, so the error path stays visible longer than the success
     * path.
     */
    private void resetOnError() {
        if (!finished) return;
        resetSelection();
        invalidate();
    }

    /**
     * Returns every selected cell to the unselected look, then clears the gesture state so the
     * next drag starts fresh.
     */
    private void resetSelection() {
        for (int i = 0; i < selected.size(); i++) {
            int viewId = selected.get(i);
            childViews.get(viewId).setmCurrentStatus(GestureLockView.Status.STATUS_ON_SELECT);
        }
        selected.clear();
        finished = false;
        correct = null;
    }

    /**
     * Hit-tests with strict bounds, so a point exactly on a cell's edge does not select it. Cells
     * are 2/9 of the grid with 1/9 gaps between them, so the rectangles never overlap and map
     * order does not matter.
     */
    public GestureLockView findChildAt(int x, int y) {
        Iterator<Rect> iterator = rectToView.keySet().iterator();
        Rect rect = null;
        while (iterator.hasNext()) {
            Rect candidate = iterator.next();
            if (x > candidate.left && x < candidate.right && y > candidate.top && y < candidate.bottom) {
                rect = candidate;
                break;
            }
        }
        if (rect == null) return null;
        return rectToView.get(rect);
    }

    /**
     * Compares the selection with the answer element by element, in order. An empty answer accepts
     * any pattern, including an empty one. Different lengths fail at once.
     */
    public boolean isCorrect() {
        if (answer != null && answer.size() != 0) {
            if (selected == null) return false;
            if (selected.size() != answer.size()) return false;
            int size = answer.size();
            int index = 0;
            while (index < size && answer.get(index).equals(selected.get(index))) {
                index++;
            }
            return index == size;
        }
        return true;
    }

    /**
     * Draws nothing until a cell is selected. The line is in the fixed error color only after a
     * finished gesture judged wrong; otherwise it uses the theme color.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (selected.size() <= 0) return;
        if (finished && correct != null && !correct) {
            linePaint.setColor(0xfffa4f35);
        } else {
            // user path
            linePaint.setColor(ContextCompat.getColor(CCPApplication.getInstance(), ThemeResources.getSecondaryColor()));
        }
        path.reset();
        for (int index = 0; index < selected.size(); index++) {
            int viewId = selected.get(index);
            Point center = getViewCenter(childViews.get(viewId));
            // A cell with no rectangle in the map stops drawing altogether, rather than drawing a
            // partial path.
            if (center == null) return;
            if (index == 0) {
                path.moveTo(center.x, center.y);
            } else {
                path.lineTo(center.x, center.y);
            }
        }
        // During a drag, a last segment follows the finger from the latest cell; once finished,
        // the path ends at the last cell.
        if (selected.size() > 0 && !finished) {
            path.lineTo(touchPoint.x, touchPoint.y);
        }
        canvas.drawPath(path, linePaint); // 绘制当前状态绘制的Path
    }

    /**
     * Places each cell at the rectangle computed in createChildren. The layout arguments are
     * ignored.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        for (Rect rect : rectToView.keySet()) {
            GestureLockView view = rectToView.get(rect);
            if (view == null) continue;
            view.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Uses the smaller side so the grid stays square, and makes each cell two thirds of a grid
     * third. A 900 px side gives 200 px cells. Children must exist before measureChildren runs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        gridSize = getMeasuredHeight();
        int width = getMeasuredWidth();
        gridSize = gridSize > width ? width : gridSize;
        childSize = (int) ((gridSize / 3.0f) * 0.6666667f);
        createChildren();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is stored before dispatch, so onDraw can draw the trailing segment to
        // it.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        touchPoint.set(x, y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch clears any result still shown, including one waiting for its
                // delayed reset.
                resetSelection();
                break;
            case MotionEvent.ACTION_MOVE: {
                GestureLockView child = findChildAt(x, y);
                // A cell joins the pattern only once, so moving back over it adds nothing. The
                // listener gets the group's own list, which resetSelection later clears.
                if (child != null && !selected.contains(child.getId())) {
                    child.setmCurrentStatus(GestureLockView.Status.STATUS_SELECT); // 状态改为点中
                    selected.add(child.getId());
                    if (passwordListener != null) {
                        passwordListener.onPatternChanged(selected);
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The result is stored before finished is set. Both feed the line color in onDraw
                // and decide which delayed reset runs.
                correct = isCorrect();
                if (passwordListener != null) {
                    passwordListener.onPatternComplete(correct, selected);
                }
                finished = true;
                invalidate();
                if (correct) {
                    handler.postDelayed(this::resetOnSuccess, 200);
                } else {
                    handler.postDelayed(this::resetOnError, 500);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    /**
     * Finds the view's rectangle by scanning the map, then returns its integer centre, or null if
     * the view is not mapped.
     */
    private Point getViewCenter(GestureLockView view) {
        Rect rect = null;
        for (Rect r : rectToView.keySet()) {
            if (rectToView.get(r).equals(view)) {
                rect = r;
                break;
            }
        }
        if (rect == null) return null;
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        return new Point(centerX, centerY);
    }

    /**
     * Copies the given ids into the answer. A null clears the answer, which makes isCorrect accept
     * any pattern.
     */
    public void setmAnswer(List<Integer> pwd) {
        answer.clear();
        if (pwd == null) return;
        answer.addAll(pwd);
    }

    public interface PasswordListener {
        void onPatternChanged(List<Integer> pattern);
        void onPatternComplete(boolean correct, List<Integer> pattern);
    }
}
