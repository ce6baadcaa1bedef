/*
 * Binds the bottom bar layout by looking up its navigation LinearLayout once, in the constructor.
 * The other ViewDataBinding overrides are empty or return false, because the layout declares no
 * variables or bound expressions.
 */
package app.alvatia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.alvatia.R;

/**
 * Binding for layout_bottom_bar, included in activity_main as includeBotoombar; root is the
 * included layout's root view.
 */
public class LayoutBottomBarBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout llNavigationBar;

    public LayoutBottomBarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The cast needs llNavigationBar to be a LinearLayout in the layout; any other view type
        // throws ClassCastException here.
        this.llNavigationBar = (LinearLayout) root.findViewById(R.id.llNavigationBar);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns false because there is no variable or observable whose change could leave a
        // binding pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
