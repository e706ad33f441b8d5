/*
 * Holds photo layers, draws them in list order and lets touches edit the selected one. A touch
 * down decides the gesture in a fixed priority: the selected layer's aceptar, cerrar and rotar
 * handles, then its body, then, when selection is allowed, the topmost layer under the finger. The
 * moves that follow either shift the layer or turn and scale it about its centre. esquina,
 * contiene and onDraw share the same centre, angle and scale, so the handles drawn are the ones
 * that touches hit.
 */
package com.allelix.customframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A view of photo layers. The selected layer shows three handles at its corners: aceptar (top
 * left) deselects it, cerrar (top right) removes it, and dragging rotar (bottom right) turns and
 * scales it about its centre. Dragging the layer itself moves it.
 */
public class In_ViewPort extends View {

    /**
     * One layer: x and y are its centre in view pixels, escala multiplies the bitmap's size and
     * angulo is in degrees as canvas.rotate takes them.
     */
    class Capa {
        Bitmap imagen;
        float x, y, escala = 1, angulo = 0;
    }

    /**
     * Drawing order: the last layer is drawn on top and is the first one a tap can pick.
     */
    ArrayList<Capa> capas = new ArrayList<Capa>();
    Capa seleccionada;
    Bitmap aceptar, cerrar, rotar;
    /**
     * When false, a tap can't pick a new layer, but the handles and body of the layer already
     * selected still work.
     */
    boolean seleccionable = true;
    boolean moviendo, rotando;
    /**
     * Where the previous touch event was; set after every event, the down included, so the first
     * move is measured from the down point.
     */
    float ultimoX, ultimoY;

    public In_ViewPort(Context context, int aceptar, int cerrar, int rotar){
        super(context);
        this.aceptar = BitmapFactory.decodeResource(getResources(), aceptar);
        this.cerrar = BitmapFactory.decodeResource(getResources(), cerrar);
        this.rotar = BitmapFactory.decodeResource(getResources(), rotar);
    }

    /**
     * Adds the picture as a new selected layer, centred and fitted inside three quarters of the
     * view, so that its handles show inside the card's frame.
     */
    public void addLayer(Context context, Bitmap imagen){
        Capa capa = new Capa();
        capa.imagen = imagen;
        // Example: an 800x600 view and a 400x300 picture give 0.75 * min(2, 2) = 1.5, drawn as
        // 600x450; the view must already have its size.
        capa.escala = 0.75f * Math.min(getWidth() / (float)imagen.getWidth(), getHeight() / (float)imagen.getHeight());
        capa.x = getWidth() / 2f;
        capa.y = getHeight() / 2f;
        capas.add(capa);
        seleccionada = capa;
        invalidate();
    }

    public void setSeleccionable(boolean seleccionable){
        this.seleccionable = seleccionable;
    }

    public void desseleccionar(){
        seleccionada = null;
        invalidate();
    }

    /**
     * The point (esquinaX, esquinaY), given in halves of the layer's size from its centre, where it
     * stands on the view once the layer is scaled and turned.
     */
    float[] esquina(Capa capa, float esquinaX, float esquinaY){
        double a = Math.toRadians(capa.angulo);
        float dx = esquinaX * capa.imagen.getWidth() * capa.escala / 2;
        float dy = esquinaY * capa.imagen.getHeight() * capa.escala / 2;
        // Turns the offset (dx, dy) by the angle and adds the centre; for a 400x300 picture at
        // scale 1.5 and 90 degrees, corner (1, 1) has dx 300 and dy 225 and lands at (x - 225, y +
        // 300).
        return new float[]{(float)(capa.x + dx * Math.cos(a) - dy * Math.sin(a)),
                (float)(capa.y + dx * Math.sin(a) + dy * Math.cos(a))};
    }

    boolean toca(float[] punto, Bitmap icono, float x, float y){
        // A hit is within half the icon's width of the handle's centre; the icon's height plays no
        // part.
        return Math.hypot(x - punto[0], y - punto[1]) <= icono.getWidth() / 2f;
    }

