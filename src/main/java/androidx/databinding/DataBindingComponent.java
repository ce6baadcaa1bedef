package androidx.databinding;

/**
 * The component interface the data binding processor would generate; this app binds no adapters,
 * so it declares none.
 */
public interface DataBindingComponent {
}
