package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;

import java.lang.reflect.Field;

public class MyCustomToast
{

    private static Toast mToast;
    private static volatile String msg = "";
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static
    {
        try
        {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        }
        catch (Exception e)
        {
        }
    }

    private static final Handler mHandler = new Handler();
    // Clears the last message and cancels the current toast
    private static final Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            msg = "";
            if (mToast != null)
            {
                mToast.cancel();
                mToast = null;
            }
        }
    };

    public static void showToast(Context context, String str, int duration)
    {
        if (msg.equals(str))
        {
            return;
        }
        msg = str;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(str);

        mHandler.removeCallbacks(dismissRunnable);

        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 300);
        mToast.setView(view);
        mHandler.postDelayed(dismissRunnable, 2500);
        hook(mToast);
        mToast.show();
    }

    // Replaces the toast's internal handler with one that swallows exceptions
    private static void hook(Toast toast)
    {
        try
        {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        }
        catch (Exception ignored)
        {
        }
    }

    public static class SafelyHandlerWarpper extends Handler
    {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl)
        {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            try
            {
                super.dispatchMessage(msg);
            }
            catch (Exception ignored)
            {
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            impl.handleMessage(msg);
        }

    }
}
