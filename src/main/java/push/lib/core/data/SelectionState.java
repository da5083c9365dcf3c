package push.lib.core.data;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/** The answers picked so far in each survey notification, by notification id and answer index. */
public class SelectionState {

    private static final SelectionState instance = new SelectionState();

    public final SparseArray<SparseBooleanArray> selections = new SparseArray<>();

    public static SelectionState getInstance() {
        return instance;
    }

    public synchronized SparseBooleanArray getSelection(int notificationId) {
        SparseBooleanArray selection = selections.get(notificationId);
        if (selection == null) {
            selection = new SparseBooleanArray();
            selections.put(notificationId, selection);
        }
        return selection;
    }

    public synchronized void setSelected(int notificationId, int index, boolean selected) {
        getSelection(notificationId).put(index, selected);
    }
}
