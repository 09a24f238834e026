/*
 * Callback interface that receives a single double start-way value.
 */
package com.priterel.carpoolp;

public interface ClickListener {
    void onClicked(double startWay);
}
