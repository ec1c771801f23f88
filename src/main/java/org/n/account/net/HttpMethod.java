/*
 * Source-only int constants for request modes, with POST as 17, GET as 34, DOWNLOAD as 35 and
 * UPLOAD as 36.
 */
package org.n.account.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>description：Http请求方式，post,get
 */
@Retention(RetentionPolicy.SOURCE)
public @interface HttpMethod {

    int POST = (0x01 << 4) + 0x01;

    int GET = (0x01 << 5) + (0x01 << 1);

    int DOWNLOAD = (0x01 << 5) + (0x01 << 1) + (0x01);

    int UPLOAD = (0x01 << 5) + (0x01 << 2);
}
