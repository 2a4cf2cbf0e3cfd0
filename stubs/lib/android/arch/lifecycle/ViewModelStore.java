// Stand-in for android.arch.lifecycle.ViewModelStore (lifecycle-viewmodel 1.1.1, not served).
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

/** Keyed ViewModels of one owner. */
public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        if (old != null && old != viewModel) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return map.get(key);
    }

    /** Clears every held ViewModel and forgets them. */
    public final void clear() {
        for (Map.Entry<String, ViewModel> e : map.entrySet()) {
            e.getValue().onCleared();
        }
        map.clear();
    }
}
