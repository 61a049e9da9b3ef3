/*
 * Lets a list row be swiped left to show action buttons beneath it. The swipe callback records
 * which row is open and asks the subclass for that row's buttons. Drawing asks again on each frame
 * and slides the row only by the buttons' total width. A touch listener on the list then hit-tests
 * taps against the open row's button rectangles, which use the same layout as drawing. swipedPos
 * and pressedButton carry the state between these steps.
 */
package com.fenrotro.cloudmusic.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe a row to the left to reveal the buttons that instantiateUnderlayButton gives for it; a tap
 * on a revealed button calls its listener with the row's position, a tap elsewhere closes the row.
 */
public abstract class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 80;

    private final Context context;
    private final RecyclerView recyclerView;
    private final int buttonWidth;
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;
    private UnderlayButton pressedButton;

    public RecyclerItemTouchHelper(Context context, RecyclerView recyclerView) {
        // Allows no drag directions and only left swipes.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        // 80 dp converted to pixels, for example 160 at a density of 2.
        this.buttonWidth = (int) (BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // With no open row, touches go to the list as usual.
                if (swipedPos < 0) {
                    return false;
                }
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedButton = buttonAt(e.getX(), e.getY());
                    if (pressedButton == null) {
                        // A press off the buttons closes the row but is not taken, so the list
                        // still handles it.
                        closeSwipedRow();
                    }
                    // Taking the down event means the up event of the same tap comes back here.
                    return pressedButton != null;
                }
                if (e.getAction() == MotionEvent.ACTION_UP && pressedButton != null) {
                    UnderlayButton button = pressedButton;
                    // The button and position are saved before closeSwipedRow sets swipedPos to
                    // -1, so the listener still gets the row that was open.
                    int pos = swipedPos;
                    pressedButton = null;
                    closeSwipedRow();
                    button.listener.onClick(pos);
                    return true;
                }
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping a different row closes the one already open; swiping the same row again keeps it
        // open.
        if (swipedPos != viewHolder.getAdapterPosition()) {
            closeSwipedRow();
        }
        swipedPos = viewHolder.getAdapterPosition();
        // A new list is made each time, so buttons from a previous row are not kept for
        // hit-testing.
        buttons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, buttons);
        recyclerView.invalidate();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        float translationX = dX;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // Rebuilt on each frame so any row being swiped, not only the recorded one, is drawn
            // with its own buttons.
            List<UnderlayButton> rowButtons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, rowButtons);
            float revealed = rowButtons.size() * buttonWidth;
            // Scales the finger's travel to the buttons' width. With a 1080 px row and two 160 px
            // buttons, revealed is 320, so a dX of -540 moves the row by -160 and a full swipe
            // moves it by -320.
            translationX = dX * revealed / itemView.getWidth();
            for (int i = 0; i < rowButtons.size(); i++) {
                // Drawn before super draws the row, so the row covers the buttons until it slides
                // aside.
                rowButtons.get(i).draw(c, buttonRect(itemView, rowButtons.size(), i));
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /** Button i of count sits at the row's right end, the last one rightmost. */
    private RectF buttonRect(View itemView, int count, int i) {
        // With count 2, button 0 spans from right minus two widths to right minus one width, and
        // button 1 ends at the row's right edge.
        float left = itemView.getRight() - (count - i) * buttonWidth;
        return new RectF(left, itemView.getTop(), left + buttonWidth, itemView.getBottom());
    }

    private UnderlayButton buttonAt(float x, float y) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
        // When the open row is not bound, for example after it is scrolled away, no button is hit.
        if (holder == null) {
            return null;
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (buttonRect(holder.itemView, buttons.size(), i).contains(x, y)) {
                return buttons.get(i);
            }
        }
        return null;
    }

    private void closeSwipedRow() {
        int pos = swipedPos;
        // Reset first, so a tap that arrives after this finds no open row.
        swipedPos = -1;
        // The adapter is refreshed only when the old position is still within its items.
        if (pos >= 0 && recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener listener;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.listener = listener;
        }

        /**
         * The icon is a third of the button's height and the label is half the icon size, centered
         * near the bottom. For a 150 px high button, the icon is 50 px wide and starts 16 px below
         * the top, and the text is 25 px with its baseline 25 px above the bottom.
         */
        private void draw(Canvas c, RectF rect) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);
            Drawable image = ContextCompat.getDrawable(context, imageResId);
            int size = (int) (rect.height() / 3);
            if (image != null) {
                int left = (int) (rect.centerX() - size / 2);
                image.setBounds(left, (int) rect.top + size / 3, left + size, (int) rect.top + size / 3 + size);
                image.draw(c);
            }
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(text, rect.centerX(), rect.bottom - size / 2f, paint);
        }
    }
}
