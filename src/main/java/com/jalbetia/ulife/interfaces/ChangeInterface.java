/*
 * Callback that receives a newly chosen city name as a string.
 */
package com.jalbetia.ulife.interfaces;

public interface ChangeInterface {
    void changeCity(String city);
}
