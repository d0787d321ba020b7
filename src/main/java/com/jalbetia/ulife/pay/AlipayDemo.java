/*
 * Wires two buttons to a BaseAlipay instance: the pay button starts a payment for a fixed test
 * item priced 0.01, and the check button calls check. init stores the activity and root view and
 * then calls demo. demo creates the BaseAlipay from the four merchant fields and overrides its
 * three result callbacks to show toasts.
 */
package com.jalbetia.ulife.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class AlipayDemo {
    // 商户PID
    public String PARTNER = "";
    // 商户收款账号
    public String SELLER = ""; // 作为卖家的支付宝账号
    // 商户私钥
    public String RSA_PRIVATE = "";
    // 支付宝公钥
    public String RSA_PUBLIC = "";

    Activity mActivity;

    ViewGroup mRootViewGroup;

    BaseAlipay alipay;

    Button btnPay;

    Button btnCheck;

    /**
     * Dereferences btnPay and btnCheck, so both must be assigned before init runs.
     */
    private void demo() {
        // 构造函数
        alipay = new BaseAlipay(mActivity, PARTNER, SELLER, RSA_PRIVATE, RSA_PUBLIC) {

            @Override
            public void onPayWaitCountersign() {
                Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPaySucceed() {
                Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPayFailure() {
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        };

        // The trade number is read once here and captured by the click listener, so every pay
        // click passes this same value.
        String tradeNo = alipay.getOutTradeNo();
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If any of the four merchant fields is empty, a long toast is shown and pay is
                // not called.
                if (PARTNER.equals("") | SELLER.equals("") | RSA_PRIVATE.equals("") | RSA_PUBLIC.equals("")) {
                    Toast.makeText(mActivity, "商户PID|商户收款账号|商户私钥|支付宝公钥 不能为空!", Toast.LENGTH_LONG).show();
                } else {
                    alipay.pay(tradeNo, "测试的商品", "该测试商品的详细描述", "0.01");
                }

            }
        });

        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alipay.check();

            }
        });
    }

    public void init(Activity activity, View rootLayout) {
        mActivity = activity;
        mRootViewGroup = (ViewGroup) rootLayout;

        LayoutInflater.from(mActivity);

        demo();
    }
}
