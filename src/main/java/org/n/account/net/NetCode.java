/*
 * Groups integer result codes as constants on a source-retention annotation, so they exist only at
 * compile time. The parsers treat SUCCESS and DEFAULT alike as success, with DEFAULT standing for
 * a reply that has no error_code field.
 */
package org.n.account.net;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.n.account.core.contract.NotProguard;

/**
 * <p>description：错误码
 */
@Retention(RetentionPolicy.SOURCE)
@NotProguard
public @interface NetCode {
    /**
     * no reason
     */
    int DEFAULT = -4112;
    /**
     * unknown reason
     */
    int NET_UNKNOWN_ERROR = -4113;
    /**
     * network error/ can not find the host
     */
    int NET_CONNECTION_ERROR = -4114;
    /**
     * parse error
     */
    int NET_PARSE_ERROR = -4115;

    /**
     * need to toast
     */
    int NEED_TOAST = -4116;

    /**
     * default ok
     */
    int SUCCESS = 0;

    int ERR_EXCEED_LENGTH = 2;

    int NO_CLIENT_ID = 60009;
    int USER_MISSING_AUTHORITY = 40012;
    int USER_IN_BLACKLIST = 40014;
    int USER_EXIST = 40004;
    int ACCOUNT_REQUIRE_UNBIND = 40017;
    int ACCOUNT_REQUIRE_BIND_ANOTHER = 40019;
    int VERIFICATION_ERROR = 40005;
    int ACCOUNT_DATA_ERROR_TOKEN = 40603;
    int ACCOUNT_DATA_ERROR_NET = 40602;

   // 下载文件业务错误码判断
    int DOWNLOAD_FILE_UNZIP_FAILED = 50002;
    /**
     * Passed to onFailure by upload() when the file to send does not exist on disk.
     */
    int FILE_NOT_EXIST = 50003;

    // 上传文件业务错误码判断
    /**
     * 文件相同
     */
    int UPLOAD_FILE_REPEAT = 50001;
    int UPLOAD_MOUDLE_ERROR = 60101;
    int UPLOAD_UNKNOWN_ERROR = 60102;
    int UPLOAD_STORE_ERROR = 60103;
    int UPLOAD_NEED_DOWNLOAD_FIRST = 60104;
    int UPLOAD_FILE_TOO_LARGE = 60105;
    int UPLOAD_FILE_SIGN_ERROR = 60106;
    int UPLOAD_FILE_EXITS = 60107;

    /**
     * 下载文件时业务返回值200，604，400，404
     */
    int DOWNLOAD_FILE_SUCCESS = 200;
    /**
     * These values match HTTP statuses because download() reports any non-200 status directly as
     * its error code, for example 404 stays 404.
     */
    int DOWNLOAD_FILE_NOT_MODIFY = 604;
    int DOWNLOAD_FILE_BAD_RQUEST = 400;
    int DOWNLOAD_FILE_NOT_FOUND = 404;

    int REDPACK_NOT_EXISTS=60019;

}
