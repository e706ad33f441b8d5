/*
 * Lets the user pick one of three card frames and then the camera or the gallery, then starts
 * EditorTarjetas with the frame number as "indice" and the source as "camara" and finishes itself.
 * When started with "restaurar", it forwards every extra to the editor without showing its layout.
 */
package com.allelix.customframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The start: offers the card frames, then opens EditorTarjetas with the chosen "indice" and
 * "camara". With the extra "restaurar" (Compartir's back) it reopens the editor at once.
 */
public class Splash extends Activity{

    int indice = 1;
    /**
     * Position i in this array is frame number i + 1.
     */
    int[] tarjetas = {R.id.tarjeta1, R.id.tarjeta2, R.id.tarjeta3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the restaurar branch, so it runs on both paths.
        new Common().inicializar(this);

        if(getIntent().hasExtra("restaurar")){
            Intent intent = new Intent(this, EditorTarjetas.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.splash);
        for(int i = 0; i < tarjetas.length; i++)
            findViewById(tarjetas[i]).setOnClickListener(new OnClickListener(){
                int numero;
                public OnClickListener sets(int numero){this.numero = numero;return this;}
                @Override public void onClick(View v) {elegirTarjeta(numero);}
            }.sets(i + 1));
        findViewById(R.id.camara).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
            abrirEditor(true);
        }});
        findViewById(R.id.galeria).setOnClickListener(new OnClickListener(){@Override public void onClick(View v) {
            abrirEditor(false);
        }});
        elegirTarjeta(indice);
    }

    public void elegirTarjeta(int numero){
        indice = numero;
        for(int i = 0; i < tarjetas.length; i++)
            findViewById(tarjetas[i]).setBackgroundColor(i + 1 == numero ? 0xFFFFC107 : 0);
    }

    public void abrirEditor(boolean camara){
        Intent intent = new Intent(this, EditorTarjetas.class);
        intent.putExtra("indice", indice);
        intent.putExtra("camara", camara);
        startActivity(intent);
        finish();
    }
}
