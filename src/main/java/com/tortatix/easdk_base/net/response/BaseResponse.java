/*
 * Adds no members to CommonData, so it carries exactly the same fields and getters.
 */
package com.tortatix.easdk_base.net.response;

import com.tortatix.easdk_base.net.bean.CommonData;

public class BaseResponse<T> extends CommonData<T> {
}
