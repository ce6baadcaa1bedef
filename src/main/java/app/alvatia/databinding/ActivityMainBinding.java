/*
 * Binds the activity_main layout. The constructor finds the included bottom bar's root by id,
 * wraps it in its own binding and registers that as a contained binding. The remaining binding
 * methods do nothing, because the layout declares no variables or expressions.
 */
package app.alvatia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.alvatia.R;

/**
 * Binding for activity_main, written the way the data binding processor would write it (no
 * variables, no expressions): the views HomeActivity reads through the binding.
 */
public class ActivityMainBinding extends ViewDataBinding {

    @NonNull
    public final LayoutBottomBarBinding includeBotoombar;

    public ActivityMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The include must keep the id includeBotoombar, because the view found here is handed
        // straight to the nested binding as its root.
        this.includeBotoombar = new LayoutBottomBarBinding(bindingComponent, root.findViewById(R.id.includeBotoombar));
        setContainedBinding(this.includeBotoombar);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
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
