// Stand-in for the view-binding library's ViewBinding (not served here): a binding's root view.
package h4;

import android.view.View;

public interface a_2 {
    View getRoot();
}
