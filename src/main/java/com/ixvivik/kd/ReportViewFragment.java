/*
 * Shows an HTML report in a WebView and lets the user open templates or zipped reports, add or
 * edit text, images, CSV links and marked HTML blocks, and export or share the result as a zip or
 * as JPEG pages. Opening a report copies the HTML file and its resource folder into a reporttemp
 * directory under _reportRootDir, or downloads them there over HTTP on a background task guided by
 * filelist.xml, and every edit works on that copy. The whole HTML is held in reportfile_str; each
 * edit splices that string around markers, anchor tags or </body> found by indexOf, then
 * updateReportfile writes it back to reportfile_path and reloads the WebView. ReportWebViewClient
 * intercepts every link click and turns SharpURL edit links into edit dialogs, while file picker
 * and gallery results come back through onActivityResult keyed by request code. setMainActivity
 * must be called before the tag list, tag dialog, CSV export or image sharing, because those go
 * through that activity.
 */
package com.ixvivik.kd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.contentsauthoring.SharpURL;
import com.contentsauthoring.reportaddedit;
import com.kd.util.BitmapHelper;
import com.kd.util.FileUtil;
import com.kd.util.PermissionUtil;
import com.kd.util.Ref;
import com.kd.util.UrlWrapper;
import com.kd.util.WebUtil;
import com.kd.util.ZipUtil;
import com.lamerman.FileDialog;
import com.main.kdtesla.R;
import com.ixvivik.kd.dialog.HtmltagInputDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

/**
 * Serves as the click listener for every toolbar button wired in onCreateView and as the callback
 * target of HtmltagInputDialog, so both the buttons and the tag dialog route into the same
 * string-editing methods.
 */
public class ReportViewFragment extends Fragment implements View.OnClickListener, HtmltagInputDialog.HtmltagInputDialogListener {

    /**
     * Name of the resource folder beside the report HTML inside the temp directory; new images,
     * CSV links and the saved preference all use it. openReportInit, the download task and
     * ReportWebViewClient overwrite it whenever a report is opened.
     */
    public String mReportTemp_ResourceDirectoryName = "report_files";

    // 일반 Report 파일
    public static final String REPORT_TEMP_DIRECTORY = "reporttemp";
    /**
     * Marker prefix that brackets each HTML block added through the tag dialog or CSV import;
     * edit_htmltag scans for this 16-character prefix to rebuild the list of editable blocks.
     */
    public static final String REPORT_EDIT_COMMENT_PREFIX = "<!--editbysharp_";
    public static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Log tag used by the path-containment check in fileDownloadByHttp.
     */
    private static final String DT_HTTP_DOWN = "Http Download";


    /**
     * Request codes passed to FileDialog and to the gallery intent; onActivityResult tells results
     * apart only by these values, so each must stay distinct within this fragment.
     */
    public static final int FILEDIALOG_REQUEST_REPORT_OPEN_HTML = 1408;
    public static final int FILEDIALOG_REQUEST_REPORT_OPEN_ZIP = 1403;
    public static final int FILEDIALOG_REQUEST_REPORT_SAVE_HTML = 1404;
    public static final int FILEDIALOG_REQUEST_REPORT_SAVE_ZIP = 1405;
    public static final int FILEDIALOG_REQUEST_REPORT_SAVE_IMAGE = 1406;
    public static final int FILEDIALOG_REQUEST_REPORT_SAVE_MULTIFUL_IMAGE = 1407;
    public static final int IMAGE_REQUEST_REPORT_OPEN = 2400;

    // Dialog
    public static final int progress_bar_type = 0;

    /**
     * Created anew in openReportInit for each web download and shown and dismissed by
     * DownloadFileFromURL; it is null until a web report is first opened.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Spacer whose height viewrefresh resets after a layout pass.
     */
    private LinearLayout ll_NavigationBarHeight;

    /**
     * Follows WebView load progress through the WebChromeClient and is reset to 0 whenever a
     * report opens.
     */
    private ProgressBar mProgressBar;
    private HorizontalScrollView mReportControlBar;

    /**
     * Used to hide the soft keyboard when the text input dialog closes with either button.
     */
    private InputMethodManager _inputManager;



    /**
     * Resource folder name saved with the recent report; ReportWebViewClient copies it into
     * mReportTemp_ResourceDirectoryName when the user follows the recent-report link on the
     * placeholder page.
     */
    private String read_pref_report_temp_folder_resource;


    /**
     * True when the next gallery result should add a new image, false when it replaces the image
     * whose link was clicked; set by openimagegallery and read by addnewimageOrchangeimage.
     */
    private boolean reportfilestr_save_image_isnew;


    private WebView _webView;
    private View _myView;
    /**
     * Whole HTML of the open report; every edit rebuilds this string and then calls
     * updateReportfile, so readReportfileTobuff must have filled it before any edit.
     */
    private String reportfile_str;        	// 전체 string
    private String reportfile_path;       // 전체 string 을 가지고 있으면서, 파일에 writing 할 때 사용 (Edit 하여 실제로 파일에 Update 를 하기 위해서)
    /**
     * Text before the region being edited; set by whichever method starts an edit and consumed
     * when that edit is written back, so starting another edit in between replaces it.
     */
    private String reportfilestr_before;    // editbysharp 목록에서 해당 항목을 delate 해야 할 경우 사용
    private String reportfilestr_text;      // Edit 버튼 눌렀을때 해당 string 을 가져와야 함.
    private String reportfilestr_after;     // editbysharp 목록에서 해당 항목을 delate 해야 할 경우 사용
    /**
     * Absolute file path that onActivityResult writes the next picked gallery image to.
     */
    private String reportfilestr_save_imagepath;         // 이미지 저장될 full path 값
    /**
     * Value written into the img src attribute; relative to the temp directory for new images, and
     * possibly an absolute path until addnewimageOrchangeimage trims it.
     */
    private String reportfilestr_save_imagepath_link;    // 해당 이미지의 src 링크 경로
    /**
     * Last text accepted in the text dialog, after blank input is replaced and newlines are
     * converted; addNewImageText reads it for text items.
     */
    private String textinput_resultstr = "";
    private boolean textinput_isnew = false;
    /**
     * Set by every successful updateReportfile and cleared after a successful export;
     * OpenReportFile asks whether to save first while it is true.
     */
    private boolean isUpdatedReport = false;  //Report 변경시 validation  체크용 변수


    private String reportTemplatePath = "";
    /**
     * Plain path of the temp directory; a clicked link containing it is loaded as the working
     * report.
     */
    private String reportTempPath = "";

    /**
     * Report 임시 파일들이 위치하는 루트 디렉토리
     */
    public String _reportRootDir = "";


    /**
     * Sharp Report 관련 클래스 변수 (Only Report)
     */
    private int add_new_item_count = 0;
    /**
     * Gates every editing, save and share button; openReportInit clears it, and so does
     * ReportWebViewClient when the recent report is reopened from the placeholder page.
     */
    public boolean is_report_blank = true;    // 새로운 report 가 열리거나 report 가 생성되었을 때. 즉, 일반적인 report 파일을 만들때는 false 가 되어야 한다.
    private boolean isfirstopen = false;


    private LinearLayout rootLayout;
    /**
     * One-shot flag so the placeholder page is built only on the first onCreateView of this
     * fragment instance.
     */
    private boolean isblank_reportview_contents = true;

    private MainActivity _mainActivity = null;
    /**
     * Must be set before the tag dialogs, the tag list, CSV export or image sharing run, since
     * they use this activity's fragment manager, export method or content resolver.
     */
    public void setMainActivity(MainActivity mainActivity) {
        _mainActivity = mainActivity;
    }

