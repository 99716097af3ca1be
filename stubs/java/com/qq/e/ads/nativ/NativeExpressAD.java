// Stand-in for the GDT (qq) ad SDK's NativeExpressAD: the project only declares a field of this type.
package com.qq.e.ads.nativ;

/**
 * Has no constructor or methods here, unlike GDT's class, which is built with a placement id and
 * loads express ads.
 */
public class NativeExpressAD {
}
