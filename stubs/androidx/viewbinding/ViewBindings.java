// Stand-in for the view-binding library's ViewBindings (not served here): the lookup of a bound
// view by its id below the binding's root.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    private ViewBindings() {
    }

    public static View findChildViewById(View rootView, int id) {
        // Unlike the library, this can return rootView itself and also searches a root that is not
        // a ViewGroup.
        return rootView.findViewById(id);
    }
}
