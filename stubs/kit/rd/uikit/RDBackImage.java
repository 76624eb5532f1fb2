/*
 * Stand-in for the maker's own kit (rd.uikit), which no registry serves: the title bar's back
 * control, an image that closes the screen it is on when tapped.
 */
package rd.uikit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RDBackImage extends ImageView {

    public RDBackImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> ((Activity) getContext()).finish());
    }
}