    boolean contiene(Capa capa, float x, float y){
        // Turns the touch by minus the angle into the layer's unturned frame, where a plain
        // half-size test is enough.
        double a = Math.toRadians(-capa.angulo);
        double dx = (x - capa.x) * Math.cos(a) - (y - capa.y) * Math.sin(a);
        double dy = (x - capa.x) * Math.sin(a) + (y - capa.y) * Math.cos(a);
        return Math.abs(dx) <= capa.imagen.getWidth() * capa.escala / 2
                && Math.abs(dy) <= capa.imagen.getHeight() * capa.escala / 2;
    }

    @Override
    protected void onDraw(Canvas canvas){
        for(Capa capa : capas){
            canvas.save();
            // Translate, rotate, then scale, with the bitmap drawn centred on the origin, so the
            // layer turns and scales about its centre as esquina assumes.
            canvas.translate(capa.x, capa.y);
            canvas.rotate(capa.angulo);
            canvas.scale(capa.escala, capa.escala);
            canvas.drawBitmap(capa.imagen, -capa.imagen.getWidth() / 2f, -capa.imagen.getHeight() / 2f, null);
            canvas.restore();
        }
        if(seleccionada != null){
            dibujarIcono(canvas, aceptar, esquina(seleccionada, -1, -1));
            dibujarIcono(canvas, cerrar, esquina(seleccionada, 1, -1));
            dibujarIcono(canvas, rotar, esquina(seleccionada, 1, 1));
        }
    }

    void dibujarIcono(Canvas canvas, Bitmap icono, float[] punto){
        canvas.drawBitmap(icono, punto[0] - icono.getWidth() / 2f, punto[1] - icono.getHeight() / 2f, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX(), y = event.getY();
        switch(event.getActionMasked()){
        case MotionEvent.ACTION_DOWN:
            moviendo = rotando = false;
            // Checked first, so where the handles of a small layer overlap, aceptar wins; a down
            // that hits nothing leaves the selection as it was.
            if(seleccionada != null && toca(esquina(seleccionada, -1, -1), aceptar, x, y))
                seleccionada = null;
            else if(seleccionada != null && toca(esquina(seleccionada, 1, -1), cerrar, x, y)){
                capas.remove(seleccionada);
                seleccionada = null;
            }else if(seleccionada != null && toca(esquina(seleccionada, 1, 1), rotar, x, y))
                rotando = true;
            else if(seleccionada != null && contiene(seleccionada, x, y))
                moviendo = true;
            else if(seleccionable)
                for(int i = capas.size() - 1; i >= 0 && !moviendo; i--)
                    if(contiene(capas.get(i), x, y)){
                        // Searching from the top, the loop stops at the first layer under the
                        // finger because moviendo turns true.
                        seleccionada = capas.get(i);
                        moviendo = true;
                    }
            break;
        case MotionEvent.ACTION_MOVE:
            if(moviendo){
                seleccionada.x += x - ultimoX;
                seleccionada.y += y - ultimoY;
            }else if(rotando){
                // Turns by the change in the finger's angle about the centre and scales by the
                // ratio of its distances: going from 100 to 150 pixels away multiplies escala by
                // 1.5.
                seleccionada.angulo += (float)Math.toDegrees(Math.atan2(y - seleccionada.y, x - seleccionada.x)
                        - Math.atan2(ultimoY - seleccionada.y, ultimoX - seleccionada.x));
                seleccionada.escala *= (float)(Math.hypot(x - seleccionada.x, y - seleccionada.y)
                        / Math.hypot(ultimoX - seleccionada.x, ultimoY - seleccionada.y));
            }
            break;
        }
        ultimoX = x;
        ultimoY = y;
        invalidate();
        // Takes the down too, or the view would get none of the moves.
        return true;
    }
}
