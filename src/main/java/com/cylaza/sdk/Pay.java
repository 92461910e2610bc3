/*
 * Routes purchase requests to the game center's single-pay API and keeps a record of the pending
 * purchase in a private shared preferences file. onCreate reads the pay policies JSON and stores
 * its ability value as the app's provider, with a default provider when no policies are
 * configured. pay reads the policies again, and only the default provider goes ahead: beforePay
 * stores the pay id, oppoPay stores the order params and sets isPaying, and the SDK callback
 * clears both records through afterPay before notifying the listener. check_pay looks for a params
 * record left by a purchase whose callback never cleared it.
 */
package com.cylaza.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.myapp.sdkproxy.OnPayListener;
import com.myapp.sdkproxy.PayOrder;
import com.myapp.sdkproxy.SdkProxy;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONObject;

public class Pay
{
	private static final String TAG = "Pay";
	
	private static Activity _activity;
	private static Handler _handler;

	/**
	 * True from startPay until afterPay; both are reached only through oppoPay.
	 */
	public static boolean isPaying = false;
	private static boolean running = false;
	
	public static void init(Activity activity)
	{
	    
	}
	
	public static void onCreate(final Activity activity)
	{
		_activity = activity;
		_handler = new Handler(activity.getMainLooper());
        
        try
        {
            // A null or empty policy string selects the default provider; otherwise the ability
            // field is used, and a parse error is caught, so no provider is stored.
            String policies = SdkProxy.getPayPolicies(activity);
            String provider = null;
            if(policies == null || policies.length() == 0)
                provider = "oppo"; // 未配置默认为oppo
            else {
                JSONObject policyObj = new JSONObject(policies);
                provider = policyObj.optString("ability", "");
            }
            
            // Only a non-empty provider is written, so a policy without an ability field writes
            // nothing.
            if(provider != null && provider.length() > 0)
                SdkProxy.setAppInfo("provider", provider);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
	}


	public static void onResume(Activity activity)
	{
		
	}
	
	public static void onPause(Activity activity)
	{
		
	}
	
	public static void onDestroy()
	{
		onDestroy(_activity);
	}
	
	public static void onDestroy(Activity activity)
	{
		
	}
	
	public static void pay(final Activity activity, final String payId, final PayOrder order, final OnPayListener listener)
	{
	    if(running)
	        return;
	    
	    // The stored provider is the fallback; a non-empty policy string replaces it with its
	    // ability value, which is empty when the key is absent and so leads to the failure branch.
	    String provider = SdkProxy.getAppInfo(".", "provider");
        try
        {
            String policies = SdkProxy.getPayPolicies(activity);
            if(policies != null && policies.length() > 0)
            {
                JSONObject policyObj = new JSONObject(policies);
                provider = policyObj.optString("ability", "");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
	    // Any other provider fails at once with code -1, and the stored records are left as they
	    // are.
	    if("oppo".equals(provider))
	    {
	        // beforePay runs first, so payId and params are both stored before doSinglePay starts.
	        beforePay(activity, payId);
	        oppoPay(activity, order, listener);
        } else
            listener.onPayFailure(-1, "暂未开通");
        
	}
	
	private static void oppoPay(final Activity activity, PayOrder order, final OnPayListener listener)
	{
        try {
            // The second argument is an empty string, and the amount is passed exactly as the
            // order returns it.
            PayInfo payInfo = new PayInfo(order.getId(), "", order.getAmount());
            payInfo.setProductName(order.getName());
            payInfo.setProductDesc(order.getDesc());

            JSONObject params = new JSONObject();
            params.put("id", order.getId());

            // Params are saved and isPaying is set before the SDK call; if doSinglePay throws, the
            // catch only prints, so isPaying stays true, the listener is not called, and check_pay
            // later finds the saved params.
            startPay(activity, params);

            GameCenterSDK.getInstance().doSinglePay(activity, payInfo,
                    new SinglePayCallback() {
                        @Override
                        public void onCallCarrierPay(
                                PayInfo payInfo,
                                boolean cp_callCarrier) {
                            // Carrier-pay notifications are ignored.
                            return;
                        }
                        
                        @Override
                        public void onSuccess(String msg) {
                            afterPay(activity);
                            listener.onPaySuccess();
                        }

                        @Override
                        public void onFailure(String errmsg, int code) {
                            afterPay(activity);
                            // Code 1004 is reported as a cancel; every other failure code goes to
                            // onPayFailure with the SDK's code and message.
                            if (code == 1004)
                                listener.onPayCanceled();
                            else
                                listener.onPayFailure(code, errmsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	// 支付前记录 payId
	private static void beforePay(Activity activity, String payId)
	{
	    // commit writes synchronously, so the pay id is stored before the order params and the SDK
	    // call.
	    SharedPreferences setting = activity.getSharedPreferences("oppo_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("payId", payId);
        editor.commit();
	}
	
    private static void startPay(Activity activity, JSONObject params)
    {
        SharedPreferences setting = activity.getSharedPreferences("oppo_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("params", params.toString());
        editor.commit();
        
        isPaying = true;
    }
    
    private static void afterPay(Activity activity)
    {
        SharedPreferences setting = activity.getSharedPreferences("oppo_pay", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        // Removing both keys written by beforePay and startPay makes a later check_pay report not
        // exist.
        editor.remove("payId");
        editor.remove("params");
        editor.commit();
        
        isPaying = false;
    }
	
	// 补单检查
	public static void check_pay(Activity activity, String spName, final PayOrder payOrder, final OnPayListener listener)
	{
	    SharedPreferences setting = activity.getSharedPreferences("oppo_pay", Activity.MODE_PRIVATE);
        // A params key marks an unfinished purchase; without it the listener gets -1 with "not
        // exist".
        if(setting.contains("params"))
        {
            try
            {
                // A malformed params string throws here and is reported as -1 with "params error";
                // payOrder and spName are never read.
                JSONObject params = new JSONObject(setting.getString("params", "{}"));

                String cpId = setting.getString("cpId", "");
                String reqId = setting.getString("reqId", "");
                String privKey = setting.getString("privkey", "");
                String pubKey = setting.getString("pubkey", "");
            }
            catch (Exception e)
            {
                listener.onPayFailure(-1, "params error");
            }

            
        } else
            listener.onPayFailure(-1, "not exist");
	}
}
