// Stand-in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel 1.1.1, not served).
package android.arch.lifecycle;

/** Holds data that survives configuration changes; its store clears it when the owner finishes. */
public abstract class ViewModel {
    /** Called once when the owning store is cleared. */
    protected void onCleared() {
    }
}
