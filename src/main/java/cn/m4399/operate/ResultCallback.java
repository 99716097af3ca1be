/*
 * Receives the AlResult of an asynchronous call, such as a payment, once it has finished.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

public interface ResultCallback<T> {

    void onResult(AlResult<T> result);
}
