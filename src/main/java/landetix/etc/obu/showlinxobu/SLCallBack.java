/*
 * Callback interface receiving integer BLE and pre-authorisation state updates.
 */
package landetix.etc.obu.showlinxobu;

public interface SLCallBack {
    void ReturnBleState(int state);
    void ReturnActState(int state);
}
