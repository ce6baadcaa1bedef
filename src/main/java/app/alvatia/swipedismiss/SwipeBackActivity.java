/*
 * Puts whatever content the activity sets inside one SwipeBackLayout created in onCreate. Each
 * setContentView variant first empties that layout, then adds the new content to it, then installs
 * the layout as the real content view.
 */
package app.alvatia.swipedismiss;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity whose content sits in a SwipeBackLayout, so dragging from the chosen edge (TOP unless
 * setDragEdge says otherwise) slides the screen away and finishes it.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView or setDragEdge, since both use this field.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge edge) {
        swipeBackLayout.setDragEdge(edge);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second setContentView replace the content rather than stack on
        // it; SwipeBackLayout drags only its first child.
        swipeBackLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        swipeBackLayout.removeAllViews();
        swipeBackLayout.addView(view, params);
        super.setContentView(swipeBackLayout);
    }
}
