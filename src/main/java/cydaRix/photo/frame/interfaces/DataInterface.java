/*
 * Callback that receives a single string value through onResult.
 */
package cydaRix.photo.frame.interfaces;

public interface DataInterface {
    void onResult(String value);
}