    // html TAG LIST
    private static final String NEWLINE ="\n";
    /**
     * Replaces newlines in entered text so line breaks survive in HTML; onReportEditLinkClick
     * turns it back into a newline before showing text for editing.
     */
    private static final String BR ="<br/>";
    /**
     * Blocks found by the last edit_htmltag scan; positions passed back by HtmlEditListfragment
     * and HtmltagInputDialog index into it, so it must not change between the scan and the
     * callback.
     */
    private ArrayList<HtmltagInfo> mhtmleditList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any WebView is created here so that draw() in export_report_as_image
        // renders the whole document and not just the part on screen.
        WebView.enableSlowWholeDocumentDraw();
        _inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // Permission-gated buttons each pass their own request code, and the action runs only when
        // checkPermissionAndRequest returns true. The editing buttons do nothing while
        // is_report_blank is true, that is before any report has been opened.
        switch (v.getId()) {
            case R.id.button_report_open: {  // 'open'
                if(true == PermissionUtil.checkPermissionAndRequest(getActivity(), EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4870)){
                    Log.i("kbm","reportview open=" );
                    open_report_templet();
                }
                break;
            }
            case R.id.button_report_save: { // 'save'
                if(true == PermissionUtil.checkPermissionAndRequest(getActivity(), EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4869)){
                    Log.i("kbm","reportview save=" );
                    showSaveReportDialog();
                }
                break;
            }
            case R.id.button_report_shared: { // 'shared'
                if(true == PermissionUtil.checkPermissionAndRequest(getActivity(), EnumSet.of(PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE), 4871)){
                    open_report_shared();
                }
                break;
            }

            case R.id.button_report_edittag: {  // 'edittag'
                Log.i("kbm","reportview editTag=" );
                if (is_report_blank==false) {
                    edit_htmltag();
                }
                break;
            }
            case R.id.button_report_addimage: {  // 'addimage'
                if (is_report_blank==false) {
                    // A null outputpath makes openimagegallery prepare a new image file rather
                    // than replace an existing one.
                    openimagegallery(null,null);
                }
                break;
            }
            case R.id.button_report_addtext: {  // 'addtext'
                if (is_report_blank==false) {
                    // isnew true starts an empty dialog whose OK adds a new text item; numberOnly
                    // false keeps a multi-line text keyboard.
                    textinputdialogshow(true,false);
                }
                break;
            }
            case R.id.button_report_addtag: {  // 'addtag'
                Log.i("kbm","reportview addTag=" );
                if (is_report_blank==false) {
                    add_report_htmltag();
                }
                break;
            }
            case R.id.button_report_addcsv: {  // 'addcsv'
                if (is_report_blank==false) {
                    add_report_csv();
                }
                break;
            }

            default:
                Log.e("SK", "\ubc84\ud2bc\uc5d0 \ub300\ud55c Click \ucc98\ub9ac \ucf54\ub4dc\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \ubc84\ud2bc\uc774 \ucd94\uac00\ub418\uba74 \uc5ec\uae30\uc5d0 \ubc84\ud2bc \ud074\ub9ad \ucc98\ub9ac \ucf54\ub4dc\ub97c \ucd94\uac00\ud574\uc8fc\uc138\uc694!!!");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("sjh", "------\ud654\uba74 \ud68c\uc804 --------");
        // Rotation changes the window size, so the spacer is recalculated on the next layout pass.
        viewrefresh();
    }
    private void viewrefresh() {

        // Without an observer nothing can be scheduled, and the spacer keeps its current height.
        if (rootLayout.getViewTreeObserver() == null) {
            return;
        }



        // The listener runs after layout so getHeight returns real sizes, and it removes itself at
        // the end, so each viewrefresh call adjusts the spacer exactly once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LinearLayout.LayoutParams navigationBayParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                ll_NavigationBarHeight.getHeight());
                        // Compares the root view height with the display height; both branches end
                        // by setting the spacer height to 0.
                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        int rootLayoutHeight = rootLayout.getRootView().getHeight();

                        Log.d("sjh", "rootLayoutHeight : " + rootLayoutHeight + ", screenHeight : " + screenHeight);


                        if(rootLayoutHeight != screenHeight){

                            Activity activity = getActivity();
                            if(activity != null) {

                                Log.d("sjh","\ub124\ube44\uac8c\uc774\uc158 \ubc14\uc5d0 \ub9de\ub294 \ub808\uc774\uc544\uc6c3 \uc7ac\uc0dd\uc131 : ");

                            }

                            navigationBayParam.height = 0;
                        }
                        else {
                            navigationBayParam.height = 0;

                        }
                        ll_NavigationBarHeight.setLayoutParams(navigationBayParam);

                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both layouts are looked up before viewrefresh because its listener reads rootLayout and
        // ll_NavigationBarHeight.
        _myView = inflater.inflate(R.layout.reportwebviewfragment, container, false);

        rootLayout = (LinearLayout) _myView.findViewById(R.id.rootLayout);



        ll_NavigationBarHeight = (LinearLayout) _myView.findViewById(R.id.ll_NavigationBarHeight);



        viewrefresh();


        // All toolbar buttons share this fragment's onClick, which switches on the view id.
        _myView.findViewById(R.id.button_report_edittag).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_addtag).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_addcsv).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_open).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_save).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_addimage).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_addtext).setOnClickListener(this);
        _myView.findViewById(R.id.button_report_shared).setOnClickListener(this);

        mProgressBar = _myView.findViewById(R.id.report_progressbar);
        mReportControlBar = _myView.findViewById(R.id.reportview_hscroll);
        _webView = _myView.findViewById(R.id.report_webview);
        // ReportWebViewClient intercepts every link click, so navigation inside the page always
        // goes through this fragment's handlers.
        _webView.setWebViewClient(new ReportWebViewClient());
        _webView.setWebChromeClient(new WebChromeClient() {
            // Report 열 때 Progress Bar
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
            }
        });

        // Zoom works by pinch without on-screen controls; JavaScript and file access are on so
        // local report HTML and its resource folder load from file URLs, and LOAD_NO_CACHE makes
        // each load skip the cache so the reload after an edit shows the rewritten file.
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setDisplayZoomControls(false);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setNeedInitialFocus(true);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setDefaultTextEncodingName("utf-8");
        _webView.getSettings().setBlockNetworkImage(false);
        _webView.getSettings().setBlockNetworkLoads(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The paths are set before the placeholder page is built; every later temp, resource and
        // image path is derived from _reportRootDir.
        _reportRootDir = AppGlobalVar.DIR_CACHE.getPath();
        if (AppGlobalVar.DIR_EXT_MANUAL != null) {
            reportTemplatePath = "file:///" + AppGlobalVar.DIR_EXT_MANUAL + File.separator + "report_template";

        }
        reportTempPath = _reportRootDir + File.separator + REPORT_TEMP_DIRECTORY;

        // Shows the placeholder page with a link to the last report; it runs once per fragment
        // instance.
        reportview_contents_fristopen();

        return  _myView;
    }


    @Override
    public void HtmltagInputDialogResult(boolean isedit,int postion,String editstr)
    {
        Log.i("kbm","HtmltagInputDialogResult =" + editstr);
        // isedit false adds editstr as a new block; isedit true with an empty editstr deletes the
        // block at postion; otherwise that block's body is replaced.
        edithtmltag(isedit,postion,editstr);
    }

    private void showHtmlTagInputDialog(boolean edit_mode,int position,String linkStr){

        // The dialog reports back through HtmltagInputDialogResult with the same edit mode and
        // position given here.
        HtmltagInputDialog HtmltagInputDialogFragment = new HtmltagInputDialog();
        HtmltagInputDialogFragment.init(edit_mode,position,linkStr,this);
        HtmltagInputDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        HtmltagInputDialogFragment.show(_mainActivity.getFragmentManager(), "dialog");

    }

    private void showSaveReportDialog() {

        // Saving is offered only while a report is open; each choice launches a save FileDialog
        // whose result onActivityResult handles by the matching request code, and the options
        // dialog closes right after.
        if (is_report_blank==false)
        {   // 현재 report 가 열려 있는 경우에만
            View optionView = LayoutInflater.from(getActivity()).inflate(R.layout.reportsavechois, null);
            AlertDialog.Builder reportsavebuilder = new AlertDialog.Builder(getActivity());
            reportsavebuilder.setView(optionView);
            reportsavebuilder.setCancelable(true);
            final AlertDialog reportsavealertDialog = reportsavebuilder.create();

            View exitButton = optionView.findViewById(R.id.btn_reportsavechois_exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportsave_zipButton = (Button)optionView.findViewById(R.id.btn_reportsave_menu_zip);
            reportsave_zipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    report_filesavedialog(ReportFileFormat.REPORT_FORMAT_ZIP);
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportsave_pngButton = (Button)optionView.findViewById(R.id.btn_reportsave_menu_png);
            reportsave_pngButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    report_filesavedialog(ReportFileFormat.REPORT_FORMAT_IMAGE);
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportsave_multifulpngButton = (Button)optionView.findViewById(R.id.btn_reportsave_menu_multiful_png);
            reportsave_multifulpngButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    report_filesavedialog(ReportFileFormat.REPORT_FORMAT_MULTIFUL_IMAGE);
                    reportsavealertDialog.dismiss();
                }
            });

            reportsavealertDialog.show();
        }
        else
        {
            String msg = (String) getText(R.string.reportview_not_modify);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    private void open_report_shared() {

        // Unlike saving, sharing picks its own output file in the app's external files folder and
        // goes straight to a share chooser, with no file picker.
        if (is_report_blank==false)
        {   // 현재 report 가 열려 있는 경우에만
            View optionView = LayoutInflater.from(getActivity()).inflate(R.layout.reportsharechois, null);
            AlertDialog.Builder reportsavebuilder = new AlertDialog.Builder(getActivity());
            reportsavebuilder.setView(optionView);
            reportsavebuilder.setCancelable(true);
            final AlertDialog reportsavealertDialog = reportsavebuilder.create();

            View exitButton = optionView.findViewById(R.id.btn_reportsharechois_exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportshare_zipButton = (Button)optionView.findViewById(R.id.btn_reportshare_menu_zip);
            reportshare_zipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportshared(ReportFileFormat.REPORT_FORMAT_ZIP);
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportshare_pngButton = (Button)optionView.findViewById(R.id.btn_reportshare_menu_png);
            reportshare_pngButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportshared(ReportFileFormat.REPORT_FORMAT_IMAGE);
                    reportsavealertDialog.dismiss();
                }
            });

            Button reportshare_multifulpngButton = (Button)optionView.findViewById(R.id.btn_reportshare_menu_multiful_png);
            reportshare_multifulpngButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reportshared(ReportFileFormat.REPORT_FORMAT_MULTIFUL_IMAGE);
                    reportsavealertDialog.dismiss();
                }
            });

            reportsavealertDialog.show();
        }
        else
        {
            String msg = (String) getText(R.string.reportview_not_modify);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds mhtmleditList by scanning the buffer for marker pairs, then shows them in a list
     * dialog for editing or deleting.
     */
    private void edit_htmltag() {

        // Nothing can be scanned until a report has been read into the buffer.
        if (reportfile_str == null) {
            return;
        }
        // edit 리스트를 html 을 분석해서 만들고
        mhtmleditList.clear();


        boolean foundedittag=false;
        int findpos=0;
        int startpos=0;
        // 시작 태그: 31자 고유 문자열 + "_start-->", 끝 태그: 31자 고유 문자열 + "_end-->"
        while (true)
        {
            // Markers from addhtmltag are the prefix, an underscore and a 14-digit stamp, so
            // uniqstr, the first 31 characters (16-character prefix plus 15), is shared by the
            // start and end marker of one block. Searching again from findpos+30 skips the start
            // marker itself and lands on the end marker.
            findpos = reportfile_str.indexOf(REPORT_EDIT_COMMENT_PREFIX,startpos);
            // A prefix found at index 0 is not counted; when the end marker is missing, startpos
            // has already moved 30 past the prefix, so the loop continues with the next one.
            if (findpos>0) {
                Log.i("kbm","edit_htmltag  findpos= " +findpos + "startpos="+startpos);
                String uniqstr = reportfile_str.substring(findpos,findpos + REPORT_EDIT_COMMENT_PREFIX.length()+15);
                startpos = findpos+30;
                int endpos = reportfile_str.indexOf(uniqstr,startpos);
                Log.i("kbm","edit_htmltag  uniqstr= " +uniqstr + ",endpos=" + endpos);
                if (endpos>0){

                    HtmltagInfo aInfo = new HtmltagInfo();
                    // The start marker is 40 characters (31 plus _start-->) and the end marker 38
                    // (31 plus _end-->), so tagstr runs from the start marker through the end
                    // marker, and the body between them includes the newline after the start
                    // marker and the one before the end marker. endpos+37 is the last index of the
                    // end marker, where the next search resumes.
                    String tagstr = reportfile_str.substring(findpos,endpos+38);
                    String tagbodystr = reportfile_str.substring(findpos+40,endpos);
                    Log.i("kbm","edit_htmltag  tagstr= " +tagbodystr);

                    aInfo.tagstringwithprefix=tagstr;
                    aInfo.setHtmltagstr(tagbodystr);
                    aInfo.startpos = findpos;
                    aInfo.endpos = endpos+37;
                    mhtmleditList.add(aInfo);
                    foundedittag = true;
                    startpos = endpos+37;
                }
            }
            if (findpos>0) {
                continue;
            }
            break;
        }


        // The list dialog appears only when at least one block was found, and it reports the
        // user's choice back through htmledit_by_listview.
        if (foundedittag) {
            HtmlEditListfragment HtmlEditListfragmentFragment = new HtmlEditListfragment();
            HtmlEditListfragmentFragment.init(this,mhtmleditList);
            HtmlEditListfragmentFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            HtmlEditListfragmentFragment.show(_mainActivity.getFragmentManager(), "dialog");
        }

    }


    /**
     * Callback from HtmlEditListfragment carrying a position into mhtmleditList.
     */
    public void htmledit_by_listview(boolean isdelete,int postion, HtmlEditListfragment editfragment) {
        Log.e("kbm","htmledit_by_listview position= " + postion );
        // The list is closed before acting; deletion goes straight to edithtmltag with an empty
        // string, which its delete branch recognises.
        editfragment.dismiss();

        HtmltagInfo aInfo = mhtmleditList.get(postion);

        if (isdelete==true) {
            edithtmltag(true,postion,"");
        }
        else {
            // 대화상자를 보여 주고
            showHtmlTagInputDialog(true,postion,aInfo.getHtmltagstr());

        }
    }




    private void add_report_htmltag() {
        showHtmlTagInputDialog(false,0,"");

    }

    /**
     * Applies a tag dialog or list result to the buffer and then writes the file.
     */
    private void edithtmltag(boolean isedit, int Listoderorpostion, String editstr)
    {

        if (isedit==false) {
            // 편집 모드가 아닌 추가 모드의 문장 입니다.
            addhtmltag(editstr);
        }
        else {
            // An empty editstr is the delete signal; replace removes every occurrence of the block
            // text, markers included, leaving a single space in its place.
            if (editstr.length()<1) {
                //지우기 선택 입니다.
                HtmltagInfo aInfo = mhtmleditList.get(Listoderorpostion);
                reportfile_str = reportfile_str.replace(aInfo.tagstringwithprefix, " ");
                Log.e("kbm","delete str= " +aInfo.tagstringwithprefix);
                updateReportfile();
            }
            else {
                HtmltagInfo aInfo = mhtmleditList.get(Listoderorpostion);
                // The new body is substituted inside the block's own text first, so the markers
                // stay intact and the next scan still finds the block.
                String neweditstr = aInfo.tagstringwithprefix.replace(aInfo.getHtmltagstr(),editstr );
                reportfile_str = reportfile_str.replace(aInfo.tagstringwithprefix, neweditstr);

                Log.e("kbm","tagstr= " +editstr);
                Log.e("kbm","edit old= " +aInfo.tagstringwithprefix);
                Log.e("kbm","edit new= " +neweditstr);
                updateReportfile();
            }
        }
    }


    private void addhtmltag(String linkstr) {

        if (reportfile_str == null || reportfile_str.isEmpty()) {
            Log.w("kbm", "addhtmltag: reportfile_str is null");
            return;
        }
        // New blocks go just before the first </body>; if there is none past index 0, nothing
        // changes and the file is not written.
        int endpos = reportfile_str.indexOf("</body>");
        if (endpos > 0) {
            reportfilestr_before = reportfile_str.substring(0, endpos);
            reportfilestr_after = reportfile_str.substring(endpos);

            Log.e("kbm", "addhtmltag linkstr= " + linkstr);

            String currenttimestr="";
            Time mtime = new Time();
            mtime.setToNow();
            currenttimestr = mtime.toString();
            // android.text.format.Time.toString starts with YYYYMMDDTHHMMSS, so joining characters
            // 0-8 and 9-15 drops the T and gives a 14-digit stamp; blocks added within the same
            // second receive the same stamp.
            String uniqTimeString = currenttimestr.substring(0,8) + currenttimestr.substring(9,15);
            // The prefix already ends in an underscore, so the marker reads <!--editbysharp__
            // followed by the stamp; the fixed offsets in edit_htmltag assume exactly this layout.
            String starttag = NEWLINE+REPORT_EDIT_COMMENT_PREFIX+"_"+uniqTimeString+"_start"+"-->"+NEWLINE;
            String endtag = NEWLINE+REPORT_EDIT_COMMENT_PREFIX+"_"+uniqTimeString+"_end"+"-->"+NEWLINE;

            // The block sits on its own lines between the markers; add_new_item_count is left
            // alone, so tag blocks do not affect the paragraph opener used for text and image
            // items.
            reportfile_str = reportfilestr_before + starttag + linkstr + endtag + reportfilestr_after;

            updateReportfile();
        }
    }

    private void add_report_csv() {
        // The CSV is written straight into the report's resource folder in the temp directory, so
        // exported zips include it; the activity later calls add_report_csv_receiveFromActivity.
        String defaultcsvpath = _reportRootDir  + File.separator + REPORT_TEMP_DIRECTORY +File.separator + mReportTemp_ResourceDirectoryName + File.separator + "Mdatas.csv";
        _mainActivity.exportProject2CSV_and_Progress(true, defaultcsvpath, null);
    }



    /**
     * Reads the exported path from AppGlobalVar; a missing instance leaves the path null, which
     * addcsvfile ignores.
     */
    public void add_report_csv_receiveFromActivity() {  // Activity 에서 호출해 줌
        AppGlobalVar global =  AppGlobalVar.getInstance();
        String file_path_str = null;
        if (global != null) {
            file_path_str = global._exportCSVFilePath;
        }
        addcsvfile(file_path_str);
    }


    /**
     * Adds a marked block linking to the exported CSV just before </body>; it requires both a path
     * and a loaded report.
     */
    private void addcsvfile(String csvfilepath) {
        if (csvfilepath == null || csvfilepath.isEmpty()) {
            Log.w("kbm", "addcsvfile: filepath is null or empty");
            return;
        }
        if (reportfile_str == null || reportfile_str.isEmpty()) {
            Log.w("kbm", "addcsvfile: report HTML not loaded (reportfile_str is null)");
            return;
        }
        int endpos = reportfile_str.indexOf("</body>");
        if (endpos > 0) {
            reportfilestr_before = reportfile_str.substring(0, endpos);
            reportfilestr_after = reportfile_str.substring(endpos);
            String filestr1 = "";
            File f1 = new File(csvfilepath);

            // The link text is a string resource followed by the file name, and the href is
            // relative to the HTML, for example ./report_files/Mdatas.csv.
            filestr1 = (String) getText(R.string.message_report_add_csv_text) + "(" + f1.getName() + ")";
            String linkstr = "./"+mReportTemp_ResourceDirectoryName + File.separatorChar + f1.getName();
            String filestrhead="";
            // The <p> opener is added only for the first item added since the report was opened.
            if (add_new_item_count == 0) {
                filestrhead = "<p> ";
            }

            linkstr = filestrhead + "<br><a href=" + linkstr + ">"
                    + filestr1
                    + "</a>";

            Log.i("kbm", "addnewimagetext linkstr= " + linkstr);

            String csvTimeString = SharpURL.getTimeStrNow();
            // These markers put SharpURL's time string directly after the prefix, so their layout
            // depends on that string rather than on the 14-digit stamp addhtmltag uses.
            String starttag = NEWLINE+REPORT_EDIT_COMMENT_PREFIX+csvTimeString+"_start"+"-->"+NEWLINE;
            String endtag = NEWLINE+REPORT_EDIT_COMMENT_PREFIX+csvTimeString+"_end"+"-->"+NEWLINE;

            reportfile_str = reportfilestr_before + starttag + linkstr + endtag + reportfilestr_after;
            // Counting the CSV link keeps the opener logic for later items in step.
            add_new_item_count++;
            updateReportfile();
        }
    }




    /**
     * Each template button opens a fixed file from reportTemplatePath through OpenReportFile,
     * which first asks to save if the current report has unsaved edits; the import button starts a
     * zip file picker whose result onActivityResult handles.
     */
    private void open_report_templet() {

        View optionView = LayoutInflater.from(getActivity()).inflate(R.layout.reporttempletchois, null);
        AlertDialog.Builder reporttempletbuilder = new AlertDialog.Builder(getActivity());
        reporttempletbuilder.setView(optionView);
        reporttempletbuilder.setCancelable(true);
        final AlertDialog reporttempletalertDialog = reporttempletbuilder.create();

        View exitButton = optionView.findViewById(R.id.btn_reporttempletchois_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reporttempletalertDialog.dismiss();
            }
        });

        Button reporttemp1Button = (Button)optionView.findViewById(R.id.btn_reporttemp_menu_blank);
        reporttemp1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String openpath = reportTemplatePath+ File.separator + "reportblank.htm";
                OpenReportFile(openpath);
                reporttempletalertDialog.dismiss();
            }
        });

        Button reporttemp_simpleButton = (Button)optionView.findViewById(R.id.btn_reporttemp_menu_simple);
        reporttemp_simpleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String openpath = reportTemplatePath+ File.separator + "reportsimple.htm";
                Log.d("sjh", "reportsimple = " + openpath);
                OpenReportFile(openpath);
                reporttempletalertDialog.dismiss();
            }
        });

        Button reporttemp_simple2Button = (Button)optionView.findViewById(R.id.btn_reporttemp_menu_simple_2);
        reporttemp_simple2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String openpath = reportTemplatePath+ File.separator + "reportsimple_2.htm";
                Log.d("sjh", "reportsimple_2 = " + openpath);
                OpenReportFile(openpath);
                reporttempletalertDialog.dismiss();
            }
        });

        Button reporttemp2Button = (Button)optionView.findViewById(R.id.btn_reporttemp_menu_travel);
        reporttemp2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String openpath = reportTemplatePath+ File.separator + "report_travel.htm";
                Log.d("sjh", "report_travel = " + openpath);
                OpenReportFile(openpath);
                reporttempletalertDialog.dismiss();
            }
        });

        Button reportimportURLButton = (Button)optionView.findViewById(R.id.btn_reporttemp_menu_import_zip);
        reportimportURLButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                report_fileopendialog(ReportFileFormat.REPORT_FORMAT_ZIP);
                reporttempletalertDialog.dismiss();
            }
        });

        reporttempletalertDialog.show();

    }




    private void report_filesavedialog(ReportFileFormat reportformatEnum) {
        switch (reportformatEnum) {
            case REPORT_FORMAT_HTML: {
                // The extension is handed to FileDialog; onActivityResult still appends .zip or
                // .jpg when the chosen path lacks it.
                FileDialog.saveFileDialogIntent(getActivity(), FILEDIALOG_REQUEST_REPORT_SAVE_HTML,".html");
                break;
            }
            case REPORT_FORMAT_ZIP: {
                FileDialog.saveFileDialogIntent(getActivity(), FILEDIALOG_REQUEST_REPORT_SAVE_ZIP,".zip");
                break;
            }
            case REPORT_FORMAT_IMAGE: {
                FileDialog.saveFileDialogIntent(getActivity(), FILEDIALOG_REQUEST_REPORT_SAVE_IMAGE,".jpg");
                break;
            }
            case REPORT_FORMAT_MULTIFUL_IMAGE: {
                FileDialog.saveFileDialogIntent(getActivity(), FILEDIALOG_REQUEST_REPORT_SAVE_MULTIFUL_IMAGE,".jpg");
                break;
            }
            default:{

                break;
            }
        }
    }


    private void report_fileopendialog(ReportFileFormat reportformatEnum) {

        // Only HTML and ZIP have an open dialog; any other format does nothing.
        switch (reportformatEnum) {
            case REPORT_FORMAT_HTML: {
                FileDialog.sendFileDialogIntent(getActivity(), FileDialog.PATH_SDCARD, 7,FILEDIALOG_REQUEST_REPORT_OPEN_HTML);
                break;
            }
            case REPORT_FORMAT_ZIP: {
                FileDialog.openFileDialogIntent(getActivity(), FILEDIALOG_REQUEST_REPORT_OPEN_ZIP);
                break;
            }
            default:{
                break;
            }
        }
    }


    private void reportview_contents_fristopen() {
        // Runs once per fragment instance, so a recreated view does not replace an opened report
        // with the placeholder.
        if (isblank_reportview_contents==true) {
            isblank_reportview_contents = false;
        }
        else {
            return;
        }
        SharedPreferences sp = getActivity().getSharedPreferences("reportrecently", Context.MODE_PRIVATE);
        String recenturl = "file:///"+sp.getString("recenturl","");
        read_pref_report_temp_folder_resource = sp.getString("recentres","");

        Log.d("sjh", "\uc77d\uae30 recenturl = " + recenturl);
        // 데이터 불러오기
        String reportblankstr = " <html><body>";
        reportblankstr = reportblankstr + "<p>" + (String) (getText(R.string.message_report_recently));
        reportblankstr = reportblankstr + "<p>";
        reportblankstr = reportblankstr + "<a href=";
        reportblankstr = reportblankstr + recenturl;
        reportblankstr = reportblankstr + " >";
        reportblankstr = reportblankstr + (String) (getText(R.string.message_report_recently_open));
        reportblankstr = reportblankstr + "</a>";
        reportblankstr = reportblankstr + "</body></html>";

        String mime = "text/html";
        String encoding="utf-8";
        // A null base URL loads the placeholder straight from the string.
        _webView.loadDataWithBaseURL(null, reportblankstr, mime, encoding, null);

    }


    public void ViewChanged_show() {
        Log.e("kbm", "ViewChanged_show ");
        if (isfirstopen == false) {
            isfirstopen = true;

        }
    }


    private void reportshared(ReportFileFormat reportformatEnum){

        // Time.toString begins with YYYYMMDDTHHMMSS, so filedatestr holds the date and filetimestr
        // keeps the T, giving names such as sharpReport_YYYYMMDD_THHMMSS.
        Time mtime = new Time();
        String filedatestr="";
        String filetimestr="";
        mtime.setToNow();
        String currenttimestr = mtime.toString();
        filedatestr = currenttimestr.substring(0,8);
        filetimestr = currenttimestr.substring(8,15);

        String filename="";
        String filepath="";

        String subjectstr="";
        if(reportformatEnum == ReportFileFormat.REPORT_FORMAT_ZIP) {
            filename = "sharpReport_"+filedatestr+"_"+filetimestr;
            // The zip is written under the app's external files folder and shared through a
            // FileProvider URI whose authority is the package name plus .provider; nothing is
            // shared when zip_report returns false.
            filepath= getActivity().getExternalFilesDir(null)+"/"+filename+".zip";
            Intent intent= new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Uri uri = Uri.parse(filepath);
            intent.setDataAndType(uri,"*/*");
            intent.putExtra(Intent.EXTRA_TITLE,"");
            if (zip_report(filepath,null) == true) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filepath));

                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("application/zip");


                subjectstr = (String) getText(R.string.message_report_shared_title) + "(" + filedatestr + ")";
                String bodystr = (String) getText(R.string.message_report_shared_body);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectstr);
                shareIntent.putExtra(Intent.EXTRA_TEXT, bodystr);

                Intent chooserIntent = Intent.createChooser(shareIntent, "Share via");
                startActivity(chooserIntent);
            }
        }
        else if(reportformatEnum == ReportFileFormat.REPORT_FORMAT_IMAGE) {
            filename = "sharpReport_"+filedatestr+"_"+filetimestr;
            filepath= getActivity().getExternalFilesDir(null)+"/"+filename;
            // export_report_as_image adds the extension itself, so .jpg is appended here only
            // after a successful save. The image is also inserted into MediaStore; a
            // FileNotFoundException there is ignored and sharing goes on.
            if (export_report_as_image(filepath,".jpg",false,null,null) == true) {
                filepath =filepath+".jpg";
                try {
                    ContentResolver cr = _mainActivity.getContentResolver();
                    MediaStore.Images.Media.insertImage(cr, filepath, "", "");
                } catch (FileNotFoundException e) {
                }

                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filepath));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);

                share.setType("image/jpeg");

                subjectstr = (String) getText(R.string.message_report_shared_title) + "(" + filedatestr + ")";
                String bodystr = (String) getText(R.string.message_report_shared_body);

                share.putExtra(Intent.EXTRA_SUBJECT, subjectstr);
                share.putExtra(Intent.EXTRA_TEXT, bodystr);
                startActivity(Intent.createChooser(share, "Share via"));
            }

        }
        else if(reportformatEnum == ReportFileFormat.REPORT_FORMAT_MULTIFUL_IMAGE) {
            filename = "sharpReport_"+filedatestr+"_"+filetimestr;
            filepath= getActivity().getExternalFilesDir(null)+"/"+filename;

            ArrayList<String> resultisFiles = new ArrayList<String>();
            // Multi-page export fills resultisFiles with one path per saved page; each page is
            // inserted into MediaStore and all are shared together through ACTION_SEND_MULTIPLE.
            if (export_report_as_image(filepath,".jpg",true,resultisFiles,null) == true) {
                try {
                    ContentResolver cr = _mainActivity.getContentResolver();
                    for (String filepathstr : resultisFiles) {
                        MediaStore.Images.Media.insertImage(cr, filepathstr, "", "");
                    }
                } catch (FileNotFoundException e) {
                }


                ArrayList<Uri> files = new ArrayList<Uri>();
                for(String path : resultisFiles) {
                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
                    files.add(fileUri);
                }

                Intent shareintent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareintent.putExtra(Intent.EXTRA_STREAM, files);
                shareintent.setType("image/jpeg");


                subjectstr = (String) getText(R.string.message_report_shared_title) + "(" + filedatestr + ")";
                String bodystr = (String) getText(R.string.message_report_shared_body);

                shareintent.putExtra(Intent.EXTRA_SUBJECT, subjectstr);
                shareintent.putExtra(Intent.EXTRA_TEXT, bodystr);

                Intent chooserIntent = Intent.createChooser(shareintent, "Share via");
                startActivity(chooserIntent);
            }

        }
    }







    /**
     * show() does not wait for input, so the result is handled in the OK listener below; the
     * returned string is whatever textinput_resultstr held when the dialog opened.
     */
    private String textinputdialogshow(boolean isnew,boolean isnumberOnly) {

        LayoutInflater layoutInflater = LayoutInflater.from(_myView.getContext());
        View promptView = layoutInflater.inflate(R.layout.textinputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_myView.getContext());
        alertDialogBuilder.setView(promptView);

        textinput_isnew = isnew;
        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        // Links flagged as numbers get a signed decimal keypad; others get a multi-line text
        // field.
        if (isnumberOnly==true) {
            userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        else {
            userInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }


        if (textinput_isnew==true) {
            userInput.setText("");
        }
        else {
            // Edit mode needs reportfilestr_text, prepared by onReportEditLinkClick, and selects
            // all of it so typing replaces it.
            userInput.setText(reportfilestr_text);
            userInput.setSelection(0, reportfilestr_text.length());
        }

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                _inputManager.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                try {
                                    textinput_resultstr = userInput.getText().toString();

                                    // Blank input is replaced by a placeholder string resource so
                                    // the resulting anchor still has visible text to click.
                                    if (textinput_resultstr==null || textinput_resultstr.trim().length()==0) {
                                        textinput_resultstr = getString(R.string.reportview_empty_text);
                                    }
                                    // Newlines become <br/>, so two typed lines end up as one HTML
                                    // line with a break between them.
                                    textinput_resultstr = textinput_resultstr.replace("\n", BR);
                                    // New text goes through addNewImageText as a text item; edited
                                    // text is spliced between the before and after parts that
                                    // onReportEditLinkClick prepared.
                                    if (textinput_isnew == true) {
                                        reportaddedit mreportaddedit = new reportaddedit();
                                        mreportaddedit.edittype = "text";
                                        mreportaddedit.image_height = 0;
                                        mreportaddedit.image_width = 0;
                                        addNewImageText(true,mreportaddedit);
                                    } else {
                                        reportfile_str = reportfilestr_before + textinput_resultstr + reportfilestr_after;
                                        updateReportfile();
                                    }
                                } catch (Exception e) {
                                    // Any failure is printed and the report stays as it was.
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                _inputManager.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                                dialog.cancel();
                            }
                        });

        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

        return textinput_resultstr;
    }


    private void updatereport_writing_url() {
        // commit writes synchronously; these values feed the placeholder link the next time
        // reportview_contents_fristopen builds it.
        SharedPreferences sp = getActivity().getSharedPreferences("reportrecently",getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 데이터 저장하기
        editor.putString("recenturl", reportfile_path);
        editor.putString("recentres", mReportTemp_ResourceDirectoryName);
        editor.commit();
        Log.d("sjh", "\uc800\uc7a5 reportfile_path = " + reportfile_path);
    }





    /**
     * Prepares the working copy of a report: a file URL is copied with its resource folder into
     * the temp directory and loaded at once, any other URL is downloaded asynchronously.
     */
    public void openReportInit(String reportURL) {
        Log.d("sjh", "originalURL = " + reportURL);

        // 초기화 시작
        add_new_item_count = 0;
        // Counters and flags are reset before loading, so the first item added to the new report
        // gets the paragraph opener again.
        isUpdatedReport = false;
        is_report_blank = false;
        mProgressBar.setProgress(0);

        // Temp 디렉토리에 열리는 Report 관련 파일 복사하기 위해서 기존 TEMP 디렉토리 삭제하고 신규로 만들기
        String reportTempDirPath = _reportRootDir + File.separator + REPORT_TEMP_DIRECTORY;
        Log.d("sjh", "reportTempDirPath = " + reportTempDirPath);

        // The temp directory is emptied first so it holds only the report being opened; zip_report
        // later packs its entire content.
        FileUtil.deleteDirectory(new File(reportTempDirPath));
        new File(reportTempDirPath).mkdir();

        // File Local File 로 열기
        if (reportURL.startsWith("file:///")) {
            String sourceFilePath = reportURL.substring(7);
            File sourceFile = new File(sourceFilePath);
            Log.d("sjh", "sourceFilePath = " + sourceFilePath);
            Log.d("sjh", "!sourceFile.exists()  = " + !sourceFile.exists());
            Log.d("sjh", "!sourceFile.isFile() = " + !sourceFile.isFile());
            Log.d("sjh", "!FileUtil.isHtmlFile(sourceFile) = " + !FileUtil.isHtmlFile(sourceFile));

            // Anything other than an existing HTML file, as FileUtil.isHtmlFile judges it, is
            // rejected before copying.
            if (!sourceFile.exists() || !sourceFile.isFile() || !FileUtil.isHtmlFile(sourceFile)) {
                Log.e("Critical", "Path : '" + reportURL + "' is invalid!!");
                return;
            }

            File destFile = new File(reportTempDirPath + File.separator + sourceFile.getName());

            // 1. Source 파일을 Destination 위치로 Copy
            try {
                FileUtil.copyFile(sourceFile, destFile,true,null);
                Log.i("kbm","openReportInit // Copy File // destFilePath= " +destFile.getPath() + ", srcFilePath= " +sourceFile.getPath());
            } catch (IOException ioex) {
                Log.e("Critical", ioex.toString());
                return;
            }

            // 2. Source Resource 위치를 구하고 Destination 위치로 Copy
            File sourceReportResDirectory = Misc.getHtmlResDirectory(sourceFile);
            // Without a resource folder an empty one named after the HTML file plus _files is
            // created, so added images and CSV links have somewhere to go.
            if (null == sourceReportResDirectory) {
                Log.w("ReportView", "openReportInit // Copy Res Dir // Resource Directory not EXIST!!!");
                File destReportResDirectory = new File(reportTempDirPath + File.separator + FileUtil.getFilePathWithoutExtention(destFile.getName()) + "_files");
                destReportResDirectory.mkdir();
                mReportTemp_ResourceDirectoryName = destReportResDirectory.getName();
            } else {
                mReportTemp_ResourceDirectoryName = sourceReportResDirectory.getName();
                File destReportResDirectory = new File(reportTempDirPath + File.separator + mReportTemp_ResourceDirectoryName);
                destReportResDirectory.mkdir();
                try {

                    // A failed resource copy is only logged; the HTML is still loaded.
                    copyDirectoryOneLocationToAnotherLocation(sourceReportResDirectory, destReportResDirectory);
                    Log.i("kbm","openReportInit // Copy Res Dir // destResDirPath= " +destReportResDirectory.getPath() + ", srcResDirPath= " +sourceReportResDirectory.getPath());

                } catch (IOException e) {
                    Log.e("Critical", e.toString());
                }
            }

            // 3. 전역변수 'reportfile_path' 설정
            reportfile_path = destFile.getPath();

            // 4. Report 파일 로딩 하기
            readReportfileTobuff();

            // 5. Preference 에 Report URL, Resource Directory 값 업데이트 하기
            updatereport_writing_url();

        }

        // Web 에서 Report 가져오기
        else {
            // Web reports download on a background task, and the resource folder name stays
            // provisional until a filelist.xml arrives.
            Log.i("kbm","openReportInit web url =  " + reportURL);
            UrlWrapper srcWrapper = null;
            try {
                srcWrapper = new UrlWrapper(reportURL);
            } catch (MalformedURLException e) {
                Log.e("Critical", e.toString());
                return;
            }

            if (!srcWrapper.isFile() || !srcWrapper.exists()) {
                Log.e("Critical", "URL : '" + reportURL + "' is invalid!!");
                return;
            }

            // origin_url is the URL's root plus parent and prefixes every download; two manifest
            // locations are tried, one under name_files and one under name.files.
            String origin_url = srcWrapper.getRoot() + srcWrapper.getParent();
            String filename ="";
            filename = srcWrapper.getName();

            String savedir="";
            savedir =  FileUtil.getFilePathWithoutExtention(filename);
            String filexmlpath="";
            String filexml_firstpath = savedir + "_files" +File.separator + "filelist.xml";
            String filexml_backuppath = savedir + ".files" +File.separator + "filelist.xml";
            filexmlpath = filexml_firstpath;
            // Provisional value; DownloadFileFromURL replaces it with the parent folder name of
            // whichever filelist.xml downloads.
            mReportTemp_ResourceDirectoryName = filexmlpath;

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(filename);
            // Arguments are the base URL, the HTML name and the two manifest paths, downloaded in
            // that order.
            new ReportViewFragment.DownloadFileFromURL().execute(origin_url, filename, filexml_firstpath,filexml_backuppath);
        }
    }

    /**
     * Entry point for opening any report URL, whether from templates, zip imports or clicked
     * links.
     */
    public void OpenReportFile(String originalURL) {
        String decoded_url = URLDecoder.decode(originalURL);
        Log.i("kbm","OpenReportFile report_open_url decode =  " + decoded_url);
        // With unsaved edits the user chooses between saving, which shows the save options without
        // loading the new report, and discarding, which loads it; cancelling keeps the current
        // report.
        if (isUpdatedReport) {
            AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.reportview_written_load).setCancelable(true)
                    .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showSaveReportDialog();
                        }
                    })
                    .setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openReportInit(originalURL);
                        }
                    });
            builder.create();
            builder.show();
        } else {
            openReportInit(originalURL);
        }
    }


    /**
     * Called on an edit-link click; startstr is the header SharpURL parsed from the href and is
     * located again by text search, so its first occurrence in the HTML is used.
     */
    public void onReportEditLinkClick(String startstr,reportaddedit reportaddedit) {
        if (reportaddedit!=null) {
            int endpos = -1;
            int startpos = -1;
            final int navi = reportfile_str.indexOf(startstr);
            if (navi < 0) {
                return;
            }
            // The anchor ends at the first </a> after the header; a missing header or </a> ends
            // the method with no change.
            endpos = reportfile_str.indexOf("</a>", navi);
            if (endpos <= 0) {
                return;
            }

            // For images the edit point is the src attribute of the first <img after the header.
            if (reportaddedit.edittype.contains("image")) {
                startpos = reportfile_str.indexOf("<img", navi);
                int startpos_old = startpos;
                startpos = reportfile_str.indexOf("src=", startpos);

                endpos = reportfile_str.indexOf(">", startpos);

                if (endpos > 0) {
                    // reportfilestr_before ends with src= and the link is read from the opening
                    // quote to the next quote, so src="report_files/a.jpg" yields
                    // report_files/a.jpg once quotes are stripped. reportfilestr_after starts at
                    // the tag's closing >, leaving room for a new quoted src between them.
                    reportfilestr_before = reportfile_str.substring(0, startpos + 4);
                    reportfilestr_save_imagepath_link =
                            reportfile_str.substring(startpos + 4, reportfile_str.indexOf('"', startpos + 5));
                    reportfilestr_after = reportfile_str.substring(endpos);
                    reportfilestr_save_imagepath_link = reportfilestr_save_imagepath_link.replaceAll("\"", "");
                    Log.e("kbm", "editReportfile reportfilestr_save_imagepath_link=  " + reportfilestr_save_imagepath_link);

                    // Only images with the user_input_image class, which addNewImageText writes,
                    // get the edit and delete dialog; other images go straight to the gallery
                    // picker.
                    if (reportfile_str.substring(startpos_old, startpos).indexOf("class=\"user_input_image\"") > 0) {
                        // user input image 의 경우
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.edit).setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openimagegallery(reportfilestr_save_imagepath_link, startstr);
                            }
                        })
                                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteImage(reportfilestr_save_imagepath_link);
                                    }
                                });
                        builder.create();
                        builder.show();
                    } else {
                        openimagegallery(reportfilestr_save_imagepath_link, startstr);
                    }
                }
            } else {
                // addNewImageText writes <a class="user_input_text" href= before the link, so when
                // the header starts the href value, the seven characters before it are the closing
                // quote, a space and href=, and the 15 before those are exactly user_input_text,
                // marking text the user added.
                if (reportfile_str.substring(navi - 22, navi - 7).equals("user_input_text") == true) {
                    // user input text 의 경우
                    final int aTagEnd = endpos;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.edit).setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Editing takes the anchor's inner text: everything after the first >
                            // following the header up to </a>.
                            int clicknavi = reportfile_str.substring(navi).indexOf(">");
                            reportfilestr_before = reportfile_str.substring(0, navi + clicknavi + 1);
                            reportfilestr_text = reportfile_str.substring(reportfilestr_before.length(), aTagEnd);
                            reportfilestr_after = reportfile_str.substring(aTagEnd);

                            textinputdialogshow(false, reportaddedit.edittype.contains("number"));
                        }
                    })
                            .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deleting removes from the last <br> before the header
                                    // through the closing </a>; since reportfilestr_after starts
                                    // with </a>, endClickPos works out to aTagEnd+4.
                                    reportfilestr_before = reportfile_str.substring(0, navi);
                                    reportfilestr_text = reportfile_str.substring(navi, aTagEnd);
                                    reportfilestr_after = reportfile_str.substring(aTagEnd);
                                    int startClickPos = reportfilestr_before.lastIndexOf("<br>");
                                    int endClickPos = aTagEnd + reportfilestr_after.indexOf("</a>") + 4;
                                    deleteText(startClickPos, endClickPos);
                                }
                            });
                    builder.create();
                    builder.show();
                } else {
                    // Other text links, such as those built into templates, have their editable
                    // text found by searching the anchor for the longest run between a > and the
                    // next <.
                    reportfilestr_before = reportfile_str.substring(0, navi);
                    // The slice keeps the < of </a> so the last text run has a closing <.
                    reportfilestr_text = reportfile_str.substring(navi, endpos + 1);
                    reportfilestr_after = reportfile_str.substring(endpos + 1);

                    //사용자의 글씨만 표시해 준다.

                    int susingmax = 0;
                    int startpos_text = -1;
                    int endpos_text = -1;
                    reportfilestr_text = reportfilestr_text.replace(BR, NEWLINE);
                    String tempstr = reportfilestr_text;

                    // 태그 사이의 가장 긴 문자열 구간을 찾는다
                    for (int su = 0; su < tempstr.length(); su++) {
                        // Run length is counted from the > itself, so in h"><b>Hello< the run from
                        // 5 to 11 scores 6, beats the empty run from 2 to 3, and yields Hello; a
                        // missing < gives a negative length that never wins.
                        int findpos_start = tempstr.indexOf(">", su);
                        su = findpos_start;
                        if (findpos_start <= 0) {
                            break;
                        }
                        int findpos_end = tempstr.indexOf("<", findpos_start);
                        int susing = findpos_end - findpos_start;
                        if (susingmax < susing) {
                            susingmax = susing;
                            startpos_text = findpos_start + 1;
                            endpos_text = findpos_end;
                        }
                    }
                    // The markup around the chosen run moves into reportfilestr_before and
                    // reportfilestr_after, so writing back keeps the tags and swaps only the text;
                    // when no run is found no dialog appears.
                    if (startpos_text > 0) {
                        reportfilestr_before = reportfilestr_before + tempstr.substring(0, startpos_text);
                        reportfilestr_after = tempstr.substring(endpos_text) + reportfilestr_after;
                        tempstr = tempstr.substring(startpos_text, endpos_text);
                        reportfilestr_text = tempstr;

                        textinputdialogshow(false, reportaddedit.edittype.contains("number"));
                    }
                }
            }
        }
    }


    /**
     * Writes the whole buffer over reportfile_path, reloads the WebView and marks the report as
     * changed; after an IOException the flag keeps its old value. getBytes uses the platform
     * default charset, which is UTF-8 on Android.
     */
    public void updateReportfile() {
        if (reportfile_str != null) {
            try {
                File writefile = new File(reportfile_path);

                FileUtil.writeFile(new ByteArrayInputStream(reportfile_str.getBytes()), writefile,true, null, 0);
                Log.i("kbm","updateReportfile ok=  " + reportfile_str.length());
                // reload keeps the current URL, and ReportWebViewClient restores the scroll
                // position saved at the last link click.
                _webView.reload();
                isUpdatedReport = true;
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }
        }
    }

    public  void readReportfileTobuff() {
        if (reportfile_path.length()>8) {
            //파일 읽어 오기
            try{
                Log.d("sjh",reportfile_path);
                if(reportfile_path.startsWith("file:///")){
                    reportfile_path = reportfile_path.substring(7);
                }
                // The file is read on the calling thread, which may be the download task's worker;
                // only the WebView calls are posted to the UI thread, where a WebView must be
                // used.
                reportfile_str = FileUtil.readFileAsString(new File(reportfile_path));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _webView.clearCache(false);
                        _webView.clearView();
                        String path = "file://"+reportfile_path;
                        _webView.loadUrl(path);
                    }   });

            } catch (IOException e) {
                Log.e("Critical", e.toString());
                return;
            }
        }
    }


    /**
     * Works out where the picked image will be stored and what its src will be, then opens the
     * system image picker.
     */
    private void openimagegallery(String outputpath, String uniqstr) {
        String filetimestr="";
        Time mtime = new Time();
        mtime.setToNow();
        String currenttimestr = mtime.toString();
        // The first 15 characters of Time.toString, YYYYMMDDTHHMMSS, name new image files.
        filetimestr = currenttimestr.substring(0,15);
        // A null outputpath means a new image: the file goes into the resource folder and its src
        // is relative, for example report_files/imgYYYYMMDDTHHMMSS.jpg.
        if (outputpath==null) {
            reportfilestr_save_image_isnew = true;
            reportfilestr_save_imagepath = _reportRootDir+File.separator+ REPORT_TEMP_DIRECTORY+File.separator+mReportTemp_ResourceDirectoryName;
            reportfilestr_save_imagepath_link = mReportTemp_ResourceDirectoryName+File.separator+"img"+filetimestr+".jpg";
            // 리소스 디렉토리에 넣어 줘야 함
            reportfilestr_save_imagepath = reportfilestr_save_imagepath+ File.separator+"img"+filetimestr+".jpg";
        }
        else
        {
            reportfilestr_save_image_isnew = false;
            String fullfilename="";

            // When replacing an image whose name lacks the link header, the header is put in front
            // of the name, so report_files/a.jpg with header H becomes report_files/Ha.jpg under
            // the temp directory; a name that already has the header keeps its path, made absolute
            // under the temp directory when needed.
            int filenamefrom = outputpath.lastIndexOf("/");
            fullfilename = outputpath.substring(filenamefrom + 1);
            if (fullfilename.contains(uniqstr)==false) {
                int startPos = outputpath.lastIndexOf("/");
                fullfilename = outputpath.substring(0, startPos + 1);
                fullfilename = fullfilename + uniqstr;
                fullfilename = fullfilename + outputpath.substring(startPos + 1);

                // 최초 생성한 이미지 파일이 아닌 편집 이미지 이기 때문에
				reportfilestr_save_imagepath = _reportRootDir+File.separator+ REPORT_TEMP_DIRECTORY+File.separator+fullfilename;

            }
            else {
				if (outputpath.contains(_reportRootDir)) {
					reportfilestr_save_imagepath = outputpath;
				} else {
					reportfilestr_save_imagepath = _reportRootDir + File.separator + REPORT_TEMP_DIRECTORY + File.separator + outputpath;


				}
            }

			Log.e("kbm","openimagegallery reportfilestr_save_imagepath=  " + reportfilestr_save_imagepath);
            File f1 = new File(reportfilestr_save_imagepath);
            // If the target file does not exist yet, the src becomes its absolute path;
            // addnewimageOrchangeimage later cuts it back to folder and file name.
            if (f1.exists()==false) {
                reportfilestr_save_imagepath_link  = reportfilestr_save_imagepath;
            }
        }

        Intent popupGallery = new Intent();
        popupGallery.setAction(Intent.ACTION_GET_CONTENT);
        popupGallery.setType("image/*");
        // Started from the activity with IMAGE_REQUEST_REPORT_OPEN; onActivityResult then writes
        // the picked image to reportfilestr_save_imagepath.
        getActivity().startActivityForResult(popupGallery,	IMAGE_REQUEST_REPORT_OPEN);
    }

    /**
     * Removes the anchor holding the given image from the HTML, deletes its file and writes the
     * report.
     */
    private void deleteImage(String imagePath) {

        // PATH TO DELETE
        Log.e("Delete image", "image path: "+imagePath);

        // The anchor is found by locating the image path, then the last <br><a href before it and
        // the first </a> after that, which matches the markup addNewImageText writes for images.
        int linkLocation = reportfile_str.indexOf(imagePath);
        String link = reportfile_str.substring(0,linkLocation);
        int startIndex = link.lastIndexOf("<br><a href");
        link = reportfile_str.substring(startIndex);
        int endIndex = link.indexOf("</a>")+4;
        String htmlTag = reportfile_str.substring(startIndex,startIndex+endIndex);

        // 1. web에서 이미지 제거
        reportfile_str = reportfile_str.replace(htmlTag,"");

        // 2. 해당 이미지 있을 경우 이미지 제거
        String tempPath = _reportRootDir+ File.separator+ REPORT_TEMP_DIRECTORY+File.separator+imagePath;

        // Once no user items remain the paragraph opener is removed; the scan stops at the
        // opener's own closing >, so exactly the 22-character <p class="user_input"> tag is
        // removed, wherever it occurs.
        add_new_item_count -=1;
        if( add_new_item_count == 0 ){
            String textENDTAG = "<p class=\"user_input\">";
            int tagPosition = reportfile_str.indexOf(textENDTAG);
            int i;
            for( i = tagPosition; ;i++){
                if( reportfile_str.charAt(i) == '>'){
                    break;
                }
            }
			String image_str = reportfile_str.substring(tagPosition,i+1);
            reportfile_str = reportfile_str.replace(image_str, "");
        }
        // The image path is resolved against the temp directory; a failed delete is only logged
        // and the HTML change is still written.
        File deleteFile = new File(tempPath);
        if(true == deleteFile.exists()){
            if( true != deleteFile.delete()){
                Log.e("Delete image","delete failed");
            }
        }

        // 3. report 업데이트
        updateReportfile();
    }

    private void deleteText(int startPos, int endPos) {

        Log.e("Delete text", "text index:"+startPos+"~"+endPos);

        // The characters from startPos to endPos are taken as text and every occurrence of that
        // text is removed.
        String link = reportfile_str.substring(startPos,endPos);
        link = reportfile_str.replace(link, "");
        reportfile_str = link;

        add_new_item_count -=1;
        // Same opener removal as in deleteImage once the last user item is gone.
        if( add_new_item_count == 0 ){
            String textENDTAG = "<p class=\"user_input\">";
            int tagPosition = reportfile_str.indexOf(textENDTAG);
            int i;
            for( i = tagPosition; ;i++){
                if( reportfile_str.charAt(i) == '>'){
                    break;
                }
            }
			String text_str = reportfile_str.substring(tagPosition,i+1);
			reportfile_str = reportfile_str.replace(text_str,"");
        }

        updateReportfile();
    }

    /**
     * Runs after a gallery image is saved; adds it as a new item, or rewrites the size and src of
     * the clicked img using the split that onReportEditLinkClick left in reportfilestr_before and
     * reportfilestr_after.
     */
    private void addnewimageOrchangeimage(int imgwidth,int imgheight) {
        Log.e("kbm","addnewimageOrchangeimage reportfilestr_save_image_isnew= " +reportfilestr_save_image_isnew);
        // A new image is appended as a user item carrying the bitmap's pixel size.
        if (reportfilestr_save_image_isnew==true) {
            reportaddedit mreportaddedit = new reportaddedit();
            mreportaddedit.edittype = "image";
            mreportaddedit.image_height = imgheight;
            mreportaddedit.image_width = imgwidth;
            addNewImageText(false,mreportaddedit);
            Log.e("kbm","addnewimageOrchangeimage textinput_resultstr= " + textinput_resultstr);

        }
        else {
            Log.e("kbm","addnewimageOrchangeimage old= " + reportfilestr_save_imagepath_link);
            int startPos =0;
            int width_pos = 0;
            int height_pos = 0;
            // Searches back from the end of reportfilestr_before, which ends with src=, in windows
            // of 32 up to 224 characters until width= appears; a negative start index is treated
            // as 0 by indexOf.
            for (int i = 32; i < 256; i=i+32) {
                startPos = reportfilestr_before.length() - i;

                width_pos = reportfilestr_before.indexOf("width=", startPos);
                if (width_pos > 0) {
                    break;
                }

            }
            int widthpos = width_pos;
            int heightpos = reportfilestr_before.indexOf("height", widthpos );
            width_pos = reportfilestr_before.indexOf("width=", startPos);
            height_pos = reportfilestr_before.indexOf("height=", startPos);
            int endpos = reportfilestr_before.indexOf(" ", height_pos);

            if (width_pos > 0 && height_pos >0) {
                String width_str = reportfilestr_before.substring(width_pos + "width=".length(), heightpos);
                String height_str =  reportfilestr_before.substring(height_pos + "height=".length(), endpos);

                Log.e("kbm","addnewimageOrchangeimage 1width_str=" + width_str + "height_str=" +height_str);

                width_str = width_str.replaceAll("[\n\r]", "");
                height_str = height_str.replaceAll("[\n\r]", "");
                width_str = width_str.replaceAll(" ", "");
                height_str = height_str.replaceAll(" ", "");

                Log.e("kbm","addnewimageOrchangeimage 2width_str=" + width_str + "height_str=" +height_str);
            }




            Log.e("kbm","addnewimageOrchangeimage img_width=" + imgwidth + "img_height=" +imgheight);
			Log.e("kbm","addnewimageOrchangeimage img_width" +imgwidth + "img_height=" +imgheight);
            // With a positive size, the old width, height and src= are cut from whichever of
            // width= and height= comes first and written again, for example width=640  height=480
            // src=.
            if (imgwidth>0 && imgheight>0) {
                startPos = width_pos<height_pos?width_pos:height_pos;
                reportfilestr_before = reportfilestr_before.substring(0,startPos)    + " width=" + imgwidth + "  height=" +imgheight + "  src=";
            }

            Log.e("kbm","addnewimageOrchangeimage reportfilestr_save_imagepath_link=" + reportfilestr_save_imagepath_link);
            String fullfilename = "";
            // An absolute link keeps only its last two segments, so a path ending in
            // reporttemp/report_files/Ha.jpg becomes report_files/Ha.jpg, relative to the HTML in
            // the temp folder.
            if(reportfilestr_save_imagepath_link.contains(_reportRootDir)==true){

                String filename="";
                int naviupend =-1;
                int navi = reportfilestr_save_imagepath_link.lastIndexOf(File.separator);
                if (navi!=-1){
                    naviupend = reportfilestr_save_imagepath_link.lastIndexOf(File.separator,navi-1);
                    if (naviupend!=-1){
                        filename = reportfilestr_save_imagepath_link.substring(naviupend+1);

                    }
                }
                fullfilename = filename;
            }
            else
            {
                fullfilename = reportfilestr_save_imagepath_link;
            }

            Log.e("kbm","addnewimageOrchangeimage reportfilestr_save_imagepath_link path=" + fullfilename);
            // The new src is quoted and placed between the cut prefix and the tag's closing >.
            reportfile_str = reportfilestr_before + "\"" + fullfilename + "\"" + reportfilestr_after;
            updateReportfile();
        }
    }

    /**
     * Builds a text or image anchor whose href is a SharpURL edit link and inserts it before
     * </body>.
     */
    private void addNewImageText(boolean is_text,reportaddedit mreportaddedit) {
        // Items go just before the first </body>; without one nothing is added or written.
        int endpos = reportfile_str.indexOf("</body>");
        if (endpos > 0) {
            reportfilestr_before = reportfile_str.substring(0, endpos);
            reportfilestr_after = reportfile_str.substring(endpos);

            String linkstr = "";

            // SharpURL encodes the item type and image size into the href, which
            // ReportWebViewClient parses back when the link is clicked.
            linkstr = SharpURL.makeSharpURL(mreportaddedit);
            String filestr1 = "";
            if (is_text==true) {
                filestr1 = textinput_resultstr;

                String filestrhead="";
                // The first item since the report opened also opens a user_input paragraph;
                // deleteImage and deleteText remove that opener when the count falls back to 0.
                if (add_new_item_count == 0) {
                    filestrhead = "<p class=\"user_input\"> ";
                }

                linkstr = filestrhead + "<br><a class=\"user_input_text\" href=" + linkstr + ">"
                        + filestr1
                        + "</a>";
            }
            else { // IMAGE
                String filestrhead="";
                if (add_new_item_count == 0) {
                    filestrhead = "<p class=\"user_input\">";
                }
                linkstr = filestrhead + "<br><a href=" + linkstr + ">"
                        + "<img class=\"user_input_image\" border=0 width="
                        + mreportaddedit.image_width + "  height="
                        + mreportaddedit.image_height + "  src=\"" + reportfilestr_save_imagepath_link  + "\"></a>";


            }
            Log.i("kbm", "addnewimagetext linkstr= " + linkstr);
            reportfile_str = reportfilestr_before + linkstr + reportfilestr_after;
            // The count covers only the currently opened report; openReportInit resets it.
            add_new_item_count++;

            updateReportfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent, as when the picker is cancelled, ends processing; otherwise the URI is
        // turned into a file path, and a null path shows an error toast.
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        String filepath = FileUtil.getUriPath(getContext(), uri);
        Log.e("sjh", "FILEDIALOG_REQUEST_REPORT_OPEN = " + filepath);
        if (filepath == null) {
            Toast.makeText(getActivity(), getText(R.string.reportview_not_correct), Toast.LENGTH_LONG).show();
            return;
        }

        // A save path without .zip gets it appended, so r becomes r.zip; a successful export
        // clears isUpdatedReport.
        if (requestCode == FILEDIALOG_REQUEST_REPORT_SAVE_ZIP) {
            if (!filepath.endsWith(".zip") && !filepath.endsWith(".ZIP")) {
                filepath = filepath + ".zip";
            }
            String msg = "Report ,\"" + filepath + "\" file is exported.";
            if (zip_report(filepath, uri)) {
                isUpdatedReport = false;
            } else {
                msg = (String) getText(R.string.reportview_not_export);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            return;
        }
        // The image path gets its .jpg, and the URI lets pdf_image_save_as_jpeg write through the
        // content resolver.
        if (requestCode == FILEDIALOG_REQUEST_REPORT_SAVE_IMAGE) {
            String imagepath = (!filepath.endsWith(".jpg") && !filepath.endsWith(".JPG")) ? filepath + ".jpg" : filepath;
            String msg = "Report ,\"" + imagepath + "\" file is exported.";
            if (export_report_as_image(imagepath, ".jpg", false, null, uri)) {
                isUpdatedReport = false;
            } else {
                msg = (String) getText(R.string.reportview_not_export);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            return;
        }
        if (requestCode == FILEDIALOG_REQUEST_REPORT_SAVE_MULTIFUL_IMAGE) {
            String imagepath = (!filepath.endsWith(".jpg") && !filepath.endsWith(".JPG")) ? filepath + ".jpg" : filepath;
            ArrayList<String> resultisFiles = new ArrayList<String>();
            String msg;
            // The .jpg is cut off again because page numbers go before the extension, so r.jpg
            // yields r_1.jpg, r_2.jpg and so on; no URI is passed, so pages go to plain file
            // paths.
            if (export_report_as_image(imagepath.substring(0, imagepath.length() - 4), ".jpg", true, resultisFiles, null)) {
                msg = "Report, " + resultisFiles.size() + " files exported.";
                isUpdatedReport = false;
            } else {
                msg = (String) getText(R.string.reportview_not_export);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            return;
        }
        if (requestCode == FILEDIALOG_REQUEST_REPORT_OPEN_ZIP) {
            if (!filepath.endsWith(".zip") && !filepath.endsWith(".ZIP")) {
                Toast.makeText(getActivity(), getText(R.string.reportview_not_correct), Toast.LENGTH_LONG).show();
                return;
            }
            String htmlpath = unzip_report(filepath, uri);
            if (htmlpath == null) {
                Toast.makeText(getActivity(), getText(R.string.reportview_not_correct), Toast.LENGTH_LONG).show();
                return;
            }
            if (htmlpath.length() > 1) {
                Log.e("kbm", "import zip = " + htmlpath);
                OpenReportFile("file://" + htmlpath);
                return;
            }
        } else if (uri != null) {
            // 갤러리에서 선택한 이미지를 리소스 디렉토리에 저장
            Log.e("kbm", "onActivityResult reportfilestr_save_imagepath= " + reportfilestr_save_imagepath);
            // The bitmap is turned upright from its orientation data, saved as JPEG at quality
            // 100, and its pixel size becomes the img width and height.
            Bitmap bm = BitmapHelper.getBitmapFixedOrientation(getActivity(), uri);
            if (bm != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(reportfilestr_save_imagepath);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    addnewimageOrchangeimage(bm.getWidth(), bm.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String unzip_report(String filename,Uri uri){
       // Each import replaces the scratch folder rtemp under DIR_CACHE; if deleting the old folder
       // fails, null is returned.
       String zipPath = AppGlobalVar.DIR_CACHE.getPath() + File.separator+"rtemp";
        File srcFile = new File(filename);
        File destDir = new File(zipPath); // 입력 파라미터 중 destDir(File) 생성
        // Only an existing file whose name ends in lower-case .zip is accepted.
        if (srcFile.isFile()==false || srcFile.getName().endsWith(".zip")==false ) {
            Log.e("Ciritcal","Packing \ub41c \ub9ac\uc18c\uc2a4 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\ub2e4\ub2c8!!!!!!");
            return null; // 압축 해제할 원본 파일이 존재하지 않음.
        }
        if (destDir.exists()) {
            // 대상 디렉토리가 이미 존재하면
            if (FileUtil.deleteDirectory(destDir) != true) return null;
        }
        destDir.mkdirs();

        Ref<String> result_filepath_str1 = new Ref<>(null);
        try {
            // 압축 해제
            ZipUtil.unzipFile(srcFile, destDir, true,new ZipUtil.ZipFilter() {
                @Override
                public boolean onProcess(File file, String relativePath) {

                    // 최상위 폴더에서 ".htm" 으로 끝나는 파일을 리턴
                    if (!relativePath.contains(File.separator) && relativePath.endsWith(".htm")) {
                        // A relative path without a separator is at the top level; with several
                        // top-level .htm files the last one processed is returned, and null
                        // results when there is none or unzipping throws.
                        result_filepath_str1._value = file.getPath();
                    }
                    return true;
                }
            },this.getActivity(),uri);
        } catch (IOException e) {
            Log.e("Critical", e.toString());
        }
        return result_filepath_str1._value;
    }

    public boolean zip_report(String filename, Uri uri) {
        // Packs the whole temp directory, the HTML with its resource folder, using file names
        // relative to it.
        File srcFile = new File(_reportRootDir+File.separator+REPORT_TEMP_DIRECTORY);
        File destFile = new File(filename); // 입력 파라미터 중 destFile 생성
        if (!srcFile.exists() || !srcFile.isDirectory()) {
            Log.e("Ciritcal", "\uc555\ucd95\ud560 \ub300\uc0c1 \ub514\ub809\ud1a0\ub9ac\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc74c!");
            return false;
        }
        // The output name must end in lower-case .zip; onActivityResult appends it when missing.
        if (!destFile.getName().endsWith(".zip")) {
            Log.e("Ciritcal", "\uc555\ucd95 \uacb0\uacfc \ud30c\uc77c\uc740 \ud655\uc7a5\uc790\uac00 .zip \uc774\uc5b4\uc57c \ud55c\ub2e4!");
            return false;
        }

        ArrayList<String> result_filepath_str1 = new ArrayList<String>();
        FileUtil.getWholeFileList(srcFile, "", result_filepath_str1);
        String[] fileNamesToBeZipped = (String[]) result_filepath_str1.toArray(new String[0]);

        try {
            return ZipUtil.createZipFile(srcFile,fileNamesToBeZipped, destFile, true, null, this.getActivity(),uri);
        } catch (IOException ioex) {
            Log.e("Critical", ioex.toString());
            return false;
        }
    }

    /**
     * Renders the WebView to a bitmap and saves it as one JPEG or as page-sized JPEGs, returning
     * whether anything was saved and adding saved paths to result_filepath when it is given.
     */
    public boolean export_report_as_image(String filename,String imagetype,boolean ismulty_isresultpath, ArrayList<String>result_filepath,Uri uri) {
        // Measuring with UNSPECIFIED specs yields the full content size, so the bitmap covers the
        // whole page; it is erased to white first so transparent areas come out white.
        WebView webview = _webView;
        webview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webview.layout(0, 0, webview.getMeasuredWidth(), webview.getMeasuredHeight());
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(webview.getMeasuredWidth(),
                webview.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        Canvas bigCanvas = new Canvas(bm);
        webview.draw(bigCanvas);

        // The forced layout overrides the WebView's size, so its weighted MATCH_PARENT layout
        // parameters are set again.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        layoutParams.weight = 1.0f;
        webview.setLayoutParams(layoutParams);

        // 페이지 높이 / 너비 비율
        float A4w=1.4285715f;
        boolean saveFinish = true;

        int pagewidth=bm.getWidth();
        // Pages keep a height-to-width ratio of 1.4285715, so a 1000-pixel-wide capture gives
        // 1429-pixel pages.
        int pageheight = Math.round(pagewidth*A4w);
        int yoffset = 0;

        // Splitting happens only when requested and the capture is taller than one page; a
        // 3000-pixel capture gives pages at offsets 0, 1429 and 2858, named filename_1, filename_2
        // and filename_3 plus imagetype.
        if (bm.getHeight()>pageheight && ismulty_isresultpath==true) {
            int current_page=1;
            // page 가 넘어 간다면 복수개로 저장 합니다
            Bitmap cutbm = Bitmap.createBitmap(bm.getWidth(), pageheight,
                    Bitmap.Config.ARGB_8888);
            Canvas targetCanvas = new Canvas(cutbm);
            Rect srcRect = new Rect(0, 0, cutbm.getWidth(), pageheight);
            Rect dstRect = new Rect(0, 0, cutbm.getWidth(), pageheight);

            for (yoffset=0;yoffset<bm.getHeight();  ) {

                srcRect = new Rect(0, yoffset, cutbm.getWidth(), (yoffset + pageheight));
                dstRect = new Rect(0, 0, cutbm.getWidth(), pageheight);

                // The page bitmap is cleared to white before each page is drawn, so no pixels from
                // the previous page carry over.
                cutbm.eraseColor(Color.WHITE);
                targetCanvas.drawBitmap(bm, srcRect,dstRect, null);
                String outputName = filename + "_" + current_page + imagetype;
                if (pdf_image_save_as_jpeg(cutbm, outputName,uri)) {
                    if (result_filepath != null) {
                        result_filepath.add(outputName);
                    }
                } else {
                    // A page that fails to save is logged and skipped, and numbering continues.
                    Log.e("SK", "Image File Save Error : " + outputName);
                }
                current_page++;

                yoffset = yoffset+pageheight;
            }
            bm.recycle();
            cutbm.recycle();

            // Success means at least one page was saved; both callers in this class pass a list in
            // this mode.
            if (result_filepath.size()> 0)  {
                return true;
            }
            else {
                return false;
            }

        }
        else {
            // 1개로 저장합니다
            String outputName_single = filename+imagetype;
            // A single image is written to filename plus imagetype and added to the list only on
            // success.
            saveFinish = pdf_image_save_as_jpeg(bm, outputName_single,uri);
            bm.recycle();

            if (saveFinish==true) {
                if(result_filepath!=null) {
                    result_filepath.add(outputName_single);
                }
            }
            return saveFinish;
        }
    }

    private boolean pdf_image_save_as_jpeg(Bitmap bmtarget, String outputName ,Uri uri){
        boolean saveFinish;
        try {
            FileOutputStream fos;
            // With a URI the JPEG goes to the content resolver's descriptor and outputName is not
            // used; otherwise it goes to the file path. Quality is 90, and any exception returns
            // false.
            if( uri != null ) {
                ParcelFileDescriptor pfd = getActivity().getContentResolver().
                        openFileDescriptor(uri, "w");
                fos = new FileOutputStream(pfd.getFileDescriptor());
            } else {
                fos = new FileOutputStream(outputName);
            }

            bmtarget.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            saveFinish = true;
        }catch(Exception e) {
            saveFinish = false;
        }
        return saveFinish;
    }


    /**
     * Copies a folder tree recursively, creating target folders as needed and copying each file
     * through FileUtil.copyFile.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(
            File sourceLocation, File targetLocation) throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
				Log.i("kbm"," sourceLocation targetLocation=  " + targetLocation);
                targetLocation.mkdir();
            }

            for (File child : sourceLocation.listFiles()) {

                copyDirectoryOneLocationToAnotherLocation(new File(
                                sourceLocation, child.getName()),
                        new File(targetLocation, child.getName()));
            }
        } else {
            FileUtil.copyFile(sourceLocation, targetLocation,true,null);
        }
    }

	/**
	 * Output choices used by the save, share and open dialogs.
	 */
	enum ReportFileFormat {
		REPORT_FORMAT_HTML,
		REPORT_FORMAT_ZIP,
		REPORT_FORMAT_IMAGE,
		REPORT_FORMAT_MULTIFUL_IMAGE
	}


	private class ReportWebViewClient extends WebViewClient {
		/**
		 * Scroll position captured at the last intercepted link click and restored after every
		 * page load, so the reload after an edit stays where the user was.
		 */
		private int _webview_last_scrollY = 0;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			_webView.setScrollY(_webview_last_scrollY);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL keeps the WebView from navigating on its own; all
			// loading goes through this fragment.
			_webview_last_scrollY = _webView.getScrollY();

			SharpURL chkurl = SharpURL.parseString(url);
			// SharpURL links carry an edit request; links into the template folder open that
			// template; links into the temp folder reload that working file, restore the saved
			// resource folder name and mark the report as open and changed; any other link is
			// ignored.
			if (chkurl!=null){
				if (chkurl.mReportAddEdit!=null)
				{
					onReportEditLinkClick(chkurl.mLinkHeader, chkurl.mReportAddEdit);
				}
			}
			else
			{
				Log.i("kbm","reportview url= " + url);
				if (url.contains(reportTemplatePath)){
					OpenReportFile(url);
				}
				else if (url.contains(reportTempPath)) {
					mReportTemp_ResourceDirectoryName = read_pref_report_temp_folder_resource;

					reportfile_path = url;
					readReportfileTobuff();
					isUpdatedReport=true;
					is_report_blank = false;

				}
			}
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			Log.e("kbm", "reportview onReceivedError url= " + failingUrl);
		}
	}




    // AsyncTask 구현
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        // show Dialog

        @Override
        protected void onPreExecute() {

            // The dialog created in openReportInit is shown before the work starts.
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // f_url[0] is the base URL; entries from index 1 are the HTML name and the two
            // filelist.xml candidates, each downloaded into the temp directory.
            String origin_url = f_url[0];
            String reporttempdirname = _reportRootDir + File.separator+ REPORT_TEMP_DIRECTORY;
            String filestr = "";
            filestr = reporttempdirname + File.separator+ f_url[1];
            // Dialog updates are posted to the UI thread because doInBackground runs on a worker
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setMessage(f_url[1]);
                }
            });

            String filemanifest[] = null;

            for(int i = 1 ; i < f_url.length; i++) {

                boolean isdownload = false;
                try {
                    isdownload = fileDownloadByHttp(f_url[i], origin_url, reporttempdirname,true);
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
                // A failed candidate is skipped, so a manifest missing under one name does not
                // stop the other.
                if (isdownload == false) {
                    Log.w("Critical", "Download Fail : " + origin_url + f_url[i]);
                    continue;
                }

                String strencode = URLDecoder.decode(f_url[i]);
                // A downloaded manifest sets the resource folder name to its parent folder, so
                // r_files/filelist.xml gives r_files.
                if (strencode.endsWith("filelist.xml")) {
                    File tempfilepathFile = new File(f_url[i]);
                    mReportTemp_ResourceDirectoryName = tempfilepathFile.getParentFile().getName();

                    //filelist.xml 파일 println
                    String filexml = "";
                    try {

                        filexml = FileUtil.readFileAsString(new File(reporttempdirname + File.separator + strencode));
                        Log.i("f_url["+i+"]:fileXml= ", filexml);
                        // The manifest becomes a list by deleting each <o:File HRef=" opener,
                        // turning each closing "/> into a comma and splitting on commas; if both
                        // candidates download, the later one wins.
                        filexml = filexml.replaceAll("<o:File HRef=\"", "");
                        filexml = filexml.replaceAll("\"/>", ",");
                        Log.i("f_url[i]:filexml= ", filexml);
                        filemanifest = filexml.split(",");
                    } catch (IOException e) {
                        Log.e("Critical", e.toString());
                        filemanifest = null;
                    }
                }
            }

            if (filemanifest != null) {
				String tempUrl = origin_url+File.separator+mReportTemp_ResourceDirectoryName+File.separator;
                String tempdirpath = reporttempdirname+File.separator+mReportTemp_ResourceDirectoryName;
                for( int i = 0 ; i < filemanifest.length; i++ ) {


					// Strips the CRLF-plus-space runs left between entries.
					filemanifest[i] = filemanifest[i].replaceAll("\r\n ", "");
					// Entries still holding markup or naming the manifest are skipped; each
					// remaining one is fetched from origin_url plus the folder name into the
					// matching temp folder, and failures are only logged.
					if (filemanifest[i].contains("<") || filemanifest[i].contains("filelist.xml")) {
						continue;
					}


					boolean isdownload = false;
					try {
						isdownload = fileDownloadByHttp(filemanifest[i], tempUrl, tempdirpath,true);
					} catch (Exception e) {
						Log.e("Error: ", e.toString());
					}

					if (isdownload == false) {
						Log.w("Critical", "Download Fail : " + tempUrl + filemanifest[i]);
					}

                }
            }

            // After the downloads the HTML is read into the buffer, the WebView load is posted to
            // the UI thread and the recent-report preference is updated.
            reportfile_path = filestr;
	        readReportfileTobuff();
            updatereport_writing_url();

            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Progress arrives as percent strings published by fileDownloadByHttp.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Dismissed once doInBackground returns, whatever the downloads did.
            mProgressDialog.dismiss();
        }

        /**
         * uri is the relative name, savedir the URL prefix and serverdir the local folder; the
         * file is stored under serverdir at the decoded relative name.
         */
        private boolean fileDownloadByHttp(String uri, String savedir, String serverdir, boolean needCanExist) throws IOException {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setMessage(uri);
                }
            });

            File downloadFile = new File(serverdir + File.separator + URLDecoder.decode(uri));
            // Canonical paths are compared, so a name such as ../x that resolves outside serverdir
            // is refused without downloading.
            if (!downloadFile.getCanonicalPath().startsWith(new File(serverdir).getCanonicalPath() + File.separator)) {
                Log.w(DT_HTTP_DOWN, "Download cancel. Path outside target directory = " + downloadFile.getPath());
                return false;
            }
            // With needCanExist true an existing file is deleted and fetched again; otherwise the
            // download is refused. Missing parent folders are created first.
            if (downloadFile.exists()) {
                if (needCanExist) {
                    downloadFile.delete();
                    Log.i("Http Download", "Delete exist file = " + downloadFile.getPath());
                } else {
                    Log.w("Http Download", "Download cancel. File Already exist = " + downloadFile.getPath());
                    return false;
                }
            } else {
                File dir = downloadFile.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
            }

            final Date lastProgressUpdateTime = new Date();
            FileUtil.ProgressNotifier progressNotifier = new FileUtil.ProgressNotifier() {
                @Override
                public void onProgress(int procedSize, int totalSize) {
                    // Progress is published at most every 100 ms as a percent, so 512 of 2048
                    // bytes gives 25; an unknown total or a finished transfer publishes 100.
                    if (0 < totalSize && procedSize < totalSize) {
                        Date now = new Date();
                        if (100 < now.getTime() - lastProgressUpdateTime.getTime()) { // Update per 0.1sec
                            publishProgress("" + (int) ((procedSize / (float) totalSize) * 100));
                            lastProgressUpdateTime.setTime(now.getTime());
                        }
                    } else {
                        publishProgress("" + 100);
                    }
                }
            };

            // The URL is the prefix plus the raw name while the local file uses the decoded name;
            // true is returned whenever fileDownloadViaHttp does not throw.
            WebUtil.fileDownloadViaHttp(savedir + uri, downloadFile, needCanExist, progressNotifier);
            return true;
        }
    }

    private String[] extractFileNameFromXMLFileList(String xmlContent) {
        return null;
    }
}
