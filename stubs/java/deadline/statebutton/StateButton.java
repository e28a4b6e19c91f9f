// Stand-in for the StateButton library (deadline.statebutton): a plain Button.
package deadline.statebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    public StateButton(Context context) {
        super(context);
    }

    /**
     * Only plain Button attributes take effect; the library's state colour, stroke and radius
     * attributes are ignored here.
     */
    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
