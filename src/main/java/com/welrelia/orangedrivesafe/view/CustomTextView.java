package com.welrelia.orangedrivesafe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrelia.orangedrivesafe.R;

/**
 * Vista Personalizada para mostrar el TextView con una fuente personalizada
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Obtenemos la ruta de la fuente del XML
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        // The attribute's value is used as a path inside the app's assets folder.
        String fontName = styledAttrs.getString(R.styleable.customfont_customfont);
        styledAttrs.recycle();
        //cargamos la fuente personalizada
        if (!isInEditMode()) {
            init(fontName);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //Obtenemos la ruta de la fuente del XML
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        String fontName = styledAttrs.getString(R.styleable.customfont_customfont);
        styledAttrs.recycle();
        //cargamos la fuente personalizada
        if (!isInEditMode()) {
            init(fontName);
        }
    }

    private void init(String path) {
        // Without the customfont attribute the view keeps the default typeface.
        if (path == null) {
            return;
        }
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), path);
        setTypeface(tf);
    }
}
