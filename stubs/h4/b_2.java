// Stand-in for the view-binding library's ViewBindings (not served here): the lookup of a bound
// view by its id below the binding's root.
package h4;

import android.view.View;

public final class b_2 {
    private b_2() {
    }

    public static View a(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
