package com.allelix.customframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GuardarImagen {

    /**
     * Draws the view into a new bitmap of the view's own size.
     */
    public static Bitmap getBitmapFromView(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
