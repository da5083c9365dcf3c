package push.lib.core.data;

import java.util.List;

public class ListUtils {

    /** The items separated by commas, as the trigger job splits them. */
    public static String join(List<String> items) {
        return String.join(",", items);
    }
}
