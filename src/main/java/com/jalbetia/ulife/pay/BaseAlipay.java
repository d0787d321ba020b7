/*
 * Builds and signs the Alipay order string on the client, then passes it to the inherited
 * pay(String). pay(tradeNo, ...) builds a fixed-order key="value" string with getOrderInfo and
 * signs it with SHA1WithRSA using the Base64 PKCS8 private key. It then URL-encodes the signature
 * and appends sign and sign_type. A signing error calls onPayFailure instead of starting the
 * payment. check runs the same signing on a dummy order to report whether the configuration works.
 */
package com.jalbetia.ulife.pay;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付（客户端拼订单并用商户私钥签名，再交给 PayTask，结果处理同 AlipayUtils）
 */
public abstract class BaseAlipay extends AlipayUtils {

    private String partner;// 商户PID
    private String seller;// 商户收款账号
    private String rsaPrivate;// 商户私钥（PKCS8，Base64）
    private String rsaPublic;// 支付宝公钥

    public BaseAlipay(Activity activity, String partner, String seller, String rsaPrivate, String rsaPublic) {
        super(activity);
        this.partner = partner;
        this.seller = seller;
        this.rsaPrivate = rsaPrivate;
        this.rsaPublic = rsaPublic;
    }

    /**
     * 支付
     *
     * @param tradeNo 商户订单号
     * @param subject 商品名称
     * @param body    商品详情
     * @param price   商品金额
     */
    public void pay(String tradeNo, String subject, String body, String price) {
        String orderInfo = getOrderInfo(tradeNo, subject, body, price);
        String sign;
        try {
            // Base64 output can contain '+', '/' and '=', so the signature is URL-encoded before
            // it goes inside the quoted sign value.
            sign = URLEncoder.encode(sign(orderInfo), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            onPayFailure();
            return;
        }
        // 完整的符合支付宝参数规范的订单信息
        pay(orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
    }

    /**
     * 检查商户配置：PID、收款账号齐全且私钥可以签名
     */
    public void check() {
        // A null or empty PID or account fails at once, without trying to sign.
        boolean ok = partner != null && partner.length() > 0 && seller != null && seller.length() > 0;
        if (ok) {
            try {
                // Signing a throwaway order of 0.01 shows whether the key decodes and signs. The
                // outcome is only shown as a toast and never returned.
                sign(getOrderInfo(getOutTradeNo(), "check", "check", "0.01"));
            } catch (Exception e) {
                ok = false;
            }
        }
        Toast.makeText(activity, "检查结果为：" + ok, Toast.LENGTH_SHORT).show();
    }

    /**
     * 订单信息
     */
    private String getOrderInfo(String tradeNo, String subject, String body, String price) {
        StringBuilder sb = new StringBuilder();
        // Values go between double quotes exactly as given, so callers pass them without quote
        // characters.
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(tradeNo).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        // The amount is used as the caller's string, for example "0.01", with no formatting.
        sb.append("&total_fee=\"").append(price).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * 商户订单号：时间 + 随机数，15 位
     */
    public String getOutTradeNo() {
        // Ten digits of MMddHHmmss are followed by the random number padded to five digits, so 42
        // becomes 00042, for 15 digits in all.
        String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
        return key + String.format(Locale.US, "%05d", new Random().nextInt(100000));
    }

    /**
     * RSA（SHA1WithRSA）签名，返回 Base64
     */
    private String sign(String content) throws Exception {
        // The key must be Base64-encoded PKCS8. A decode or key error throws here, and callers
        // turn it into onPayFailure or a false check.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivate, Base64.DEFAULT));
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(privateKey);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, so no newline ends up in the order string.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
