/*
 * Stand-in for Huawei HMS: the answer to a token request (the token itself is broadcast).
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Status;

public class TokenResult {
    private final Status status;

    public TokenResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
