/*
 * Holds the test-device table as one constant string, returned unchanged by getTestData.
 */
package com.dratetia.bleapi.state;

/**
 * The table of test devices, one per line: serial number (16 hex characters, the OBU id of the
 * c6 reply), secret data (at least 32 hex characters) and date, separated by commas. No test
 * devices are listed, so every OBU takes the plain path to the ready state.
 */
public class TestData {

    private static final String TEST_DATA = "";

    public String getTestData() {
        return TEST_DATA;
    }
}
