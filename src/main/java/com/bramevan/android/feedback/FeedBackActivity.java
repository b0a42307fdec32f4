/*
 * Shows a feedback form with a content box, an optional contact field, a clear button and a
 * character counter, and sends the entry to the feedback server. The send button checks that the
 * content is not empty, shows a progress dialog and queues a Volley StringRequest whose URL
 * carries every field as query parameters built by buildReqUrl. On success the dialog closes, a
 * toast appears and the activity finishes. On error the dialog closes and the Volley error text is
 * toasted, leaving the form open for another try.
 */
package com.bramevan.android.feedback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bramevan.android.PopActivity;
import com.bramevan.android.R;
import com.bramevan.android.common.PLLog;
import com.bramevan.android.config.ServerConfig;
import com.bramevan.android.util.ToastMaster;
import com.bramevan.android.util.Utils;
import com.bramevan.android.util.VolleyErrorUtils;
import com.bramevan.android.util.VolleyManager;
import com.bramevan.android.utils.StatisticUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FeedBackActivity extends PopActivity implements View.OnClickListener{
	
	public static final String TAG = "FeedBackActivity";
	
	private ImageView mDeleteIv;
	
	private EditText mContentEt;
	
	private EditText mContactEt;
	
	private ImageView mCommitIv;
	
	private RelativeLayout mDeleteLayout;
	
	private TextView mTextLimitTv;
	
	private TextView mTitleTv;
	
	/**
	 * Created in onCreate, shown while a request is pending, and dismissed by both request
	 * callbacks and by onDestroy.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Adds no extras and no FLAG_ACTIVITY_NEW_TASK, so the caller's context should be an Activity.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		// Must exist before any send, because commitFeedBack calls show on it without a null
		// check.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getString(R.string.userfeedback_label));;
		mProgressDialog.setMessage(getString(R.string.user_feedback_send));
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before the activity is destroyed avoids a
		// leaked window. The field is nulled only in this branch.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}
	
	
	
	private void initViews(){
	    findViewById(R.id.btn_left).setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText(R.string.userfeedback_label);
		mCommitIv = (ImageView) findViewById(R.id.btn_right);
		mCommitIv.setVisibility(View.VISIBLE);
		mCommitIv.setOnClickListener(this);
		mCommitIv.setImageResource(R.drawable.ic_headbar_send);
		
		mDeleteIv = (ImageView) findViewById(R.id.feedback_delete);
		mContentEt = (EditText) findViewById(R.id.feedback_content);
		mContactEt = (EditText) findViewById(R.id.feedback_mail_address);
		mDeleteLayout = (RelativeLayout)findViewById(R.id.feedback_delete_layout);
		mDeleteLayout.setOnClickListener(this);
		mTextLimitTv = (TextView)findViewById(R.id.feedback_text_limit);
		mContentEt.addTextChangedListener(textWatcher);
		mContentEt.clearFocus();
		
		mContentEt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Let the text box scroll itself once the content is longer than 4 lines
				if(mContentEt.getLineCount() > 4){
					// Without this, a scrolling parent would take the vertical drag and the long
					// text could not be scrolled inside the box.
					v.getParent().requestDisallowInterceptTouchEvent(true);  
				}
				// Returning false lets the EditText still handle the touch normally for the cursor
				// and scrolling.
				return false;
			}
		});
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_delete_layout:
			// Setting the text to empty also fires onTextChanged, which hides the counter as well.
			mContentEt.setText("");
			mDeleteIv.setVisibility(View.GONE);
			break;
			
	    case R.id.btn_left:
	        finish();
	        break;
		case R.id.btn_right:
		    // The event is logged before validation, so empty attempts are counted too.
		    StatisticUtils.userEvent(this, StatisticUtils.EVENT_ID_MENU_CLICK_FEEDBACK_SEND);
			// The entry stops here with a toast when Utils.contentIsNull reports the content
			// empty; nothing is sent.
			if(Utils.contentIsNull(mContentEt.getText().toString())){
				ToastMaster.makeText(getApplicationContext(), R.string.userfeedback_no_text, Toast.LENGTH_SHORT);
				return ;
			}
			commitFeedBack();
			break;
			
		default:
			break;
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The check trims the text, so content made only of spaces hides the icon and counter.
			// The counter shows the untrimmed length, so "ab " displays as "3/300".
			if(mContentEt.getText() != null && !mContentEt.getText().toString().trim().equals("")){
				mDeleteIv.setVisibility(View.VISIBLE);
				mTextLimitTv.setVisibility(View.VISIBLE);
				mTextLimitTv.setText(mContentEt.getText().length()+"/300");
			}else{
				mDeleteIv.setVisibility(View.GONE);
				mTextLimitTv.setVisibility(View.GONE);
			}
			
		}
		
	};
	
	private void commitFeedBack() {
		// The dialog is shown before queueing, and each callback dismisses it.
		mProgressDialog.show();
		VolleyManager.getInstance(this).addJsonRequestToQueue(
				new StringRequest(buildReqUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The null check covers a response that arrives after onDestroy has
						// cleared the field.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						ToastMaster.makeText(getApplicationContext(), getString(R.string.userfeedback_success), Toast.LENGTH_SHORT);
						FeedBackActivity.this.finish();
						PLLog.i(TAG, "FeedBack Resposne:" + response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// The activity stays open here, keeping the typed text so the user can
						// send again.
						ToastMaster.makeText(FeedBackActivity.this, VolleyErrorUtils.getMessage(error, FeedBackActivity.this), Toast.LENGTH_SHORT);
					}
				}));
	}

	/**
	 * An empty contact field is sent as the literal text "null". Uri.Builder percent-encodes each
	 * value, the type is always "4", and the date comes from getCurrentTime.
	 */
	public String buildReqUrl() {
		String mailString = Utils.contentIsNull(mContactEt.getText().toString()) ? "null" : mContactEt.getText().toString();  
		
		Uri.Builder feedbackUrl = Uri.parse(ServerConfig.URL_FEEDBACK).buildUpon();
		feedbackUrl.appendQueryParameter("serial", Utils.getImeiCode(this))
				.appendQueryParameter("email", mailString)
				.appendQueryParameter("versionId", Utils.getCurrenVersion(this))
				.appendQueryParameter("phoneModelName", Build.MODEL)
				.appendQueryParameter("resolutionName", Utils.getResolution(this))
				.appendQueryParameter("androidVersion", Build.VERSION.RELEASE)
				.appendQueryParameter("type", "4")
				.appendQueryParameter("date", getCurrentTime())
				.appendQueryParameter("content", mContentEt.getText().toString());
		// The parameters (device id, mail, text) stay out of the log.
		PLLog.i(TAG, "RequestUrl:" + ServerConfig.URL_FEEDBACK);
		return feedbackUrl.toString();
	}

	private String getCurrentTime() {
		// The pattern gives only year, month and day, with no time of day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 通过给定的请求名称和请求参数返回最终的url地址
	 *
	 */
    public static String getUrl(String url, Map<String, String> paramMap) {

        // A null or empty map returns the URL unchanged, with no "?" added.
        if (paramMap == null || paramMap.size() == 0) {
            return url;
        }

        // Builds "?key=value&..." in the map's iteration order and appends it to the URL. Only the
        // values are URL-encoded, so {"q": "a b"} gives url + "?q=a+b".
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            String value = "null";
            try {
                value = URLEncoder.encode(entry.getValue(), "UTF-8");
                builder.append(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the literal "null" is appended in place of the value.
                builder.append(value);
            }
            
            builder.append("&");
        }
        // Removes the trailing "&" left after the last pair.
        builder.deleteCharAt(builder.length() - 1);

        url = url + builder;

        return url;
    }
}
