/*
 * Shows a phone-binding and top-up exchange popup inside a caller-supplied container, and removes
 * itself from that container when the background or close icon is tapped. The constructor inflates
 * the layout, routes every tappable view to the one onClick handler, and preloads the stored bound
 * number from UnityNative. A non-empty stored number switches the bind icon to its unbind image
 * and locks the text field. onClick then toggles between binding and unbinding, keeping
 * buttonType, the icon, the field's enabled state and the stored number in step. The three carrier
 * icons only answer with toasts.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangePopup extends FrameLayout implements View.OnClickListener {

    private final Context context;
    /**
     * Parent this popup was added to; onClick removes the popup from it when the background or
     * close icon is tapped.
     */
    private final FrameLayout container;

    private final EditText etPhoneNum;
    private final ImageView imvBind;
    private int buttonType = 0; //0：bind  1:unbind
    /**
     * Voucher amount shown in tv_money with the 元 suffix, and compared against 30 when a carrier
     * icon is tapped.
     */
    private final int money;

    public ExchangePopup(Context context, FrameLayout container, int money) {
        super(context);
        this.context = context;
        this.container = container;
        this.money = money;
        View view = LayoutInflater.from(context).inflate(R.layout.exchange_popup, this);
        LinearLayout llBackground = view.findViewById(R.id.ll_background);
        llBackground.setOnClickListener(this);
        ImageView imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(this);

        TextView tvMoney = view.findViewById(R.id.tv_money);
        tvMoney.setText(money + "元");

        ImageView imvMobile = view.findViewById(R.id.imv_exchange_mobile);
        imvMobile.setOnClickListener(this);
        ImageView imvUnicom = view.findViewById(R.id.imv_exchange_unicom);
        imvUnicom.setOnClickListener(this);
        ImageView imvTelecom = view.findViewById(R.id.imv_exchange_telecom);
        imvTelecom.setOnClickListener(this);

        etPhoneNum = view.findViewById(R.id.et_phone_num);
        etPhoneNum.setText(UnityNative.getExchangeBindTel());
        imvBind = view.findViewById(R.id.imv_bind);
        imvBind.setOnClickListener(this);
        // Any non-empty stored number opens the popup in unbind mode, the same state the bind
        // branch of onClick produces after a successful bind.
        if (UnityNative.getExchangeBindTel().length() > 0) {
            buttonType = 1;
            imvBind.setImageResource(R.mipmap.ic_exchange_unbind);
            etPhoneNum.setEnabled(false);
            etPhoneNum.setFocusableInTouchMode(false);
            etPhoneNum.setFocusable(false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_background || id == R.id.imv_close) {
            container.removeView(this);
        } else if (id == R.id.imv_bind) {
            if (buttonType == 0) {
                // Binding goes ahead only when the typed text passes isTelPhoneNumber; otherwise
                // no state changes and an error toast is shown.
                String phoneNum = etPhoneNum.getText().toString();
                if (isTelPhoneNumber(phoneNum)) {
                    UnityNative.setExchangeBindTel(phoneNum);
                    buttonType = 1;
                    imvBind.setImageResource(R.mipmap.ic_exchange_unbind);
                    etPhoneNum.setEnabled(false);
                    etPhoneNum.setFocusableInTouchMode(false);
                    etPhoneNum.setFocusable(false);
                    SafeToast.toastLong("成功绑定手机号");
                } else {
                    SafeToast.toastLong("请输入正确的手机号");
                }
            } else {
                // Unbinding clears the stored number as well as the field, so a reopened popup
                // starts in bind mode with an editable field.
                UnityNative.setExchangeBindTel("");
                etPhoneNum.setText("");
                buttonType = 0;
                imvBind.setImageResource(R.mipmap.ic_exchange_bind);
                etPhoneNum.setEnabled(true);
                etPhoneNum.setFocusableInTouchMode(true);
                etPhoneNum.setFocusable(true);
                SafeToast.toastLong("解绑成功");
            }
        } else if (id == R.id.imv_exchange_mobile
                || id == R.id.imv_exchange_unicom
                || id == R.id.imv_exchange_telecom) {
            // This reads the field's current text, so any non-empty text passes here, whether or
            // not it was bound.
            if (etPhoneNum.getText().toString().length() <= 0) {
                SafeToast.toastLong("请先绑定手机号");
            } else {
                // A money of 29 gives the first toast and 30 or more gives the second; neither
                // branch changes any state.
                if (money < 30) {
                    SafeToast.toastLong("当前话费券不足，每日登陆签到可领取");
                } else {
                    SafeToast.toastLong("当前未达到1000级，快去提升吧！");
                }
            }
        }
    }

    private boolean isTelPhoneNumber(String phone) {
        // The length guard rejects null and anything other than 11 characters before the pattern
        // is compiled.
        if (phone == null || phone.length() != 11) {
            return false;
        }
        // The pattern needs 1, then a digit from 3 to 9, then nine more digits: 13812345678
        // matches, while 12812345678 fails on its second digit.
        String regex = "^1[3-9][0-9]\\d{8}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matches = pattern.matcher(phone);

        return matches.matches();
    }

}
