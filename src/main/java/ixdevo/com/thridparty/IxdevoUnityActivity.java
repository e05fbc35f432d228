/*
 * Unity host activity that connects the game to WeChat, QQ and incoming URL-scheme links. Unity
 * calls its public methods, such as InitWx, LoginWx or LoginQq. Results go back through
 * UnityObjectCallback, which posts a message to a named scene object and method. InitWx must run
 * before IsWXAPPInstalled or the WeChat login, because both use the static api it sets. urlScheme
 * is refreshed on each resume and each new intent, and ResetURLScheme clears it.
 */
package ixdevo.com.thridparty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import ixdevo.com.thridparty.qqplugin.IxdevoQQAdapter;
import ixdevo.com.thridparty.wxplugin.IxdevoWXUtils;
import ixdevo.com.thridparty.wxplugin.wxapi.WXEntryActivity;

public class IxdevoUnityActivity extends UnityPlayerActivity{

    public IxdevoUnityActivity context ;
    public static IWXAPI api;
    private String urlScheme;
    private IxdevoWXUtils wxUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("Unity","onCreate");
        context = this;
        // wxUtil is built with context, so this must come after the assignment above.
        wxUtil = new IxdevoWXUtils(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("Unity","onResume");
        Uri data= getIntent().getData();
        // Reads the latest intent: onNewIntent keeps each new link as the intent, and
        // ResetURLScheme clears its data.
        urlScheme = (data == null) ? "" : data.toString();
        Log.w("Unity","onResume urlScheme:"+urlScheme);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.w("Unity","onNewIntent");
        Uri data= intent.getData();
        urlScheme = (data == null) ? "" : data.toString();
        Log.w("Unity","onNewIntent urlScheme:"+urlScheme);
        if(urlScheme!="")
            UnityObjectCallback("URLSchemeListener","OnGetURLScheme",urlScheme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result goes to the Tencent handler together with IxdevoQQAdapter.loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, IxdevoQQAdapter.loginListener);
    }

    //URL scheme
    public String GetURLScheme(){
        return urlScheme;
    }

    public void ResetURLScheme(){
        urlScheme = "";
        // Clearing the intent's data keeps the next onResume from reading the same link again.
        getIntent().setData(null);
    }

    //wechat
    public void InitWx(String APP_ID){
        // Only the first call stores the app ID and sends InitCallback. Later calls do nothing,
        // even with a different ID.
        if (api == null) {
            IxdevoWXUtils.mAPP_ID = APP_ID;
            api = WXEntryActivity.initWeiXin(context, APP_ID);
            UnityObjectCallback("WeChatManager","InitCallback",APP_ID);
        }
    }

    public boolean IsWXAPPInstalled(){
        // Requires InitWx first, because api stays null until then.
        return api.isWXAppInstalled();
    }

    public void LoginWx(String APP_ID,String Signature){
        IxdevoWXUtils.mAPP_ID = APP_ID;
        IxdevoWXUtils.mSignature = Signature;
        // Both values are read back from wxUtil storage. The openid is used only for the expiry
        // check on an existing token.
        String access_token = wxUtil.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY);
        String openid = wxUtil.WXGetData(IxdevoWXUtils.WEIXIN_OPENID_KEY);
        if (!access_token.equals("")){
            //已有access_token，检查是否过期
            Log.w("wechat","access_token not null");
            wxUtil.isExpireAccessToken(access_token,openid);
        }else{
            //没有access_token，直接请求登录
            Log.w("wechat","access_token null");
            LoginWx();
        }
    }

    public void LogoutWx(){
        wxUtil.logout();
    }

    private void LoginWx(){
        WXEntryActivity.loginWeixin(context, api, new WXEntryActivity.ResLoginListener() {
            @Override
            public void Callback(String resData) {
                // An empty response is sent to Unity as an empty LoginCallback, which means
                // failure. Any other response goes to getAccessToken, which continues the login.
                if("".equals(resData))
                {
                    UnityObjectCallback("WeChatManager","LoginCallback","");
                } else {
                    wxUtil.getAccessToken(resData);
                }
            }
        });
    }

    //qq
    public void InitQq(String APP_ID){
        IxdevoQQAdapter.init(context,APP_ID);
    }

    public void LoginQq(String APP_ID){
        IxdevoQQAdapter.login(APP_ID,context);
    }

    /**
     * APP_ID is not used, because logout needs only the context.
     */
    public void LogoutQq(String APP_ID){
        IxdevoQQAdapter.logout(context);
    }

    public boolean IsQQAPPInstalled(){
        return IxdevoQQAdapter.isQQAppInstalled(context);
    }

    //common
    public static void UnityLoginCallback(String msg) {
        UnityObjectCallback("WeChatManager","LoginCallback", msg);
    }

    public static void UnityShareCallback(String msg) {
        UnityObjectCallback("WeChatManager","ShareCallback", msg);
    }

    public static void UnityObjectCallback(String obj,String function, String msg) {
        // Sends msg to the named method of the named Unity object.
        UnityPlayer.UnitySendMessage(obj,function, msg);
    }


}
