/*
 * Lists the error results of BLE device operations, each carrying a string equal to its own
 * constant name.
 */
package com.quanotra.ble;

public enum QuanotraError {
    ERROR_TIMEOUT("ERROR_TIMEOUT"),
    ERROR_DISCONNECTED("ERROR_DISCONNECTED"),
    ERROR_NOT_SUPPORT_BT("ERROR_NOT_SUPPORT_BT"),
    ERROR_BT_DISABLE("ERROR_BT_DISABLE"),
    ERROR_ALREADY_CONNECTED("ERROR_ALREADY_CONNECTED"),
    ERROR_CONNECT_FAILED("ERROR_CONNECT_FAILED"),
    ERROR_NO_CONNECTION("ERROR_NO_CONNECTION"),
    ERROR_CANCEL_CONNECTING("ERROR_CANCEL_CONNECTING"),
    ERROR_MEASUREMENT_FAILURE("ERROR_MEASUREMENT_FAILURE"),
    ERROR_MEASURE_TIMEOUT("ERROR_MEASURE_TIMEOUT"),
    ERROR_ALREADY_START("ERROR_ALREADY_START"),
    ERROR_EKGINITIAL_FAILED("ERROR_EKGINITIAL_FAILED"),
    ERROR_WRITING_DATA("ERROR_WRITING_DATA"),
    ERROR_WRONG_SIZE("ERROR_WRONG_SIZE"),
    ERROR_NO_RECORD("ERROR_NO_RECORD"),
    ERROR_LOST_PACKAGE("ERROR_LOST_PACKAGE"),
    ERROR_SLEEP_MODE("ERROR_SLEEP_MODE"),
    ERROR_TRANSFERRING("ERROR_TRANSFERRING"),
    ERROR_WRITE_ACTIVITY_DATA("ERROR_WRITE_ACTIVITY_DATA"),
    ERROR_BATTERY_LOW("ERROR_BATTERY_LOW"),
    ERROR_UNKNOW_ERROR("ERROR_UNKNOW_ERROR"),
    ERROR_READ_FILE_FAILED("ERROR_READ_FILE_FAILED");

    /**
     * Each constant's string matches its identifier, so toString gives the same text as name().
     */
    private final String name;

    QuanotraError(String s){
        name = s;
    }

    public boolean equalsName(String otherName){
        // Null compares as false; otherwise the match is exact and case-sensitive, so
        // "error_timeout" does not match ERROR_TIMEOUT.
        return (otherName == null) ? false : name.equals(otherName);
    }
    public String toString(){
        return name;
    }
}
