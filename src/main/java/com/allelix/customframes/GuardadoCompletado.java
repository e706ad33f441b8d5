/*
 * Callback for code that is told a saved video's path once saving completes.
 */
package com.allelix.customframes;

interface GuardadoCompletado {
    public void guardadoCompletado(String urlVideo);
}
