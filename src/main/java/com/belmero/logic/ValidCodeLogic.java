/*
 * Wires a fragment's account field, code field and send button into an SMS verification-code flow.
 * The constructor finds the three views in the fragment's content view and installs a click
 * listener. The listener checks the account against a mobile-number pattern, then submits an
 * ExecuteMaker request through ComplexSubmitter. The request's start callback begins a 60-second
 * countdown driven by the handler, and its fail and success callbacks forward to an optional
 * ValidCallBack. getCode reads the entered code afterwards.
 */
package com.belmero.logic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import base.BaseFragment;

import bind.callback.ComplexSubmitter;
import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import orm.AttrsHost;

import com.galrolor.baselibrary.R;
import com.galrolor.baselibrary.base.BaseApplication;

import net.HttpResponse;

import obj.CApplication;

import view.CTextView;

/**
 * 验证码的逻辑
 */
public class ValidCodeLogic {
    /**
     * Send button; it is disabled while a countdown runs and relabelled each second by the
     * handler.
     */
    protected CTextView mBtnCode;
    private BaseFragment fragment;
    private AttrsHost.MappingValue mVwAccount;
    private AttrsHost.MappingValue mVwCode;
    private int type;
    private String account;
    /**
     * Seconds left in the current countdown. The handler counts it down, and the fail callback may
     * zero it so the countdown ends at the next tick.
     */
    public volatile int secondsLeft = 0;
    /**
     * Post key of the request, read when a click builds it; the builder or setUnique can replace
     * it.
     */
    private String unique = "extra_sms_send_reset_pass";

    private View contentView;

    /**
     * The unique key and type are copied from the builder only after the listener is built, which
     * is fine because the listener reads them at click time. Without a builder key the default one
     * stays.
     */
    public ValidCodeLogic(ValidCodeLogicBuilder builder) {
        this.fragment = builder.fragment;
        contentView = fragment.getContentView();
        mVwAccount = (AttrsHost.MappingValue) contentView.findViewById(builder.vAccountId);
        mVwCode = (AttrsHost.MappingValue) contentView.findViewById(builder.vCodeId);
        mBtnCode = (CTextView) contentView.findViewById(builder.vSendId);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mVwAccount!=null) {
                    // When the account view exists, its current text replaces any value given
                    // through setAccount; otherwise the setAccount value is checked.
                    account = mVwAccount.getMappingValue();
                }
            //验证账号的情况
                if (!account.matches("^1(3|4|5|7|8)[0-9]\\d{8}$")) {
                    fragment.showWarning(CApplication.context.getString(R.string.str_valid_account));
                    return;
                }
                // A selected button blocks sending.
                if (mBtnCode.isSelected())
                    return;
                // The request carries the account as mobile and the builder's type as logintype;
                // in test mode a test flag is added as well.
                ExecuteMaker execute = (ExecuteMaker) new ExecuteMaker()
                        .setPostKey(unique)
                        .setExecuteType(BaseMaker.ActionType.execute)
                        .putParam("mobile",account)
                        .putParam("logintype",type);

                if(CApplication.isTestMode()){
                    execute.putParam("test",true);
                }

                new ComplexSubmitter().addMaker(execute.setListener(new DefaultBindListener(){

                    @Override
                    public void onFail(HttpResponse response) {
                        // Re-enabling the button lets the user retry at once. With a callback set,
                        // secondsLeft is left alone, so the handler keeps relabelling the button
                        // until the countdown runs out. Without one, zeroing it makes the next
                        // tick restore the label.
                        mBtnCode.setEnabled(true);
                        if(validCallBack!=null) {
                            validCallBack.onFail(response);
                        }else{
                            secondsLeft=0;
                        }
                    }

                    @Override
                    public void onStart() {
                        // Countdown trace: at 60 the first tick shows 59, each later tick shows
                        // one less, and the tick that finds 1 restores the label and re-enables
                        // the button, about 60 seconds later.
                        secondsLeft = 60;
                        handler.sendEmptyMessageDelayed(0,0);
                        mBtnCode.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(HttpResponse response) {
                        super.onSuccess(response);
                        if(validCallBack!=null) {
                            validCallBack.onSuccess(response);
                        }
                    }
                })).execute();


                


            }
        };
        mBtnCode.setOnClickListener(listener);
        if (builder.unique != null)
            this.unique = builder.unique;
        this.type = builder.type;
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * click listener is built. The no-argument Handler binds to the constructing thread's Looper,
     * so ValidCodeLogic must be created on a thread that has one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ValidCodeLogic.this.mBtnCode == null)
                return;
            if (secondsLeft > 1) {
                mBtnCode.setText(BaseApplication.context.getString(R.string.str_base_text6,"" + (--secondsLeft)));
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mBtnCode.setText(R.string.str_base_text7);
                mBtnCode.setEnabled(true);
            }
        }
    };

    public String getCode(){
      return   mVwCode.getMappingValue();
    }

    /**
     * 构造器
     */
    public static class ValidCodeLogicBuilder {
        /**
         * The ValidCodeLogic constructor reads these fields once. Unset ids and type stay 0, and
         * an unset unique keeps the default key.
         */
        BaseFragment fragment;
        int vAccountId;
        int vCodeId;
        int vSendId;
        int type;
        String unique;

        public ValidCodeLogicBuilder(BaseFragment fragment) {
            this.fragment = fragment;
        }

        public ValidCodeLogicBuilder setAccountId(int vAccountId) {
            this.vAccountId = vAccountId;
            return this;
        }

        public ValidCodeLogicBuilder setCodeId(int vCodeId) {
            this.vCodeId = vCodeId;
            return this;
        }

        public ValidCodeLogicBuilder setSendId(int vSendId) {
            this.vSendId = vSendId;
            return this;
        }

        public ValidCodeLogicBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public ValidCodeLogicBuilder setUnique(String unique) {
            this.unique = unique;
            return this;
        }

    }

    /**
     * Receives the request's fail and success responses. The listener reads validCallBack only
     * when a response arrives, so setting it after construction still takes effect.
     */
    public interface ValidCallBack {
        void onFail(HttpResponse httpResponse);
        void onSuccess(HttpResponse httpResponse);
    }

    ValidCallBack validCallBack ;

    /**
     * Used only when no account view was found; a present view overwrites it on every click.
     */
    public ValidCodeLogic setAccount(String account){
        this.account=account;
        return this;
    }

    /**
     * Takes effect on the next click, since the listener reads unique when it builds the request.
     */
    public ValidCodeLogic setUnique(String unique){
        this.unique=unique;
        return this;
    }



    public void setValidCallBack (ValidCallBack  validCallBack ){
        this.validCallBack=validCallBack;
    }
}
