/*
 * Non-cancelable privacy consent dialog. It renders an HTML notice with a policy link, replaces
 * the HTML link spans with its own click spans so the link opens in-app screens, and reports the
 * user's choice through CallBack. setCallBack must be called before a button is tapped.
 * setmActivity must be called before onCreate runs, because the link spans copy mActivity at that
 * point.
 */
package com.welvolio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.activity.UserXieYiActivity;
import com.welvolio.util.AppUtils;

public class PrivacyDialog extends BaseDialog {
    public static final String PRIVACY_PROTOCOL="privacyProtocolNew6";
    private Context mContext;
    /**
     * Set only by setmActivity; the link spans keep the value it holds when onCreate runs.
     */
    private Activity mActivity;
    /**
     * Called without a null check by both buttons.
     */
    private CallBack callBack;
    public PrivacyDialog(Context context) {
        super(context, R.style.Dialog_style);
        this.mContext=context;

        // Neither back nor an outside touch closes the dialog, so the user has to choose one of
        // the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Uses Dialog_style whatever themeResId is passed, and does not change the cancelable settings
     * the first constructor sets.
     */
    public PrivacyDialog(Context context, int themeResId) {
        super(context, R.style.Dialog_style);
        this.mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.privacy_dialog, null);
        setContentView(contentView);

        // The notice is an HTML string: a greeting, a bold line containing the policy link, and
        // five numbered points joined with br tags.
        String str="亲，感谢您对乐享一直以来的信任！";
        str+="<br/>";

        str+="<br/>";
        str+="<b>我们根据最新的监管要求更新了<a href='https://www.app-site.example/zhengce.html'><font color='#F55D54'>《乐享隐私政策》</font></a>（点击了解更新后的详细内容），特向您说明如下：</b>";
        str+="<br/><br/>";
        str+="1、为向您提供包括账户注册、档期管理、作品发布等基本功能，我们会基于具体业务场景收集、使用您的必要个人信息；";
        str+="<br/>";
        str+="2、我们会基于您的授权为您提供更好的软件服务，授权包括获取设备信息（为保障账户安全，获取IMEI，IMSI，MAC地址，设备序列号在内的设备标识符）、相机（头像，上传作品拍照）、存储（保存档期卡图片，上传作品选择图片）、通讯录（匹配好友，选择联系人）、定位（选取地址）。您有权决定将这些权限随时开启或关闭，如果您关闭，将无法享有对应的功能服务；";
        str+="<br/>";
        str+="3、我们会采取业界先进的安全措施保护您的信息安全；";
        str+="<br/>";
        str+="4、未经您的同意，我们不会从第三方处获取、共享或向其提供您的信息；";
        str+="<br/>";
        str+="5、您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。";

        TextView message = contentView.findViewById(R.id.message);
        // Html.fromHtml turns the a tag into a URLSpan; LinkMovementMethod lets click spans in the
        // TextView receive taps.
        message.setText(Html.fromHtml(str));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = message.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) message.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text with its spans, and clearSpans then drops all of them,
            // bold and colour included, so only the click spans added in the loop remain.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            // Each MyURLSpan covers the same range as the URLSpan it replaces.
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(mActivity,url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            message.setText(style);

        }

        // Refusing and agreeing both dismiss first and then notify the callback.
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.refuse();
            }
        });
        contentView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callBack.agree();
            }
        });

    }

    /**
     * Opens a screen based on substrings of the URL. A URL containing "privacy_protocol" starts
     * UserXieYiActivity, and one containing "zhengce" goes to AppUtils.openPrivacyPolicy; the only
     * link in the notice contains "zhengce". Any other URL does nothing.
     */
    private static class MyURLSpan extends ClickableSpan{
        private String mUrl;
        private Activity activity;
        MyURLSpan(Activity activity,String url){
            this.activity=activity;
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if(mUrl.contains("privacy_protocol")){
                Intent intent=new Intent(activity,UserXieYiActivity.class);
                activity.startActivity(intent);
            }else if(mUrl.contains("zhengce")){
                AppUtils.openPrivacyPolicy(activity);
            }
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Must be called before the dialog is created so the link spans get a non-null activity.
     */
    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * agree and refuse each fire once, after the dialog has been dismissed.
     */
    public interface CallBack{
        void agree();
        void refuse();
    }
}
