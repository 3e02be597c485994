package com.ellelor.hsa_library.floatingbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A round action button floating over a screen; its layout gives it its word and colour.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; without it the button cannot be declared in XML.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
