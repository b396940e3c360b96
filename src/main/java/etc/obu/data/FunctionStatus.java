/*
 * Outcome values that device operations report.
 */
package etc.obu.data;

/**
 * 设备操作结果
 */
public enum FunctionStatus {
    SUCCESS,
    FAIL,
    NO_FIND_DEVICE,
    BLE_INVALID
}
