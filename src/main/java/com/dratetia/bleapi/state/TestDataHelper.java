/*
 * Parses the comma-separated device table line by line into TestDataBean objects and publishes
 * them through a static list.
 */
package com.dratetia.bleapi.state;

import java.util.ArrayList;

/**
 * Reads the TestData table into databeanArrayList, which BleStateCheckVersion searches by serial
 * number.
 */
public class TestDataHelper {

    /**
     * Replaced as a whole by each new helper, so a reader never sees a half-filled list.
     */
    public static ArrayList<TestDataBean> databeanArrayList = new ArrayList<>();

    public TestDataHelper(String testData) {
        ArrayList<TestDataBean> list = new ArrayList<>();
        // Lines with fewer than two fields, blank ones included, are skipped. trim also removes a
        // trailing carriage return. The date is set only when a third field exists.
        for (String line : testData.split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length < 2) {
                continue;
            }
            TestDataBean bean = new TestDataBean();
            bean.setSerialNum(fields[0].trim());
            bean.setSecretData(fields[1].trim());
            if (fields.length > 2) {
                bean.setDate(fields[2].trim());
            }
            list.add(bean);
        }
        databeanArrayList = list;
    }
}
