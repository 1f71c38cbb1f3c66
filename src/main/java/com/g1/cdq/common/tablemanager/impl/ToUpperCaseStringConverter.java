package com.g1.cdq.common.tablemanager.impl;

import com.g1.cdq.common.tablemanager.TableValueConverter;

/**
 * Converts all String inputs to uppercase
 */
public class ToUpperCaseStringConverter implements TableValueConverter {

    /**
     * Converts the value to uppercase
     */
    @Override
    public Object convertValue(String value) {
        // A null value throws NullPointerException. The conversion uses the default locale.
        return value.toUpperCase();
    }
}
