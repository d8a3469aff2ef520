/*
 * Holds one static order string shared across the app; it is null until set.
 */
package newdim.com.dwgview.module.alipay;

/**
 * 支付宝订单信息，由页面下单时写入
 */
public class AlipayBean {
    public static String orderInfo;
}
