/*
 * Hosts the content viewer: a WebView with open, back and forward buttons and a load progress bar,
 * inflated from a layout in the constructor. init must be called once before use; it wires the
 * buttons, the WebView callbacks and the settings, and keeps the URL handler and activity that
 * later callbacks rely on. Each page that finishes loading is saved as the most recent content.
 * onOpenEvent either shows a link to that saved page when nothing has been loaded yet, or restores
 * a saved scroll ratio. Special and report links go to the handler; all other links, and URLs
 * typed in the input dialog, load in the same WebView.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.contentsauthoring.SharpURL;
import com.lamerman.FileDialog;
import com.main.kdtesla.R;
import com.ixvivik.kd.dialog.ContentsOpenMenuDialog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ContentViewPage extends LinearLayout {

	/**
	 * Receives links the page does not load itself: onSpecialUrlLoading gets URLs that
	 * SharpURL.parseString accepts, and onReportUrlLoading gets other URLs containing
	 * "sharpreport".
	 */
	public interface ContentViewURLHandler
	{
	    public void onSpecialUrlLoading(SharpURL url);
	    public void onReportUrlLoading(String url);
	}

	private ContentViewURLHandler _urlHandler;

    private WebView _webView;
    private ProgressBar _progressBar;
    private Button _btnOpen;
    private ImageButton _btnBack;
    private ImageButton _btnForward;
	private Activity _mainActivity;
	    
    /**
     * Holds the last URL that finished loading, or null after a load error.
     */
    private String mContentUrl;
    /**
     * Holds a scroll ratio from 0 to 1 to apply on the next onOpenEvent; 0 means there is nothing
     * to restore.
     */
    private float mScrollPos;
    
	/**
	 * Keys for the title and URL of the most recent page, stored in the preferences file named by
	 * PREF_NAME_CONTENT.
	 */
	public static final String PREF_VALUE_NAME_RECENTLY_URL_TITLE = "recentTitle1";
	public static final String PREF_VALUE_NAME_RECENTLY_URL = "recent1";
    public static final String PREF_NAME_CONTENT = "contentsrecently";
    /**
     * Request code for the library activities started from the open menu; their result returns
     * through the activity's onActivityResult.
     */
    public static final int REQUEST_ID_CONTENT_LIST = 0x8D14;
    private static final String LOCAL_CONTENT_MAIN_FILE = "contents" + File.separator + "contents_list.htm";

	private boolean _isEmpty = true; // this is true when no url loaded
	
	public ContentViewPage(Context context) {
		super(context);
 		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.contentswebview, this, true);
		
		_btnOpen = (Button) findViewById(R.id.imageButton_open);
		_btnBack = (ImageButton) findViewById(R.id.imageButton_back);
		_btnForward = (ImageButton) findViewById(R.id.imageButton_forward);
		_progressBar = (ProgressBar) findViewById(R.id.progressbarwebview_contents);
		_webView = (WebView) findViewById(R.id.contents_webview);
	}
	
	/**
	 * Initialize this contents view page. It need to be called once when the view page is
	 * first instantiated.
	 * 
	 */
	public void init(ContentViewURLHandler urlHandler, Activity activity)
	{
        // Both must be set before the buttons or WebView callbacks fire, since the listeners below
        // use them.
        _urlHandler = urlHandler;
        _mainActivity = activity;
		_progressBar.setProgress(0);

        // initialize listners
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                case R.id.imageButton_open:
                    Log.i("kbm","contents_open ok=" );
                    
                    // A new menu dialog is built on each press; every choice, including an unknown
                    // id, dismisses it after acting.
                    final ContentsOpenMenuDialog mContentsOpenmenuDialog = new ContentsOpenMenuDialog();
                    
                    mContentsOpenmenuDialog.init(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("kbm","ContentsOpenmenuDialogResult v= "+v.getId() );
                            Intent intent = null;
                            switch (v.getId()) {
                            case R.id.btn_content_menu_local: //ローカルコンテンツ
                                // Both library entries start the same activity, and the "type"
                                // extra 0 or 1 selects local or remote.
                                intent = new Intent(_mainActivity, ContentLibraryActivity.class);
                                intent.putExtra("type", 0);
                                _mainActivity.startActivityForResult(intent,ContentViewPage.REQUEST_ID_CONTENT_LIST);                            	
                            	break;
                            case R.id.btn_content_menu_web_url: //リモートコンテンツurl
                            	showUrlInputDialog();
                            	break;
                            case R.id.btn_content_menu_web: //リモートコンテンツライブラリ
                                Log.i("kbm","intent v= "+v.getId() );
                                intent = new Intent(_mainActivity, ContentLibraryActivity.class);
                                intent.putExtra("type", 1);
                                _mainActivity.startActivityForResult(intent,ContentViewPage.REQUEST_ID_CONTENT_LIST);                           	
                            	break;
                            case R.id.btn_content_menu_local_file: //ロカールファイル
                				// Request code 1311 differs from REQUEST_ID_CONTENT_LIST, so the
                				// picked file's result arrives under its own code.
                				FileDialog.openFileDialogIntent(_mainActivity, 1311);                            
                            	break;
                            default:
                            	break;                            	
                            }

                            mContentsOpenmenuDialog.dismiss();
						     
						}  
                    });
                    mContentsOpenmenuDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    mContentsOpenmenuDialog.show(_mainActivity.getFragmentManager(), "dialog");
                    
                    break;
                    
                case R.id.imageButton_back:
                    _webView.goBack();
                    break;

                case R.id.imageButton_forward:
                    _webView.goForward();
                    break;
                }
            }
        };

        _btnOpen.setOnClickListener(listener);
        _btnBack.setOnClickListener(listener);
        _btnForward.setOnClickListener(listener);
                
        // setup webview handling
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.i("kbm","contenstview onPageFinished url= "+url );
                // Blank pages are not recorded, so they never overwrite the saved recent page. Any
                // other page clears the empty flag, becomes mContentUrl and is saved with its
                // title, or with the URL when the title is blank.
                if( !url.equals("about:blank")) {
                	_isEmpty = false;
                	
                	mContentUrl = url;
                	
                    String recentlyTitle = view.getTitle();
                    if (recentlyTitle == null || recentlyTitle.trim().isEmpty())
                    	recentlyTitle = url;
                    SharedPreferences.Editor edit = AppGlobalVar.getAppContext()
                            .getSharedPreferences(PREF_NAME_CONTENT, Context.MODE_PRIVATE).edit();
                    edit.putString(PREF_VALUE_NAME_RECENTLY_URL_TITLE, recentlyTitle);
                    edit.putString(PREF_VALUE_NAME_RECENTLY_URL, url);
                    // commit writes synchronously, so the saved pair is stored before this
                    // callback returns.
                    edit.commit();
    			}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i("kbm","contenstview shouldOverrideUrlLoading url= "+url );
                // Returns true in every branch, so the WebView never navigates on its own: handler
                // links are passed on, and anything else is loaded explicitly here.
                SharpURL su = SharpURL.parseString(url);
                if (su != null){
                    _urlHandler.onSpecialUrlLoading(su);
                }
                else {
                    if (url.contains("sharpreport")) {
                        _urlHandler.onReportUrlLoading(url);
                    } else {
                        _webView.loadUrl(url);
                    }
                }
                
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String error, String failingUrl) 
            {
            	// Clearing the URL makes getLoadUrl return null until a page finishes again.
            	mContentUrl = null;
            	Log.e("kbm", "contenstview onReceivedError url= "+failingUrl );
            }
        });
        _webView.setWebChromeClient(new WebChromeClient() { 

          @Override
          public void onProgressChanged(WebView view, int progress) 
          {
        	  // WebView progress runs from 0 to 100 and drives the bar directly.
        	  _progressBar.setProgress(progress);
          }
        });

        // setup webview settings
        WebSettings settings = _webView.getSettings();
        // JavaScript, DOM storage and file access are enabled for content pages, and LOAD_NO_CACHE
        // fetches pages without the cache. Pinch zoom works with the on-screen zoom controls
        // hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        
	}

	/**
	 * Load contents from the specific URL.
	 * 
	 * @param url
	 * 		Source of Contents HTML.
	 */
	public void loadUrl(String url)
	{
    	// Marks the page non-empty before it finishes, so onOpenEvent will not replace it with the
    	// recent-page link; any pending scroll restore is dropped.
    	_isEmpty = false; //url is being loaded
    	mScrollPos = 0;
        _webView.loadUrl(url);
	}

	/**
	 * Retrieve last loaded contents URL.
	 * 
	 * @return
	 * 		Last loaded contents URL. If specific contents were not loaded,
	 * 		it will return null.
	 */
	public String getLoadUrl()
	{
	    return mContentUrl;
	}

	public float getScrollPos()
	{
	    // Ratio of scrollY to the scrollable range, or 0 when the content fits; e.g. content 3000,
	    // view 1000 and scrollY 1000 give 1000 / 2000 = 0.5.
	    float ratio = 0;
	    int contentHeight = _webView.getContentHeight();
	    int viewHeight = _webView.getHeight();
	    if (contentHeight > viewHeight) {
	        int pos = _webView.getScrollY();
	        ratio = (float)pos / (float)(contentHeight - viewHeight);
	    }
	    
	    return ratio;
	}

	public void setScrollPos(float ratio)
	{
	    // Only stored here; onOpenEvent applies it.
	    mScrollPos = ratio;
	}
	
	
	public WebView getWebView()
	{
	    return _webView;
	}
	
	public void onOpenEvent()
	{
	    // The first open with nothing loaded shows a single link to the saved recent page; the
	    // flag is cleared first so this happens once.
	    if (_isEmpty) {
	        _isEmpty = false;
	        
            Context appContext = AppGlobalVar.getAppContext();
            SharedPreferences pref = appContext.getSharedPreferences(PREF_NAME_CONTENT,
                    Context.MODE_PRIVATE);

            String data;
            String contentrecently;
            String recentlyUrl;
            // Missing keys give an empty URL, and the title falls back to the URL.
            recentlyUrl = pref.getString(PREF_VALUE_NAME_RECENTLY_URL, "");
            contentrecently = pref.getString(PREF_VALUE_NAME_RECENTLY_URL_TITLE,recentlyUrl);
            // Both values are HTML-escaped because they are placed inside an attribute and the
            // link text.
            data = "<html><body><p>" + appContext.getText(R.string.message_contents_recently) 
                  + "</p><a href=\"" + TextUtils.htmlEncode(String.valueOf(recentlyUrl)) + "\">"
                  + TextUtils.htmlEncode(String.valueOf(contentrecently)) + "</a></body></html>";
            // With a null base URL the page is treated as about:blank, the URL that onPageFinished
            // skips.
            _webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	    } else if (0 < mScrollPos) {
	        // The stored ratio is turned back into pixels only when the content is at least as
	        // tall as the view; e.g. 0.5 with content 3000 and view 1000 scrolls to 1000. The
	        // ratio is then cleared so it applies once.
	        int contentHeight = _webView.getContentHeight();
	        int viewHeight = _webView.getHeight();
	        if (viewHeight <= contentHeight) {
	            int pos = (int)(mScrollPos * (contentHeight - viewHeight));
	            _webView.setScrollY(pos);
	        }
	        mScrollPos = 0;
	    }
	}

    private void showUrlInputDialog() {
        Context context = getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View layout = LayoutInflater.from(context).inflate(R.layout.url_input_dialog, null);
        // Recent URLs come from ProgramSetting, and the radio ids below index directly into this
        // list.
        final ArrayList<String> recentUrlList = ProgramSetting.getInstance()._recentOpenUrlList;
        final TextView editText_errorMsg = (TextView)layout.findViewById(R.id.urldialog_errormsg);
        final EditText editText_url = (EditText)layout.findViewById(R.id.urldialog_edittext);
        //初期値入力
        editText_url.setText("http://");
        // The cursor goes after the prefix so typing appends to it.
        editText_url.setSelection("http://".length());
        //履歴リスト
        final RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.urldialog_recentlist);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the list index assigned below, so picking a row copies that URL
                // into the field.
                editText_url.setText(recentUrlList.get(checkedId));
                editText_url.clearFocus();
            }
        });
        final int urlCount = recentUrlList.size();
        // Buttons are added from the last entry back, so the newest URL comes first; e.g. three
        // entries add ids 2, 1, 0 in that order.
        for(int i=1;i<=urlCount;i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(urlCount-i);
            radioButton.setText(recentUrlList.get(urlCount-i));
            radioGroup.addView(radioButton);
        }
        final Button buttonFold = (Button) layout.findViewById(R.id.urldialog_foldingbutton);
        // With no history the reveal button is hidden; otherwise it shows the list and hides
        // itself.
        if(recentUrlList.isEmpty()) {
            buttonFold.setVisibility(View.GONE);
        } else {
            buttonFold.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioGroup.setVisibility(View.VISIBLE);
                    buttonFold.setVisibility(View.GONE);
                }
            });
        }


        builder.setView(layout);
        // Null listeners are set here because the OK handler is attached after show; getButton
        // returns the button only once the dialog is shown.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        //OKボタンのハンドラ(エラー時にダイアログを閉じない様に別途設定)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String url = editText_url.getText().toString();
                    try {
                        // The untouched prefix counts as invalid; otherwise java.net.URL rejects
                        // text with a missing or unknown protocol.
                        if(url.equals("http://")) throw new MalformedURLException();
                        new URL(url);
                    } catch (MalformedURLException e) {
                        Log.i("Content", e.toString());
                        editText_errorMsg.setVisibility(View.VISIBLE);
                        editText_errorMsg.setText(R.string.url_input_dialog_msg_malformed_url);
                        editText_url.requestFocus();
                        if(url.length()>0)
                            editText_url.setSelection(url.startsWith("http://")?"http://".length():0, url.length()-1);
                        return;
                    }
                    // Loads straight into the WebView rather than through loadUrl, so mScrollPos
                    // is not reset here. The URL is then added to the recent list and the dialog
                    // closes.
                    _webView.loadUrl(url);
                    ProgramSetting.getInstance().pushUrlCache(url);
                    alertDialog.dismiss();
                }
            });

    }
}
