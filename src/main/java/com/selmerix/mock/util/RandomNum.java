package com.selmerix.mock.util;

import org.apache.commons.lang3.RandomStringUtils;

public final class RandomNum {

    private RandomNum() {
    }

    /**
     * a random string of letters and digits
     *
     * @param length how many characters
     */
    public static String getKey(int length) {
        // Backed by SecureRandom. A negative length throws IllegalArgumentException.
        return RandomStringUtils.secure().nextAlphanumeric(length);
    }
}
